/*
 * SeekBar turned on its side. Measurement and size changes swap width and height for the
 * superclass, drawing is rotated, and onTouchEvent maps the Y position of a touch to progress
 * itself. The change listener is held in a field and called only from onTouchEvent and trackTouch,
 * never by the superclass.
 */
package com.torreren.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 竖直的SeekBar（旋转-90°绘制，底部为0，顶部为最大值），用于全屏播放的音量调节
 */
public class VerticalSeekBar extends SeekBar {

	private OnSeekBarChangeListener mListener;

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		// 只在用户拖动时回调
		mListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Passes the height as the width so the superclass lays out its track along the view's
		// height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// Measured with swapped specs, then swapped back, so a bar that would measure 200 by 40
		// lying flat becomes a 40 by 200 view.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		// After the rotation, shifting by the view height brings the sideways track back into the
		// visible area.
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// 按旋转后的宽高重新计算滑块位置
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Keeps a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			if (mListener != null) {
				mListener.onStartTrackingTouch(this);
			}
			trackTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			trackTouch(event);
			break;
		case MotionEvent.ACTION_UP:
			trackTouch(event);
			// fall through
		case MotionEvent.ACTION_CANCEL:
			if (mListener != null) {
				mListener.onStopTrackingTouch(this);
			}
			break;
		}
		// While the bar is enabled the whole gesture is consumed, including actions not listed.
		return true;
	}

	/** 触摸点的Y坐标换算为进度 */
	private void trackTouch(MotionEvent event) {
		// The paddings along the rotated track are the left and right ones. With height 200 and
		// both paddings 10, available is 180. A touch at y 55 gives 135, a ratio of 0.75, and with
		// max 100 the progress is 75.
		int available = getHeight() - getPaddingLeft() - getPaddingRight();
		float y = getHeight() - getPaddingLeft() - event.getY();
		int progress = Math.round(getMax() * Math.max(0f, Math.min(1f, y / available)));
		// Clamped to the range 0 to max. Only a changed value updates the bar and reaches the
		// listener, with fromUser true.
		if (progress != getProgress()) {
			setProgress(progress);
			if (mListener != null) {
				mListener.onProgressChanged(this, progress, true);
			}
		}
	}
}
