/*
 * Feeds a ViewPager from a fixed list of prebuilt views. Each page's view is both what
 * instantiateItem adds to the container and the key it returns, and isViewFromObject matches that
 * key by identity.
 */
package com.torreren.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * ViewPager适配器，页面为传入的View列表
 */
public class CommonPagerAdapter extends PagerAdapter {

	/**
	 * 界面列表
	 */
	public List<View> lvieListViews;

	public CommonPagerAdapter(List<View> listViews) {
		// The list is held by reference; after changing it, notifyDataSetChanged must be called
		// before the pager sees the new count.
		this.lvieListViews = listViews;
	}

	@Override
	public int getCount() {
		return lvieListViews.size();
	}

	/**
	 * 销毁position位置的界面
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(lvieListViews.get(position));
	}

	/**
	 * 实例化position位置的界面
	 */
	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(lvieListViews.get(position), 0);
		return lvieListViews.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
