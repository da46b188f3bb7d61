/*
 * Shows a swipeable, endlessly looping banner of ad images with a row of indicator dots and a
 * timed auto-advance. setAdsList builds one ImageView per ad and hands the views to AdsAdapter.
 * The adapter reports Integer.MAX_VALUE pages and maps each page to an image by position modulo
 * the list size, so the pager starts in the middle and can be swiped both ways. The Runnable run,
 * posted on mHandler every 5 seconds, steps the pager forward unless a touch is in progress.
 * OnAdsPageChangeListener turns each selected page back into an ad index to move the highlighted
 * dot, and attaching to or detaching from a window restarts or stops the timer.
 */
package com.torreren.views;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torreren.listeners.AdOnClickListener;
import com.torreren.pojos.TopAdItem;
import com.torreren.utils.ApplicationHelper;
import com.torreren.utils.Constants;
import com.torreren.utils.DebugLog;
import com.sdwlt.torreren.R;

import java.util.ArrayList;
import java.util.List;

public class SearchBottomAdsView extends RelativeLayout {

	private String TAG = getClass().getSimpleName();

	//上下文，由参数传入
	private Context ctx;
	private LayoutInflater inflater;
	//广告视图
	private ViewGroup contentView;
	//广告底部视图，包含广告提示和内容选择点
	private LinearLayout footer;
	//指示点容器操作类
	private LinearLayout dotContainer;
	//广告翻滚视图
	private ViewPager viewPager = null;
	//指示圆点列表
	private List<View> dotList;

	/**
	 * Posts the auto-advance task; it is created in initAdsView, so it exists before setAdsList or
	 * the attach and detach hooks use it.
	 */
	private Handler mHandler;

	float mDownPosX = 0;

	/**
	 * Set by the pager's touch listener while a finger is down or moving and cleared on ACTION_UP;
	 * run skips advancing while it is true.
	 */
	private boolean isUserScroll = false;

	/**
	 * Starts empty rather than null so onAttachedToWindow can test its size before any ads are
	 * set; setAdsList replaces it with the caller's list, which may be null.
	 */
	private List<TopAdItem> adsList = new ArrayList<TopAdItem>();

	public SearchBottomAdsView(Context context) {
		super(context);
		this.ctx = context;
		this.inflater = LayoutInflater.from(ctx);
		initAdsView();

	}

	public SearchBottomAdsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.ctx = context;
		this.inflater = LayoutInflater.from(ctx);
		initAdsView();
	}

	public SearchBottomAdsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.ctx = context;
		this.inflater = LayoutInflater.from(ctx);
		initAdsView();
	}

	/**
	 * 初始化广告View对象
	 */
	private final void initAdsView() {
		// Clears any existing children so the inflated layout is the only content.
		this.removeAllViews();
		mHandler = new Handler() {};
		contentView = (ViewGroup) inflater.inflate(R.layout.bottom_ads_view_layout, null);
		this.addView(contentView);
		footer = (LinearLayout) contentView.findViewById(R.id.ads_view_footer);
		viewPager = (ViewPager) contentView.findViewById(R.id.adsViewPager);
		// The page listener reads adsList, so each page selection maps back to a dot index.
		viewPager.setOnPageChangeListener(new OnAdsPageChangeListener());

		viewPager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isUserScroll = true;
					break;
				case MotionEvent.ACTION_MOVE:
					isUserScroll = true;
					break;
				case MotionEvent.ACTION_UP:
					isUserScroll = false;
					break;
				}
				// Returning false lets the ViewPager still receive the event and do its own
				// swiping; the listener only records whether a touch is active.
				return false;
			}
		});
		dotContainer = (LinearLayout) contentView.findViewById(R.id.ads_view_dot_container);
		// The footer stays hidden until setAdsList receives at least one ad.
		setFooterHide(true);

	}

	/**
	 * 设置广告列表与图片信息
	 * @param list
	 */
	public void setAdsList(List<TopAdItem> list) {
		this.adsList = list;
		// Null or empty input stops the timer and hides the pager and footer; adsList has already
		// been set to that value, so getAdsList returns it.
		if (list == null || list.size() == 0) {
			mHandler.removeCallbacks(run);
			viewPager.setVisibility(View.INVISIBLE);
			setFooterHide(true);
			return;
		}
		if (list.size() != 0) {
			setFooterHide(false);
			//显示广告圆点
			showIndicator(list.size() , 0);//广告第一张个默认选中第一个广告圆点
		}
		//set content images;
		List<ImageView> viewList = new ArrayList<ImageView>();
		// Each ad gets a placeholder image until its network image loads; the index of each view
		// matches the ad index used in the loop below.
		for (int i = 0; i < list.size(); i++) {
			ImageView imageView = new ImageView(ctx);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setImageResource(R.drawable.indexad_bg);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,							
					LinearLayout.LayoutParams.MATCH_PARENT));
			viewList.add(imageView);
		}
		//设置ViewPager适配器
		AdsAdapter adp = new AdsAdapter(viewList);
		// The adapter must be set before setCurrentItem, because the pager clamps its position to
		// the adapter's count.
		viewPager.setAdapter(adp);

		//加载广告图片
		for (int i = 0; i < list.size(); i++) {
			TopAdItem topAdItem = list.get(i);
			viewList.get(i).setOnClickListener(new AdOnClickListener<TopAdItem>(ctx, topAdItem));
			// 异步加载图片
			String url = "http://img.example/" + list.get(i).getTargetUrl();
			try {
				// A failure while starting a load is only logged, so one bad image does not stop
				// the remaining ads from being set up.
				ApplicationHelper.imageLoader.displayImage(url, viewList.get(i), Constants.DiOptionsTypeFour, Constants.animateFirstListener);
			} catch (Exception e) {
				DebugLog.printError(TAG, "图片下载失败" + e.getMessage());
			}
		}

		// One ad stays on page 0 with no timer, so it never moves on its own. With more ads,
		// starting at size times 100 leaves room to swipe back: 3 ads start at page 300, which is
		// ad 0 because 300 % 3 is 0, matching the first dot shown above.
		if (adsList.size() == 1) {
			viewPager.setCurrentItem(0);
		} else {
			//从广告数量的100倍处开始，使两个方向都可以滑动
			viewPager.setCurrentItem(adsList.size() * 100);
			// Posts the first tick; after that, run reschedules itself.
			beginAutoChange();
		}

	}

	/**
	 * 延迟5秒后切换到下一张广告
	 */
	public void beginAutoChange() {
		// Each call adds one more pending post, so onAttachedToWindow and run remove the existing
		// one first to avoid parallel chains of ticks.
		mHandler.postDelayed(run, 5000L);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts the timer only when there is more than one ad; removing first avoids two chains
		// if a tick is still queued.
		if (adsList != null && adsList.size() > 1) {
			mHandler.removeCallbacks(run);
			beginAutoChange();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stopping the ticks while off-screen keeps the handler from driving a detached pager.
		mHandler.removeCallbacks(run);
		super.onDetachedFromWindow();
	}

	/**
	 * 自动切换广告的任务
	 */
	private Runnable run = new Runnable() {

		@Override
		public void run() {
			// Advances one page without animation unless the user is touching; either way the next
			// tick is scheduled, so the timer keeps running through touches.
			if (!isUserScroll) {
				int cur = viewPager.getCurrentItem();
				cur++;
				viewPager.setCurrentItem(cur, false);
			}
			mHandler.removeCallbacks(this);
			beginAutoChange();
		}
	};

	/**
	 * 显示广告控制指示圆点说明
	 * @param count
	 * @param whichSelected
	 */
	public void showIndicator(int count , int whichSelected) {
		// Rebuilds all dots from scratch, so dotList has exactly count entries, which
		// changeIndicator relies on for its index.
		dotContainer.removeAllViews();
		dotList = new ArrayList<View>();
		for (int i = 0; i < count; i++) {
			View dotWraper = inflater.inflate(R.layout.ads_dot, null);
			View dot = dotWraper.findViewById(R.id.ads_view_dot);
			dotList.add(dot);
			if (whichSelected == i) {
				// Only the selected dot gets the current drawable here; the others keep the
				// layout's default background.
				dot.findViewById(R.id.ads_view_dot).setBackgroundResource(R.drawable.scrollpagecurhelp);
			}
			dotContainer.addView(dotWraper);
		}
	}

	/**
	 * 将指定索引的指示圆点设为选中
	 * @param index
	 */
	public void changeIndicator(int index) {
		// Resets every dot and then highlights one; index must be below the dot count, which
		// onPageSelected ensures by taking the page modulo the ad count.
		for (int i = 0; i < dotList.size(); i++) {
			dotList.get(i).setBackgroundResource(R.drawable.scrollpagenormalhelp);
		}
		dotList.get(index).setBackgroundResource(R.drawable.scrollpagecurhelp);
	}

	/**
	 * 广告滚动适配器
	 *
	 */
	class AdsAdapter extends PagerAdapter {
		private List<ImageView> viewLsit;

		public AdsAdapter(List<ImageView> views) {
			viewLsit = views;
		}

		@Override
		public int getCount() {
			// An effectively unlimited count lets the pager scroll either way without reaching an
			// end; the real images repeat every viewLsit.size() pages.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View v, int position, Object arg2) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Several pages share one ImageView, so a view already attached elsewhere is removed
			// from its parent before being added for this position; with 3 ads, pages 2 and 5 both
			// use image 2.
			if (viewLsit.get(position % viewLsit.size()).getParent() == null) {
				((ViewPager) container).addView(viewLsit.get(position % viewLsit.size()), 0);
			} else {
				((ViewGroup) viewLsit.get(position % viewLsit.size()).getParent()).removeView(viewLsit.get(position % viewLsit.size()));
				((ViewPager) container).addView(viewLsit.get(position % viewLsit.size()), 0);
			}
			return viewLsit.get(position % viewLsit.size());
		}
	}

	/**
	 * 监听广告滚动，实现广告圆点图片内容切换
	 *
	 */
	private class OnAdsPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Maps the virtual page to an ad index; with 3 ads, page 301 gives index 1.
			int i = arg0 % adsList.size();
			changeIndicator(i);
		}

	}
	
	/**
	 * 设置是否隐藏广告底部视图
	 * @param isHide
	 */
	public void setFooterHide(boolean isHide) {
		if (isHide) {
			footer.setVisibility(View.INVISIBLE);
		} else {
			footer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 获取广告数据列表，提供外部使用
	 * @return
	 */
	public List<TopAdItem> getAdsList(){
		return adsList;
	}

}
