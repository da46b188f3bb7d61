/*
 * Runs a full-screen guide of four images in a ViewPager, with a row of four dot views tracking
 * the current page and a button that appears only on the last page. onCreate builds one ImageView
 * per drawable id, and MyAdapter serves those views by page index. MyPageChangeListener enlarges
 * and highlights the selected dot, toggles the button, and counts extra swipes past the last page.
 * The button and five extra swipes past the end both set result code 1011 and finish. The listener
 * and the activity share the count field.
 */
package com.torreren.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.torreren.base.activity.BaseActivity;
import com.torreren.utils.CommonUtils;
import com.sdwlt.torreren.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 登陆页面帮助界面
 * 
 */
public class LoginHelpActivity extends Activity {
	/**
	 * Continue button; it is visible only while the last page is selected.
	 */
	private ImageView imageViewBut;
	private int[] imageResId;
	/**
	 * Built in the same order as imageResId, so page i shows imageViews.get(i).
	 */
	private List<ImageView> imageViews;
	/**
	 * Holds exactly four dots, indexed by page position, so onPageSelected needs the page count to
	 * stay at four.
	 */
	private List<View> dots;
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this call has
		// to come first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.log_hel);
		imageViewBut = (ImageView) findViewById(R.id.logh_imgBut);
		// Hidden at start because page 0, not the last page, is shown first.
		imageViewBut.setVisibility(View.GONE);
		imageViewBut.setOnClickListener(new MyImaViewButistener());

		// 加载ViewPager传递图片资源
		imageResId = new int[] { R.drawable.pic_guide_1, R.drawable.pic_guide_2, R.drawable.pic_guide_3,
				R.drawable.pic_guide_4 };
		// 图片数组
		imageViews = new ArrayList<ImageView>();
		// 初始化图片资源
		for (int i = 0; i < imageResId.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setImageResource(imageResId[i]);
			imageView.setScaleType(ScaleType.CENTER_INSIDE);
			imageViews.add(imageView);
		}

		// 圆点初始化
		dots = new ArrayList<View>();
		dots.add(findViewById(R.id.logh_dot0));
		dots.add(findViewById(R.id.logh_dot1));
		dots.add(findViewById(R.id.logh_dot2));
		dots.add(findViewById(R.id.logh_dot3));
		// Only dot 0 starts at the 15dp selected size, matching oldPosition starting at 0 in the
		// page listener.
		LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(CommonUtils.dip2px(this, 15),
				CommonUtils.dip2px(this, 15));
		newParams.setMargins(CommonUtils.dip2px(this, 4), 0, CommonUtils.dip2px(this, 4), 0);
		dots.get(0).setLayoutParams(newParams);

		// 图片加载
		viewPager = (ViewPager) findViewById(R.id.logh_vp);
		viewPager.setAdapter(new MyAdapter());
		// Page changes drive the dots, the button and the over-swipe counter.
		viewPager.setOnPageChangeListener(new MyPageChangeListener());

	}

	/**
	 * 继续listener
	 * 
	 */
	private class MyImaViewButistener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			Intent intentMy = new Intent(LoginHelpActivity.this, BaseActivity.class);
			// Result code 1011 with a BaseActivity intent is the same result the over-swipe path
			// returns, so the caller sees one outcome either way.
			LoginHelpActivity.this.setResult(1011, intentMy);
			finish();
		}
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Index of the dot currently enlarged; it starts at 0 because onCreate already enlarged
		 * dot 0.
		 */
		private int oldPosition = 0;

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {

			// 在最后一页继续滑动多次后关闭引导页
			if (position == imageViews.size() - 1) {
				// On the last page position is 3, so this holds only when the pixel offset arg2 is
				// 0, that is, when a scroll event reports no movement past the last page.
				if ((position - arg2) == imageViews.size() - 1) {
					count++;
					// Each such event adds one, so the fifth zero-offset callback on the last page
					// finishes the activity.
					if (count >= 5) {
						Intent intentMy = new Intent(LoginHelpActivity.this, BaseActivity.class);
						LoginHelpActivity.this.setResult(1011, intentMy);
						finish();
					}
				}

			} else {
				// Any scroll event on an earlier page resets the counter, so the five events must
				// come while the last page is showing.
				count = 0;

			}

		}

		@Override
		public void onPageSelected(int position) {
			// With four ids only position 3 shows the button.
			if (position == imageResId.length - 1) {
				imageViewBut.setVisibility(View.VISIBLE);
			} else {
				imageViewBut.setVisibility(View.GONE);
			}

			// The old dot gets the normal background and shrinks to 10dp, and the new dot gets the
			// current background and grows to 15dp, both keeping 4dp side margins.
			dots.get(oldPosition).setBackgroundResource(R.drawable.scrollpagenormalhelp);
			dots.get(position).setBackgroundResource(R.drawable.scrollpagecurhelp);
			LinearLayout.LayoutParams newParams1 = new LinearLayout.LayoutParams(CommonUtils.dip2px(
					LoginHelpActivity.this, 10), CommonUtils.dip2px(LoginHelpActivity.this, 10));
			newParams1.setMargins(CommonUtils.dip2px(LoginHelpActivity.this, 4), 0,
					CommonUtils.dip2px(LoginHelpActivity.this, 4), 0);
			LinearLayout.LayoutParams newParams2 = new LinearLayout.LayoutParams(CommonUtils.dip2px(
					LoginHelpActivity.this, 15), CommonUtils.dip2px(LoginHelpActivity.this, 15));
			newParams2.setMargins(CommonUtils.dip2px(LoginHelpActivity.this, 4), 0,
					CommonUtils.dip2px(LoginHelpActivity.this, 4), 0);
			dots.get(oldPosition).setLayoutParams(newParams1);
			dots.get(position).setLayoutParams(newParams2);
			// Stored so the next selection knows which dot to shrink back.
			oldPosition = position;
		}

	}

	private class MyAdapter extends PagerAdapter {

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			// Page count comes from the id array, which has the same length as imageViews and
			// dots.
			return imageResId.length;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViews.get(position));
			// The view itself is the page key, which is why isViewFromObject compares by identity.
			return imageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			// Returning null means the adapter keeps no paging state of its own.
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

		/**
		 * Removes the page view so it can be added again when instantiateItem is called for that
		 * position.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
	}

	/**
	 * Over-swipe counter read and written by MyPageChangeListener.onPageScrolled.
	 */
	private int count = 0;
}
