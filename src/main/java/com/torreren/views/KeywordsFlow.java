/*
 * Shows search keywords as scattered text views that can fly in from the centre. Callers set the
 * maximum count, feed keywords into a waiting list, then call go2Show. go2Show moves them into the
 * showing list and lays them out at once, or after onSizeChanged if the view has no size yet.
 * Layout splits the area into a grid of 2 or 3 columns, shuffles the cells and puts each keyword
 * at a random spot in its own cell, styled by hotness grade.
 */
package com.torreren.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torreren.pojos.CustomerSearch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * 搜索页的热门搜索词：关键字以大小、颜色不同的文字随机分布在控件中，并飞入显示
 */
public class KeywordsFlow extends FrameLayout {

	/** 从中心飞入 */
	private static final int ANIMATION_IN = 0;

	/**
	 * Fly-in length in milliseconds; it is read each time a layout builds the animations.
	 */
	private long duration = 800;
	/**
	 * Starts at 0, so feedSCKeyword accepts nothing until setSCMAX is called with a positive
	 * count.
	 */
	private int scMax = 0;
	private View.OnClickListener itemClickListener;
	/** 等待显示的关键字 */
	private List<CustomerSearch> keywords = new ArrayList<CustomerSearch>();
	/** 正在显示的关键字（控件尚未测量好时先保存，待有了大小再排列） */
	private List<CustomerSearch> showing = new ArrayList<CustomerSearch>();
	/**
	 * Set by go2Show and applied in layoutKeywords, which may run later from onSizeChanged.
	 */
	private int showAnimType;
	/**
	 * One Random is used both for shuffling cells and for the offsets inside cells.
	 */
	private Random random = new Random();

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setOnItemClickListener(View.OnClickListener listener) {
		this.itemClickListener = listener;
	}

	/** 设置一次最多显示的关键字个数 */
	public void setSCMAX(int max) {
		this.scMax = max;
	}

	/** 添加一个待显示的关键字，超过最大个数时忽略 */
	public void feedSCKeyword(CustomerSearch keyword) {
		// Keywords beyond scMax are dropped without notice. With a maximum of 5, a sixth call does
		// nothing until go2Show clears the waiting list.
		if (keywords.size() < scMax) {
			keywords.add(keyword);
		}
	}

	/**
	 * 清除原来的关键字，显示已添加的关键字
	 * 
	 * @param animType
	 *            ANIMATION_IN：从中心飞入，其他值：不带动画
	 * @return 是否有关键字可显示
	 */
	public boolean go2Show(int animType) {
		if (keywords.isEmpty()) {
			return false;
		}
		// Copies the list before clearing it, so the showing list keeps its items while new
		// keywords are fed for the next round.
		showing = new ArrayList<CustomerSearch>(keywords);
		keywords.clear();
		showAnimType = animType;
		// With no size yet, layout waits for onSizeChanged, which checks the showing list.
		if (getWidth() > 0 && getHeight() > 0) {
			layoutKeywords();
		}
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Posted so the child views are added after the current layout pass instead of during it.
		if (w > 0 && h > 0 && !showing.isEmpty()) {
			post(new Runnable() {
				@Override
				public void run() {
					layoutKeywords();
				}
			});
		}
	}

	/**
	 * 把控件分成格子，每个关键字随机放进一个格子中的随机位置
	 */
	private void layoutKeywords() {
		// Each layout rebuilds every child from the showing list, so a resize moves the keywords
		// to new random spots.
		removeAllViews();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int count = showing.size();
		// With 8 keywords there are 3 columns and (8+2)/3 = 3 rows, giving 9 cells with one left
		// empty. With 5 keywords there are 2 columns and (5+1)/2 = 3 rows.
		int cols = count > 6 ? 3 : 2;
		int rows = (count + cols - 1) / cols;
		int cellW = width / cols;
		// Both callers reach this only with a non-empty showing list, so count is at least 1, rows
		// is at least 1 and the division never uses zero.
		int cellH = height / rows;
		List<Integer> cells = new ArrayList<Integer>();
		for (int i = 0; i < rows * cols; i++) {
			cells.add(i);
		}
		// Shuffling the cell indices gives each keyword its own random cell, so no two keywords
		// share a cell.
		Collections.shuffle(cells, random);

		for (int i = 0; i < count; i++) {
			CustomerSearch keyword = showing.get(i);
			TextView text = new TextView(getContext());
			text.setText(keyword.getContent());
			text.setSingleLine(true);
			text.setEllipsize(TextUtils.TruncateAt.END);
			text.setGravity(Gravity.CENTER);
			setStyleByHotGrade(text, keyword.getHotGrade());
			text.setOnClickListener(itemClickListener);
			// Measured with the cell size as an AT_MOST limit, so long words are cut with an
			// ellipsis instead of spilling into neighbouring cells.
			text.measure(MeasureSpec.makeMeasureSpec(cellW, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(cellH, MeasureSpec.AT_MOST));
			int cell = cells.get(i);
			// The random offset keeps the text inside its cell. A cell 200 wide with text 150 wide
			// gives nextInt(51), an offset of 0 to 50. Text as wide as the cell or wider gives
			// nextInt(1), so the offset is 0.
			int left = (cell % cols) * cellW + random.nextInt(Math.max(1, cellW - text.getMeasuredWidth() + 1));
			int top = (cell / cols) * cellH + random.nextInt(Math.max(1, cellH - text.getMeasuredHeight() + 1));
			// The width is fixed to the measured width so the ellipsized result from the measure
			// above is kept.
			LayoutParams lp = new LayoutParams(text.getMeasuredWidth(), LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			lp.leftMargin = left;
			lp.topMargin = top;
			addView(text, lp);
			if (showAnimType == ANIMATION_IN) {
				// The offset runs from the final position to the centre of the area, so the text
				// starts centred and slides back to its cell.
				text.startAnimation(flyIn(width / 2 - left - text.getMeasuredWidth() / 2,
						height / 2 - top - text.getMeasuredHeight() / 2));
			}
		}
	}

	/** 按热度设置字体大小和颜色 */
	private void setStyleByHotGrade(TextView text, String hotGrade) {
		// Only the exact strings "15" and "10" get the larger sizes (in sp). Anything else,
		// including " 15" or null, gets the smallest style, whereas hotValue in CustomerSearch
		// trims before parsing.
		if ("15".equals(hotGrade)) {
			text.setTextSize(22);
			text.setTextColor(Color.rgb(0xE6, 0x3C, 0x2E));
		} else if ("10".equals(hotGrade)) {
			text.setTextSize(18);
			text.setTextColor(Color.rgb(0xF0, 0x8C, 0x1E));
		} else {
			text.setTextSize(15);
			text.setTextColor(Color.rgb(0x3C, 0x8C, 0xDC));
		}
	}

	/** 从(fromX, fromY)偏移处飞到原位并渐显 */
	private AnimationSet flyIn(int fromX, int fromY) {
		// true makes both child animations share the set's interpolator.
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new TranslateAnimation(fromX, 0, fromY, 0));
		set.addAnimation(new AlphaAnimation(0f, 1f));
		set.setInterpolator(new DecelerateInterpolator());
		set.setDuration(duration);
		return set;
	}
}
