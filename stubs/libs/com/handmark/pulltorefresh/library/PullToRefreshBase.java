/*
 * Stand-in for the Handmark pull-to-refresh library's PullToRefreshBase, in the form this app calls (its fork
 * has setBanFooter, which the served 2.1.1 lacks): a vertical container of a header, the refreshable view and
 * a footer. Dragging down past a threshold while the view is at its top and releasing calls
 * onPullDownToRefresh; dragging up at its bottom calls onPullUpToRefresh while the footer is on
 * (setBanFooter(true), the default; setBanFooter(false) once everything is loaded). A refresh lasts until
 * onRefreshComplete(). No animations.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private final T mRefreshableView;
	private final TextView mHeader;
	private final TextView mFooter;
	private final int mTouchSlop;
	/** 松手即刷新的拉动距离 */
	private final float mThreshold;

	private OnRefreshListener2<T> mOnRefreshListener;
	private CharSequence mLastUpdatedLabel;
	/**
	 * Pull-up is allowed by default in this stub, whereas the library's default mode allows
	 * pulling only from the start.
	 */
	private boolean mFooterEnabled = true;
	private boolean mRefreshing;
	private int mPull = PULL_NONE;
	private float mDownY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// In this stub a fixed 60dp of raw finger travel triggers a refresh, whereas the library
		// compares half the travel with the size of its loading layout.
		mThreshold = 60 * context.getResources().getDisplayMetrics().density;

		// 布局里的属性（间距、列数、内边距等）都给了内部的 View，容器自己不留内边距
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableView.setId(View.generateViewId());
		setPadding(0, 0, 0, 0);

		mHeader = newLabel(context);
		mFooter = newLabel(context);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** 创建被包裹的可刷新 View */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新 View 是否已滚到顶部 */
	protected abstract boolean isReadyForPullStart();

	/** 可刷新 View 是否已滚到底部 */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mLastUpdatedLabel = label;
		if (mHeader.getVisibility() == VISIBLE) {
			showHeader(mHeader.getTag());
		}
	}

	/** 是否启用底部“上拉加载更多” */
	public void setBanFooter(boolean footerEnabled) {
		mFooterEnabled = footerEnabled;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mPull = PULL_NONE;
		mHeader.setVisibility(GONE);
		mFooter.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPull = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			return startPull(ev.getY() - mDownY);
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPull = PULL_NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPull != PULL_NONE || startPull(ev.getY() - mDownY)) {
				showPull(pullDistance(ev));
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mPull != PULL_NONE) {
				release(pullDistance(ev) >= mThreshold);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mPull != PULL_NONE) {
				release(false);
			}
			return true;
		default:
			return false;
		}
	}

	/** 拉动超过 touch slop 且可刷新 View 在顶部（或底部）时开始拉动 */
	private boolean startPull(float dy) {
		if (mRefreshing || mPull != PULL_NONE) {
			return mPull != PULL_NONE;
		}
		if (dy > mTouchSlop && isReadyForPullStart()) {
			mPull = PULL_DOWN;
		} else if (dy < -mTouchSlop && mFooterEnabled && isReadyForPullEnd()) {
			mPull = PULL_UP;
		}
		return mPull != PULL_NONE;
	}

	private float pullDistance(MotionEvent ev) {
		float dy = ev.getY() - mDownY;
		return mPull == PULL_DOWN ? dy : -dy;
	}

	private void showPull(float distance) {
		boolean enough = distance >= mThreshold;
		if (mPull == PULL_DOWN) {
			showHeader(enough ? "松开即可刷新" : "下拉刷新");
		} else {
			mFooter.setText(enough ? "松开加载更多" : "上拉加载更多");
			mFooter.setVisibility(VISIBLE);
		}
	}

	private void release(boolean refresh) {
		if (!refresh) {
			onRefreshComplete();
			return;
		}
		mRefreshing = true;
		if (mPull == PULL_DOWN) {
			showHeader("正在刷新...");
			if (mOnRefreshListener != null) {
				mOnRefreshListener.onPullDownToRefresh(this);
			}
		} else {
			mFooter.setText("正在加载...");
			if (mOnRefreshListener != null) {
				mOnRefreshListener.onPullUpToRefresh(this);
			}
		}
	}

	private void showHeader(Object state) {
		mHeader.setTag(state);
		mHeader.setText(mLastUpdatedLabel == null ? String.valueOf(state) : state + "\n" + mLastUpdatedLabel);
		mHeader.setVisibility(VISIBLE);
	}

	private static TextView newLabel(Context context) {
		TextView label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		label.setPadding(0, padding, 0, padding);
		label.setVisibility(GONE);
		return label;
	}

	public static interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}
}
