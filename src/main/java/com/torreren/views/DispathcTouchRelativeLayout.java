/*
 * RelativeLayout that lets one registered callback see every touch event before its children do.
 */
package com.torreren.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 分发touch事件前，先交给注册的IDispathcTouchRelativeLayout处理的RelativeLayout
 */
public class DispathcTouchRelativeLayout extends RelativeLayout {

	private IDispathcTouchRelativeLayout iDispathcTouch;

	public DispathcTouchRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIDispathcTouchRelativeLayout(IDispathcTouchRelativeLayout iDispathcTouch) {
		this.iDispathcTouch = iDispathcTouch;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 回调已处理，则不再分发给子控件
		if (iDispathcTouch != null && iDispathcTouch.doWorkForDispathcTouchRelativeLayout(ev)) {
			// Returning true consumes the event, so no child receives it. With no callback set,
			// dispatch works as in a plain RelativeLayout.
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
