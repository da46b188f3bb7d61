/*
 * App-wide constants: the running SDK level, one shared first-display listener and five option
 * sets for the image loader, plus a method that lifts StrictMode thread limits. Every option set
 * caches in memory and on disc. They differ in scale type, fallback image and bitmap format;
 * RGB_565 halves memory per pixel but drops transparency.
 */
package com.torreren.utils;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.StrictMode;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sdwlt.torreren.R;

/**
 * 全局常量
 */
public class Constants {
	/** 系统SDK版本 */
	public static final int SDK_VERSION = Build.VERSION.SDK_INT;

	/** 图片首次显示时淡入 */
	public static ImageLoadingListener animateFirstListener = new ApplicationHelper.AnimateFirstDisplayListener();

	/** 通用图片（推荐列表、等级图标） */
	public static DisplayImageOptions DiOptionsTypeOne = new DisplayImageOptions.Builder()
			.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

	/** 电子书封面 */
	public static DisplayImageOptions DiOptionsTypeTwo = new DisplayImageOptions.Builder()
			.cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	/** 专题图片 */
	public static DisplayImageOptions DiOptionsTypeThree = new DisplayImageOptions.Builder()
			.cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY).build();

	/** 广告图片，加载失败时显示默认广告图 */
	public static DisplayImageOptions DiOptionsTypeFour = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.indexad_bg).showImageOnFail(R.drawable.indexad_bg)
			.cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY).build();

	/** 首页推荐格子图片（ApplicationHelper.loadImage统一使用） */
	public static DisplayImageOptions DiOptionsTypeFive = new DisplayImageOptions.Builder()
			.cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * 放开高版本系统对主线程访问网络的限制
	 */
	public static void solveNetWorkForHighSDK() {
		// permitAll turns off every StrictMode check, not only network access, and only for the
		// thread that calls it, so it must run on the main thread before that thread does network
		// work.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
	}
}
