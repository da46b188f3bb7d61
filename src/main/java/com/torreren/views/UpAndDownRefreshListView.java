/*
 * ListView whose first header view holds a progress bar, a tip and a last-updated line, hidden by
 * a top padding of minus its measured height. onTouchEvent starts a pull when the list is at its
 * top and grows the header by half the drag. It shows the release tip once the header is fully
 * out, and an UP in that state switches to refreshing and sets the static canRefleash flag instead
 * of calling back. The owner then finishes through onRefreshComplete,
 * onRefreshCompleteToUpdateRefreshDate or onRefreshCompleteError. OnScrollOverListener can consume
 * down, move and up events, and hears upward drags at the bottom as set by setBottomPosition.
 */
package com.torreren.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 带下拉刷新头部的ListView：顶部下拉、底部上拉时通知OnScrollOverListener
 */
public class UpAndDownRefreshListView extends ListView {

	/**
	 * 滑动到顶部/底部及触摸事件的监听，返回true表示事件已被处理，ListView不再滚动
	 */
	public interface OnScrollOverListener {
		boolean onListViewTopAndPullDown(int delta);

		boolean onListViewBottomAndPullUp(int delta);

		boolean onMotionDown(MotionEvent ev);

		boolean onMotionMove(MotionEvent ev, int delta);

		boolean onMotionUp(MotionEvent ev);
	}

	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	/** 手指移动距离与头部拉出距离之比 */
	private static final int PULL_RATIO = 2;

	/** 松开时头部已完全拉出，则需要刷新 */
	public static boolean canRefleash = false;
	/** 是否显示头部的下拉文字 */
	public boolean showRefresh = true;

	private OnScrollOverListener mOnScrollOverListener;
	/**
	 * Number of loaded items, 0 until setBottomPosition is called. isAtBottom compares it with the
	 * last visible position.
	 */
	private int mBottomPosition;

	private LinearLayout mHeaderView;
	private TextView mHeaderTip;
	private TextView mHeaderDate;
	private ProgressBar mHeaderProgress;
	private int mHeaderHeight;
	private int mState = STATE_DONE;
	/**
	 * Null until a refresh completes with a date; until then the date line keeps no text.
	 */
	private Date mRefreshDate;

	private int mLastY;
	private int mDownY;
	/** 开始下拉头部时的Y坐标，-1表示未在下拉 */
	private int mPullStartY = -1;
	/** 本次触摸中是否有移动被拦截（松开时不能再当作点击） */
	private boolean mMoveConsumed;
	private int mTouchSlop;

	public UpAndDownRefreshListView(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		float density = context.getResources().getDisplayMetrics().density;

		mHeaderView = new LinearLayout(context);
		mHeaderView.setGravity(Gravity.CENTER);
		int padding = (int) (10 * density);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(GONE);
		mHeaderView.addView(mHeaderProgress);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER);
		texts.setPadding(padding, padding, padding, padding);
		mHeaderTip = new TextView(context);
		mHeaderTip.setTextColor(Color.GRAY);
		mHeaderTip.setTextSize(15);
		mHeaderDate = new TextView(context);
		mHeaderDate.setTextColor(Color.GRAY);
		mHeaderDate.setTextSize(12);
		texts.addView(mHeaderTip);
		texts.addView(mHeaderDate);
		mHeaderView.addView(texts);

		// Measured with unspecified specs before any layout so that mHeaderHeight is known. That
		// height is both the hidden offset and the pull needed for the release state.
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		// Added as a non-selectable header, so it takes list position 0 and shifts adapter rows by
		// getHeaderViewsCount.
		addHeaderView(mHeaderView, null, false);
		updateHeader(STATE_DONE, 0);
	}

	public void setOnScrollOverListener(OnScrollOverListener onScrollOverListener) {
		mOnScrollOverListener = onScrollOverListener;
	}

	/**
	 * @param bottomPosition
	 *            已加载的条数，最后一条可见时即为到达底部
	 */
	public void setBottomPosition(int bottomPosition) {
		mBottomPosition = bottomPosition;
	}

	/** 显示正在刷新 */
	public void showRefreshing() {
		updateHeader(STATE_REFRESHING, 0);
		// Scrolls to position 0 so the now fully shown header is on screen.
		setSelection(0);
	}

	/** 刷新完毕，更新刷新时间为当前时间 */
	public void onRefreshComplete() {
		onRefreshCompleteToUpdateRefreshDate(new Date());
	}

	/** 刷新失败，保留上次的刷新时间 */
	public void onRefreshCompleteError() {
		updateHeader(STATE_DONE, 0);
	}

	/** 刷新完毕，头部显示数据的更新时间 */
	public void onRefreshCompleteToUpdateRefreshDate(Date date) {
		mRefreshDate = date;
		updateHeader(STATE_DONE, 0);
	}

	/**
	 * 按状态设置头部的文字和拉出的高度
	 */
	private void updateHeader(int state, int pull) {
		mState = state;
		switch (state) {
		case STATE_DONE:
			mHeaderTip.setText("下拉刷新");
			// Done forces the pull to 0, which gives a padding of minus the height and hides the
			// header. Refreshing forces it to the full height, which gives padding 0.
			pull = 0;
			break;
		case STATE_PULL:
			mHeaderTip.setText("下拉刷新");
			break;
		case STATE_RELEASE:
			mHeaderTip.setText("松开刷新");
			break;
		case STATE_REFRESHING:
			mHeaderTip.setText("正在刷新…");
			pull = mHeaderHeight;
			break;
		}
		mHeaderProgress.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
		if (mRefreshDate != null) {
			// Makes a new formatter on each call, to the minute in the default time zone. With no
			// date yet, the previous text stays.
			mHeaderDate.setText("最后更新：" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(mRefreshDate));
		}
		// INVISIBLE rather than GONE keeps the space of the texts, so the header height measured
		// in the constructor still matches. A change to showRefresh appears at the next
		// updateHeader.
		int visibility = showRefresh ? VISIBLE : INVISIBLE;
		mHeaderTip.setVisibility(visibility);
		mHeaderDate.setVisibility(visibility);
		// Top padding is pull minus height. With a 120px header, a pull of 50 gives -70, leaving
		// 70px hidden.
		mHeaderView.setPadding(0, pull - mHeaderHeight, 0, 0);
	}

	private boolean isAtTop() {
		// At top means the header row is first and its top is not above the list padding; an empty
		// list also counts.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	private boolean isAtBottom() {
		int childCount = getChildCount();
		// Needs at least one child, the last visible index reaching the last loaded row, and that
		// child's bottom inside the padding. With 1 header and 20 loaded rows the last visible
		// index must be at least 20; with mBottomPosition 0 only the pixel test remains.
		return childCount > 0
				&& getLastVisiblePosition() >= getHeaderViewsCount() + mBottomPosition - 1
				&& getChildAt(childCount - 1).getBottom() <= getHeight() - getListPaddingBottom();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = y;
			mMoveConsumed = false;
			// A pull can begin at DOWN only when the list is already at the top and not
			// refreshing; -1 marks no pull.
			mPullStartY = isAtTop() && mState != STATE_REFRESHING ? y : -1;
			if (mOnScrollOverListener != null && mOnScrollOverListener.onMotionDown(ev)) {
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE: {
			int delta = y - mLastY;
			mLastY = y;
			// A pull can also begin mid-gesture, when a downward move finds that the list has
			// reached the top.
			if (mPullStartY < 0 && mState != STATE_REFRESHING && delta > 0 && isAtTop()) {
				mPullStartY = y;
			}
			if (mPullStartY >= 0) {
				// Uses half the travel since the pull began. With a 120px header, 300px of travel
				// gives 150 and the release state.
				int pull = (y - mPullStartY) / PULL_RATIO;
				if (pull > 0) {
					updateHeader(pull >= mHeaderHeight ? STATE_RELEASE : STATE_PULL, pull);
					// Without a listener every pulling move is consumed. With one, a move is
					// consumed only when onListViewTopAndPullDown returns true; otherwise it also
					// goes to onMotionMove and the ListView.
					if (mOnScrollOverListener == null || mOnScrollOverListener.onListViewTopAndPullDown(delta)) {
						if (!mMoveConsumed) {
							// 拉出头部时取消ListView自身的按下状态，避免长按
							MotionEvent cancel = MotionEvent.obtain(ev);
							cancel.setAction(MotionEvent.ACTION_CANCEL);
							super.onTouchEvent(cancel);
							cancel.recycle();
						}
						// After this the cancel copy is not sent again in this gesture, and the UP
						// is turned into a CANCEL if the finger moved past the slop.
						mMoveConsumed = true;
						return true;
					}
				} else {
					// 推回去了，收起头部
					if (mState != STATE_DONE) {
						updateHeader(STATE_DONE, 0);
					}
					// Pushing back to or above the start ends this pull; a later downward move at
					// the top starts a new one.
					mPullStartY = -1;
				}
			}
			if (mOnScrollOverListener != null) {
				if (mOnScrollOverListener.onMotionMove(ev, delta)) {
					mMoveConsumed = true;
					return true;
				}
				// The bottom callback fires only for upward finger movement at the bottom, and
				// only after onMotionMove has declined the event.
				if (delta < 0 && isAtBottom() && mOnScrollOverListener.onListViewBottomAndPullUp(delta)) {
					mMoveConsumed = true;
					return true;
				}
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPullStartY = -1;
			// Only an UP in release state starts a refresh. canRefleash is set for the owner to
			// read, and nothing in this class sets it back to false. A CANCEL or a short pull just
			// collapses the header.
			if (mState == STATE_RELEASE && ev.getAction() == MotionEvent.ACTION_UP) {
				updateHeader(STATE_REFRESHING, 0);
				canRefleash = true;
			} else if (mState == STATE_PULL || mState == STATE_RELEASE) {
				updateHeader(STATE_DONE, 0);
			}
			// onMotionUp sees the header already updated; returning true keeps the UP from
			// reaching the ListView.
			if (mOnScrollOverListener != null && mOnScrollOverListener.onMotionUp(ev)) {
				return true;
			}
			if (mMoveConsumed && Math.abs(y - mDownY) > mTouchSlop) {
				// 拖动过，不能让ListView当作点击
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		// Every event not consumed above, DOWN included, reaches ListView so it can scroll and
		// detect clicks.
		return super.onTouchEvent(ev);
	}
}
