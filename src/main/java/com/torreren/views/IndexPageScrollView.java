/*
 * A ScrollView that stops intercepting touches once a gesture proves mostly horizontal, leaving
 * that gesture to its child views.
 */
package com.torreren.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class IndexPageScrollView extends ScrollView {

	public IndexPageScrollView(Context context) {
		super(context);
	}

	public IndexPageScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IndexPageScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private float mDownPosX = 0;
	private float mDownPosY = 0;
	private boolean isOk = false;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		boolean flag = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isOk = false;
			mDownPosX = event.getX();
			mDownPosY = event.getY();
			break;

		case MotionEvent.ACTION_MOVE: {
			// 已判定为横向滑动，不拦截
			if (isOk) {
				return flag;
			}

			final float x = event.getX();
			final float y = event.getY();

			final float xDiff = Math.abs(x - mDownPosX);
			final float yDiff = Math.abs(y - mDownPosY);

			// A down at (100,100) followed by a move to (130,110) gives xDiff 30 and yDiff 10, so
			// later moves in this gesture skip interception; ACTION_DOWN resets the flag.
			if (xDiff > yDiff) {
				isOk = true;
			}
			break;
		}
		}

		flag = super.onInterceptTouchEvent(event);
		return flag;
	}
}
