/*
 * GridView that measures itself to the full height of its content instead of scrolling.
 */
package com.torreren.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的GridView，高度为全部内容的高度，用于放在ScrollView或弹出窗口中
 */
public class GrapeGridView extends GridView {

	public GrapeGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with Integer.MAX_VALUE >> 2 fits within a MeasureSpec's size bits and is large
		// enough that every row gets measured, so the grid reports its whole content height to its
		// parent.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
