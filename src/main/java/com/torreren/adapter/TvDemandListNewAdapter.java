/*
 * Adds nothing to AudioListAdapter, so the newest TV column list uses those rows unchanged.
 */
package com.torreren.adapter;

import android.content.Context;

/**
 * 电视点播最新栏目列表，与广播点播栏目列表相同
 */
public class TvDemandListNewAdapter extends AudioListAdapter {

	public TvDemandListNewAdapter(Context context) {
		super(context);
	}
}
