/*
 * Fills the highlighted time-cell grid with Audio items, labelling each cell with the item's play
 * time string.
 */
package com.torreren.adapter;

import android.content.Context;

import com.torreren.pojos.Audio;

/**
 * 广播点播详情页的月份列表
 */
public class AudioDetailMounthAdapter extends ForcusedGridAdapter<Audio> {

	public AudioDetailMounthAdapter(Context context) {
		super(context);
	}

	@Override
	protected String getText(Audio item) {
		return item.getPlayTime();
	}
}
