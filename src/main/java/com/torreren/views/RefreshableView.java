/*
 * Vertical layout that puts a text header above its own children and hides it with a negative top
 * margin equal to its height. When a downward drag passes the touch slop while the inner
 * ScrollView sits at scroll 0, onInterceptTouchEvent takes the gesture. onTouchEvent then slides
 * the header in by half the finger travel. Releasing once the header is fully out keeps it shown
 * and calls the listener. Until finishRefresh is called, state stays refreshing and no new pull
 * starts.
 */
package com.torreren.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 下拉刷新容器：内部的ScrollView滚到顶部后继续下拉，显示头部，超过阈值松开即刷新
 */
public class RefreshableView extends LinearLayout {

	/** 下拉刷新的回调 */
	public interface RefreshListener {
		void onRefresh(RefreshableView view);
	}

	private static final int STATE_NORMAL = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	/** 手指移动距离与头部拉出距离之比 */
	private static final int PULL_RATIO = 2;

	private TextView header;
	private int headerHeight;
	private int state = STATE_NORMAL;
	private RefreshListener refreshListener;
	private ScrollView scrollView;
	private float downY;
	private int touchSlop;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 50dp in pixels. At density 2 the header is 100px tall, which is both its hidden offset
		// and the pull needed to reach the release state.
		headerHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setTextColor(Color.GRAY);
		header.setTextSize(15);
		header.setText("下拉刷新");
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		// A top margin of minus the height puts the whole header above the layout's top edge, so
		// it starts hidden. setHeaderMargin later moves it between this value and 0.
		lp.topMargin = -headerHeight;
		addView(header, 0, lp);
	}

	public void setRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 刷新结束，收起头部
	 */
	public void finishRefresh() {
		// Also resets state to normal, which onInterceptTouchEvent requires before it takes
		// another pull. The owner of the listener calls this when loading ends, and touch handling
		// calls it to collapse a pull that did not reach release.
		state = STATE_NORMAL;
		header.setText("下拉刷新");
		setHeaderMargin(-headerHeight);
	}

	private void setHeaderMargin(int topMargin) {
		// Edits the header's existing LayoutParams and sets them back so that the new margin
		// triggers a layout pass.
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		lp.topMargin = topMargin;
		header.setLayoutParams(lp);
	}

	/** 内部的ScrollView是否在顶部 */
	private boolean isScrollViewAtTop() {
		// Finds the ScrollView child lazily and caches it. If several children are ScrollViews the
		// last one is kept, and while none exists the search runs again on each call.
		if (scrollView == null) {
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i) instanceof ScrollView) {
					scrollView = (ScrollView) getChildAt(i);
				}
			}
		}
		// With no ScrollView child the layout counts as being at the top, so any downward drag can
		// pull the header.
		return scrollView == null || scrollView.getScrollY() == 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// downY is reset to the point of interception so the header starts at zero instead of
			// jumping by the slop distance.
			if (state != STATE_REFRESHING && ev.getY() - downY > touchSlop && isScrollViewAtTop()) {
				downY = ev.getY();
				state = STATE_PULL;
				return true;
			}
			break;
		}
		return false;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Outside a pull nothing is consumed, so touches that reach this view directly, without an
		// interception, are ignored.
		if (state != STATE_PULL && state != STATE_RELEASE) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Uses half the finger travel. With a 100px header, a 240px drag gives 120 and
			// switches to release, while dragging above the start clamps at 0 and keeps the header
			// hidden.
			int pull = (int) (ev.getY() - downY) / PULL_RATIO;
			setHeaderMargin(Math.max(pull, 0) - headerHeight);
			state = pull >= headerHeight ? STATE_RELEASE : STATE_PULL;
			header.setText(state == STATE_RELEASE ? "松开刷新" : "下拉刷新");
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only an UP in release state starts a refresh; a CANCEL, or an UP before the
			// threshold, collapses the header through finishRefresh. Margin 0 keeps the whole
			// header visible while refreshing.
			if (state == STATE_RELEASE && ev.getAction() == MotionEvent.ACTION_UP) {
				state = STATE_REFRESHING;
				header.setText("正在刷新…");
				setHeaderMargin(0);
				if (refreshListener != null) {
					refreshListener.onRefresh(this);
				}
			} else {
				finishRefresh();
			}
			break;
		}
		return true;
	}
}
