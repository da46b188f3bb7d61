/*
 * Adds nothing to BookAdapter, so its rows look and behave exactly as in that adapter.
 */
package com.torreren.adapter;

import android.content.Context;

/**
 * 专题详情、搜索结果的图书列表，与图书列表相同
 */
public class SubjectDetailsBookAdapter extends BookAdapter {

	public SubjectDetailsBookAdapter(Context context) {
		super(context);
	}
}
