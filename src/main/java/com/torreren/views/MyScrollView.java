/*
 * Adds no behaviour to IndexPageScrollView; it only forwards the inflation constructor's context
 * and attributes to it.
 */
package com.torreren.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 微博详情页的ScrollView：横向滑动不拦截，交给内部的WebView识别左右翻页
 */
public class MyScrollView extends IndexPageScrollView {

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
