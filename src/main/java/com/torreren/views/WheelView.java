/*
 * Draws a vertical picker of adapter strings, five rows high, with the current item between two
 * lines at the centre. Drags and flings feed pixel deltas into doScroll, which moves
 * scrollingOffset and turns each whole row crossed into a change of currentItem; computeScroll
 * replays Scroller positions as such deltas. When a drag or fling ends, justify scrolls the rest
 * of the way to the nearest item, and computeScroll zeroes the offset once that snap finishes. In
 * cyclic mode indices wrap around the item count; otherwise the ends stop scrolling and can be
 * pulled past by at most half a row.
 */
package com.torreren.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：竖直方向显示5项，中间一项为当前项，可拖动、惯性滑动，逐项对齐
 */
public class WheelView extends View {

	/** 显示的项数 */
	private static final int VISIBLE_ITEMS = 5;
	/** 项的上下间距（dp） */
	private static final int ITEM_PADDING = 12;
	/** 对齐动画时长 */
	private static final int JUSTIFY_DURATION = 300;

	/** 字体大小（dp），绘制时读取 */
	public int TEXT_SIZE = 24;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private String label;

	/**
	 * Grey paint for every row except the one at the centre.
	 */
	private Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Bold black paint for the row within half a row of the centre; it is also used for all text
	 * measuring and for the label.
	 */
	private Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint linePaint = new Paint();
	/**
	 * Pixels per dp, used to scale TEXT_SIZE, ITEM_PADDING and the line width.
	 */
	private float density;
	/** 最宽一项的宽度，测量时计算 */
	private float maxItemWidth;

	/** 当前项相对中心的偏移 */
	private int scrollingOffset;
	/**
	 * Scroller reports positions cumulatively from 0, so computeScroll keeps the last one and
	 * passes only the difference to doScroll.
	 */
	private int lastScrollY;
	/**
	 * Set by onFling and cleared by justify; when the scroller finishes, it tells computeScroll
	 * whether the run was a fling that still needs snapping or was the snap itself.
	 */
	private boolean isFling;
	private GestureDetector gestureDetector;
	private Scroller scroller;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		itemPaint.setColor(0xFF888888);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		centerPaint.setColor(0xFF000000);
		centerPaint.setTypeface(Typeface.DEFAULT_BOLD);
		centerPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(0xFF5A9BD5);
		linePaint.setStrokeWidth(density);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Resets to the first item without notifying listeners and stops any running fling or
		// snap; the width depends on the items, so layout runs again.
		currentItem = 0;
		scrollingOffset = 0;
		scroller.forceFinished(true);
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项，循环模式下越界的序号会回绕，否则忽略
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// Wraps in both directions; with count 10, -1 gives 9 and 12 gives 2.
			index = (index % count + count) % count;
		}
		// The drag offset is cleared even when the index is unchanged; doScroll relies on this and
		// writes its own leftover back afterwards.
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// Listeners hear only real changes, receiving the old and new index.
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
		invalidate();
	}

	private void applyTextSize() {
		itemPaint.setTextSize(TEXT_SIZE * density);
		centerPaint.setTextSize(TEXT_SIZE * density);
	}

	private int getItemHeight() {
		// The text size is set on every call, so a changed TEXT_SIZE applies at the next measure
		// or draw; a row is one line of text plus the padding.
		applyTextSize();
		Paint.FontMetrics fm = centerPaint.getFontMetrics();
		return (int) (fm.descent - fm.ascent + ITEM_PADDING * density);
	}

	/** 计算最宽一项的宽度 */
	private float measureMaxItemWidth() {
		float max = 0;
		if (adapter != null) {
			for (int i = 0; i < adapter.getItemsCount(); i++) {
				max = Math.max(max, centerPaint.measureText(adapter.getItem(i)));
			}
		}
		return max;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int itemHeight = getItemHeight();
		maxItemWidth = measureMaxItemWidth();
		// The widest item with padding on both sides, plus the label and a gap when there is a
		// label.
		float width = maxItemWidth + 2 * ITEM_PADDING * density;
		if (label != null) {
			width += centerPaint.measureText(label) + ITEM_PADDING * density;
		}
		setMeasuredDimension(resolveSize((int) width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		int count = adapter.getItemsCount();
		float centerY = getHeight() / 2f;
		float labelWidth = label == null ? 0 : centerPaint.measureText(label) + ITEM_PADDING * density / 2;
		// The item column's centre is shifted left by half the label width, so the items and the
		// label are centred together.
		float centerX = (getWidth() - labelWidth) / 2f;
		Paint.FontMetrics fm = centerPaint.getFontMetrics();
		// Baseline offset that puts the middle of the text on the row's centre.
		float baseline = -(fm.ascent + fm.descent) / 2;

		// 中间当前项的上下分隔线
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);

		// Three rows each side, seven in all: one beyond each visible edge, so rows sliding in
		// during a scroll are already drawn.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			// A positive scrollingOffset moves every row down, so the item above the current one
			// approaches the centre.
			float y = centerY + i * itemHeight + scrollingOffset;
			// The bold row is picked by position, so the highlight moves as soon as a row passes
			// half-way, before currentItem changes.
			boolean center = Math.abs(y - centerY) < itemHeight / 2f;
			canvas.drawText(adapter.getItem(index), centerX, y + baseline, center ? centerPaint : itemPaint);
		}
		if (label != null) {
			canvas.drawText(label, centerX + maxItemWidth / 2 + labelWidth / 2, centerY + baseline, centerPaint);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		// onScroll returns false, so a plain drag ending in UP or CANCEL is justified here. A
		// fling returns true, and its end is handled in computeScroll. The isFinished check keeps
		// a snap that is already running from being restarted.
		if (!gestureDetector.onTouchEvent(event) && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				&& scroller.isFinished()) {
			justify();
		}
		return true;
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			scroller.forceFinished(true);
			// Stops parent views from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceY is the previous minus the current position, so a finger moving down gives
			// a positive delta.
			doScroll((int) -distanceY);
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			lastScrollY = 0;
			isFling = true;
			// The bounds of ±Integer.MAX_VALUE/2 leave the fling effectively unbounded; the ends
			// are enforced by doScroll's clamp and by computeScroll.
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF / 2, 0x7FFFFFFF / 2);
			invalidate();
			return true;
		}
	};

	/**
	 * 滚动delta像素，越过整项时切换当前项
	 */
	private void doScroll(int delta) {
		int itemHeight = getItemHeight();
		int count = adapter.getItemsCount();
		scrollingOffset += delta;
		// Whole rows crossed, truncated toward zero. With height 60 and current 5, an offset of
		// 130 gives steps 2, pos 3 and a leftover of 10; an offset of -70 gives steps -1, pos 6
		// and a leftover of -10.
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem - steps;
		if (isCyclic && count > 0) {
			pos = (pos % count + count) % count;
		} else if (pos < 0) {
			// In non-cyclic mode, steps shrinks to what was possible, so the leftover keeps the
			// overshoot past the first or last item, which is clamped below.
			steps = currentItem;
			pos = 0;
		} else if (pos >= count) {
			steps = currentItem - count + 1;
			pos = count - 1;
		}
		// setCurrentItem zeroes scrollingOffset, so the leftover is computed before the call and
		// written back after it.
		int offset = scrollingOffset - steps * itemHeight;
		setCurrentItem(pos);
		scrollingOffset = offset;
		// The first or last item may be pulled out by at most half a row.
		if (!isCyclic) {
			// 首尾项不能再向外拖出半项以上
			if (pos == 0 && scrollingOffset > itemHeight / 2) {
				scrollingOffset = itemHeight / 2;
			} else if (pos == count - 1 && scrollingOffset < -itemHeight / 2) {
				scrollingOffset = -itemHeight / 2;
			}
		}
		invalidate();
	}

	/**
	 * 滚动停止后对齐到最近的一项
	 */
	private void justify() {
		isFling = false;
		int itemHeight = getItemHeight();
		int count = adapter.getItemsCount();
		// By default the wheel snaps back onto the current item.
		int distance = -scrollingOffset;
		// Past half a row toward a neighbour that exists, the wheel scrolls on into it. With
		// height 60 and offset 40, distance is 20; the offset reaches 60, which doScroll turns
		// into the previous item with offset 0.
		if (scrollingOffset > itemHeight / 2 && (isCyclic || currentItem > 0)) {
			distance = itemHeight - scrollingOffset;
		} else if (scrollingOffset < -itemHeight / 2 && (isCyclic || currentItem < count - 1)) {
			distance = -itemHeight - scrollingOffset;
		}
		if (distance != 0) {
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (adapter == null || !scroller.computeScrollOffset()) {
			return;
		}
		// Each Scroller position is cumulative, so only the step since the last frame is applied.
		int y = scroller.getCurrY();
		doScroll(y - lastScrollY);
		lastScrollY = y;
		int half = getItemHeight() / 2;
		// An edge clamp leaves the offset at exactly plus or minus half a row, so a fling that
		// reaches it is cut short, and justify then pulls it back.
		if (isFling && !isCyclic && (currentItem == 0 && scrollingOffset == half
				|| currentItem == adapter.getItemsCount() - 1 && scrollingOffset == -half)) {
			// 已滑到首项或末项，停止惯性滑动
			scroller.forceFinished(true);
		}
		if (!scroller.isFinished()) {
			invalidate();
		} else if (isFling) {
			// The fling has ended, so the wheel now snaps to the nearest item.
			justify();
		} else {
			// The snap has ended; this clears any pixel left over from rounding.
			scrollingOffset = 0;
			invalidate();
		}
	}
}
