/*
 * Shows announcements in a ListView and moves the selected row forward on a timer, every
 * defaultTimeMills milliseconds, using a self-reposting Handler runnable. setAnnList passes the
 * new list to the adapter, cancels any pending step and restarts the cycle when the list is not
 * empty. Attaching to a window restarts the cycle in the same way, and detaching cancels it. The
 * close button hides the whole view with GONE.
 */
package com.torreren.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.torreren.pojos.Announcement;
import com.sdwlt.torreren.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告
 */

public class AnnunceView extends RelativeLayout {

	private List<Announcement> annList = new ArrayList<Announcement>();

	private ListView contentListView;
	private AnnAdapter adapter;
	private LinearLayout close;

	private LayoutInflater inflater;

	// 默认滚动间隔时间
	private int defaultTimeMills = 4000;

	private Context mContext;

	public AnnunceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initAnnunceView();
	}

	public AnnunceView(Context context) {
		super(context);
		mContext = context;
		initAnnunceView();
	}

	public AnnunceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initAnnunceView();
	}

	private void initAnnunceView() {

		inflater = LayoutInflater.from(mContext);
		// Passing this as the root attaches the layout's children directly under this view.
		inflater.inflate(R.layout.index_announcement, this);
		contentListView = (ListView) findViewById(R.id.annContainer);
		close = (LinearLayout) findViewById(R.id.index_annClose);
		adapter = new AnnAdapter(mContext);
		// The adapter starts with the same list object as annList.
		adapter.setmList(annList);
		contentListView.setAdapter(adapter);

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Counts steps taken and is never reset, so a new list continues from i % size; with i = 5 and
	 * 3 items, row 2 is selected.
	 */
	private int i = 0;
	private Handler handler = new Handler();
	private Runnable run = new Runnable() {

		@Override
		public void run() {
			// setSelection jumps the list to that row without animating.
			contentListView.setSelection(i % annList.size());
			i++;
			beginScroll();
		}
	};

	/**
	 * 开始滚动
	 */
	private void beginScroll() {
		handler.postDelayed(run, defaultTimeMills);
	};

	/**
	 * 设置公告
	 * 
	 * @param annList
	 */
	public void setAnnList(List<Announcement> annList) {
		this.annList = annList;
		adapter.setmList(annList);
		adapter.notifyDataSetChanged();
		// 取消尚未执行的滚动，避免重复滚动或列表为空时继续滚动
		handler.removeCallbacks(run);
		if (annList.size() != 0) {
			beginScroll();
		}
	}

	/**
	 * 设置标题的默认滚动间隔毫秒数
	 */
	public void setDefaultTimeMills(int mills) {
		// Only later posts use the new interval; a step already posted keeps its old delay.
		defaultTimeMills = mills;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removing first keeps a re-attach from scheduling a second parallel cycle.
		handler.removeCallbacks(run);
		if (annList.size() != 0) {
			beginScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(run);
		super.onDetachedFromWindow();
	}
}
