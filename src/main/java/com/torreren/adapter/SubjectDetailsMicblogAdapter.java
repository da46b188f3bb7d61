/*
 * Adds nothing to MicblogListNewAdapter, so its rows look and behave exactly as in that adapter.
 */
package com.torreren.adapter;

import android.content.Context;

/**
 * 专题详情的微博列表，与微博最新列表相同
 */
public class SubjectDetailsMicblogAdapter extends MicblogListNewAdapter {

	public SubjectDetailsMicblogAdapter(Context context) {
		super(context);
	}
}
