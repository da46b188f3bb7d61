/*
 * Shows a banner that rotates through ad images in a ViewPager, with a title line and a row of
 * dots marking the current ad. setAdsList builds one ImageView per item, loads each image through
 * the shared image loader and gives it a click listener bound to that item. The adapter reports a
 * near-endless page count and maps each page to an ad by modulo, so paging wraps around. A
 * runnable posted on a Handler moves one page forward every 5 seconds unless a touch is in
 * progress, and the page-change listener then updates the dots and title. Attaching to a window
 * restarts that timer and detaching cancels it.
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
import android.widget.TextView;

import com.torreren.listeners.AdOnClickListener;
import com.torreren.pojos.TopAdItem;
import com.torreren.utils.ApplicationHelper;
import com.torreren.utils.Constants;
import com.torreren.utils.DebugLog;
import com.sdwlt.torreren.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告滚动（轮换）
 */
public class AdsView extends RelativeLayout {
	
	/**
	 * Tag passed to DebugLog when an image fails to load.
	 */
	private String TAG = getClass().getSimpleName();
	
	private Context ctx;
	private LayoutInflater inflater;
	private ViewGroup contentView;
	private LinearLayout dotContainer;
	private TextView adTitle;
	private LinearLayout footer;
	private List<View> dotList;
	private ViewPager viewPager = null;  
	float mDownPosX = 0;
	
	/**
	 * Set by the touch listener from finger down or move until finger up; while it is true the
	 * timer runnable skips its page step so it does not fight a drag.
	 */
	private boolean isUserScroll = false;
	
	/**
	 * Read by the page-change listener and onAttachedToWindow; setAdsList replaces this reference
	 * with the caller's list, which may be null.
	 */
	private List<TopAdItem> adsList = new ArrayList<TopAdItem>(); //广告列表
	

	public AdsView(Context context) {
		super(context);
		this.ctx = context;
		this.inflater = LayoutInflater.from(ctx);  
		initAdsView();
		
	}
	
	public AdsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.ctx = context;
		this.inflater = LayoutInflater.from(ctx);  
		initAdsView();
	}
	
	public AdsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.ctx = context;
		inflater = LayoutInflater.from(ctx);  
		initAdsView() ;
	}

	private final void initAdsView(){
		removeAllViews();
		// Inflated without a parent, so the root's layout_ attributes are not applied before it is
		// added to this layout.
		contentView = (ViewGroup) inflater.inflate(R.layout.ads_view_layout, null);  
		addView(contentView);  
		
		adTitle = (TextView)contentView.findViewById(R.id.ads_view_title);
		footer = (LinearLayout)contentView.findViewById(R.id.ads_view_footer);
		
		viewPager = (ViewPager) contentView.findViewById(R.id.adsViewPager);  
		viewPager.setOnPageChangeListener(new OnAdsPageChangeListener());
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				//捕获用户的滑动事件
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
				// Returning false leaves every event for the ViewPager, so this listener only
				// watches touches and never blocks swiping.
				return false;
			}
			
		});
		
		dotContainer = (LinearLayout) contentView.findViewById(R.id.ads_view_dot_container);
		// Title and dots stay hidden until setAdsList supplies at least one ad.
		setTitleHide(true);
		setFooterHide(true);
	}
	
	/**
	 * 设置顶部滚动图片
	 * @param list
	 */
	public void setAdsList(final List<TopAdItem> list){
		adsList = list;
		if(list == null || list.size() == 0){
			// An empty or null list stops the timer and hides pager, title and footer; the
			// previous adapter is left in place.
			mHandler.removeCallbacks(run);
			viewPager.setVisibility(View.INVISIBLE);
			setTitleHide(true);
			setFooterHide(true);
			return;
		}
		
		// Reached only with at least one item, so the first ad's title and a selected first dot
		// are shown.
		if(list.size() != 0){
			setTitleHide(false);
			setFooterHide(false);
			showIndicator(list.size(),0);
			adTitle.setText(list.get(0).getAdvName());
		}
		
		List<ImageView> viewList = new ArrayList<ImageView>();         

		for (int i = 0; i < list.size(); i++) {
			ImageView imageView = new ImageView(ctx);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Each view shows a placeholder drawable until the image loader replaces it.
			imageView.setImageResource(R.drawable.indexad_bg);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			viewList.add(imageView);
		}

		AdsAdapter adp = new AdsAdapter(viewList);
		viewPager.setAdapter(adp);

		for (int i = 0; i < list.size(); i++) {
			TopAdItem topAdItem=list.get(i);
			viewList.get(i).setOnClickListener(new AdOnClickListener<TopAdItem>(ctx,topAdItem));
			// The image address is a fixed host prefix followed by the item's target URL value.
			String url = "http://img.example/" + list.get(i).getTargetUrl();
			try {
				ApplicationHelper.imageLoader.displayImage(url,
						viewList.get(i),Constants.DiOptionsTypeFour,Constants.animateFirstListener);
			} catch (Exception e) {
				// A failed load is only logged, so that page keeps its placeholder.
				DebugLog.printError(TAG, "图片下载失败"+e.getMessage());
				
			}
		}
		
		// 如果只有一张图片不需要滚动
		if (adsList.size() == 1) {
			// With one ad no timer is started, but the endless adapter still lets the user swipe
			// and every page maps to index 0.
			viewPager.setCurrentItem(0);
		} else {
			// Starting far into the virtual range leaves room to swipe backwards, and a multiple
			// of the size keeps index 0 first: with 3 ads the pager opens at page 300, and 300 % 3
			// = 0.
			int currIndex = adsList.size()*100; 
			viewPager.setCurrentItem(currIndex);//设置ViewPager当前页  
			beginAutoChange();
		}
		
	}
	
	/**
	 * Serves an almost endless run of pages by reusing the same N image views, one per ad.
	 */
	class AdsAdapter extends PagerAdapter {
		private List<ImageView> viewLsit;

		public AdsAdapter(List<ImageView> views) {
			viewLsit = views;
		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages N apart share one ImageView (with 3 ads, pages 299 and 302 both use index 2),
			// so a view that is still attached is removed from its parent first, because a View
			// can have only one parent.
			if (viewLsit.get(position % viewLsit.size()).getParent() == null) {
				((ViewPager) container).addView(
						viewLsit.get(position % viewLsit.size()), 0);
			} else {
				((ViewGroup) viewLsit.get(position % viewLsit.size())
						.getParent()).removeView(viewLsit.get(position
						% viewLsit.size()));
				((ViewPager) container).addView(
						viewLsit.get(position % viewLsit.size()), 0);
			}
			// The returned view is the page key, which isViewFromObject matches by identity.
			return viewLsit.get(position % viewLsit.size());
		}

	}

	private class OnAdsPageChangeListener implements ViewPager.OnPageChangeListener {

		// 页面滚动时调用
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		// 新的页面被选中时调用
		@Override
		public void onPageSelected(int index) {
				// Maps the virtual page to a real ad; with 3 ads, page 301 gives index 1.
				int currentIndex = index % adsList.size();
				changeIndicator(currentIndex);
				adTitle.setText(adsList.get(currentIndex).getAdvName());
		}

		// 滚动状态改变时调用
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	}
	
	/**
	 * Created without a Looper argument, so it runs posts on the thread that built this view.
	 */
	private Handler mHandler = new Handler() {};
	
	private Runnable run = new Runnable() {
		@Override
		public void run() {
			if(!isUserScroll){
				int cur = viewPager.getCurrentItem();  
				cur ++;
				// Passing false jumps to the next page without the smooth-scroll animation.
				viewPager.setCurrentItem(cur,false);
			}
			// Removing every pending post of this runnable before reposting leaves exactly one
			// scheduled step, even if it had been posted more than once.
			mHandler.removeCallbacks(this);
			beginAutoChange();
		}
	};
	
	/**
	 * 每个图片停留5秒钟切换
	 */
	public void beginAutoChange(){
		// Each run reposts itself, so one call starts a cycle that repeats every 5000 ms until
		// callbacks are removed.
		mHandler.postDelayed(run, 5000L);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts only for more than one ad, matching setAdsList, which runs no timer for a
		// single ad.
		if (adsList != null && adsList.size() > 1) {
			mHandler.removeCallbacks(run);
			beginAutoChange();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancelling here stops the runnable from firing and holding this view after it leaves the
		// window.
		mHandler.removeCallbacks(run);
		super.onDetachedFromWindow();
	}
	
	/**
	 * 设置显示的指标
	 * @param num
	 * @param whichSelected
	 */
	public void showIndicator(int num,int whichSelected){
		dotContainer.removeAllViews();
		dotList = new ArrayList<View>();
		for (int i = 0; i < num; i++) {
			View dotWraper = inflater.inflate(R.layout.ads_dot, null);
			// dotList keeps the inner dot views, not their wrappers, and changeIndicator changes
			// those views' backgrounds.
			View dot = dotWraper.findViewById(R.id.ads_view_dot);
			dotList.add(dot);
			if (whichSelected == i) {
				dot.findViewById(R.id.ads_view_dot).setBackgroundResource(R.drawable.scrollpagecurhelp);
			}
			dotContainer.addView(dotWraper);
		}
	}
	
	/**
	 * 切换滚动指标
	 * @param index
	 */
	public void changeIndicator(int index){
		// Every dot is reset before one is highlighted; index must be below the dot count, which
		// the modulo in onPageSelected ensures.
		for (int j = 0; j < dotList.size(); j++) { 
			dotList.get(j).setBackgroundResource(R.drawable.scrollpagenormalhelp); 
		}
		dotList.get(index).setBackgroundResource(R.drawable.scrollpagecurhelp); 
	}

	/**
	 * 标题隐藏
	 */
	public void setTitleHide(boolean isHide){
		if(isHide){
			// INVISIBLE keeps the title's space in the layout, unlike GONE.
			adTitle.setVisibility(View.INVISIBLE);
		}else{
			adTitle.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 指标隐藏
	 */
	public void setFooterHide(boolean isHide){
		if(isHide){
			footer.setVisibility(View.INVISIBLE);
		}else{
			footer.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 获取广告列表
	 * @return
	 */
	public List<TopAdItem> getAdsList(){
		return adsList;
	}
}
