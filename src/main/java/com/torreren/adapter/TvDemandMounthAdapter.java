/*
 * Gives the inherited focused grid each Video's play time as its text; all other behaviour comes
 * from ForcusedGridAdapter.
 */
package com.torreren.adapter;

import android.content.Context;

import com.torreren.pojos.Video;

/**
 * 电视点播详情页的月份列表
 */
public class TvDemandMounthAdapter extends ForcusedGridAdapter<Video> {

	public TvDemandMounthAdapter(Context context) {
		super(context);
	}

	@Override
	protected String getText(Video item) {
		return item.getPlayTime();
	}
}
