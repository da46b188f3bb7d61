/*
 * Shows a fixed list of date strings as highlightable cells, using each string unchanged as its
 * label.
 */
package com.torreren.adapter;

import com.torreren.base.activity.BaseActivity;

import java.util.List;

/**
 * 直播节目单的五天日期（MM-dd）
 */
public class LiveListFiveDaysAdapter extends ForcusedGridAdapter<String> {

	public LiveListFiveDaysAdapter(BaseActivity context, List<String> fiveDays) {
		super(context);
		setResultList(fiveDays);
	}

	public void setCurForcused(int position) {
		setForcused(position);
	}

	@Override
	protected String getText(String item) {
		return item;
	}
}
