/*
 * Application subclass that, once created, registers itself as the shared instance and configures
 * the Universal Image Loader singleton. Until that happens, loadImage cannot work. It also keeps
 * session values set and read by other code: login mode, several IDs, screen size and two login
 * flags. AnimateFirstDisplayListener fades in each image URI the first time it loads.
 */
package com.torreren.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.videolan.vlc.VLCApplication;

public class ApplicationHelper extends VLCApplication {
	/**
	 * Assigned only in onCreate; before that, getApplicationHelper hands out fresh instances
	 * instead.
	 */
	private static ApplicationHelper ApplicationInstense;
	private boolean session_enter = false;// 判断是注册还是登陆
	private String virtualID = "";// 保存虚拟id的值
	private String platformRecordId = "";// 推送消息ID
	private String customerId = "";
	public static ImageLoader imageLoader;
	private int ScreenWidth;
	private int ScreenHeight;
	private boolean isFirstLogin = true;// 是否首次登陆
	private boolean isQilulogin = false;

	/**
	 * 得到全局变量
	 * 
	 * @return
	 */
	public static ApplicationHelper getApplicationHelper() {
		// A newly built instance is not stored, so values set on it are gone by the next call.
		return ApplicationInstense == null ? new ApplicationHelper() : ApplicationInstense;
	}

	public void onCreate() {
		super.onCreate();
		ApplicationInstense = this;
		initImageLoader(getApplicationContext());
		// Set only after initImageLoader, so the static field points at the configured singleton;
		// loadImage called before onCreate has no loader to use.
		imageLoader = ImageLoader.getInstance();
	}

	public static void loadImage(String uri, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listeners,
			int Catch_Type) {
		// 无论传入的options和类型，统一使用DiOptionsTypeFive
		imageLoader.displayImage(uri, imageView, Constants.DiOptionsTypeFive, listeners);
	}

	public static void initImageLoader(Context context) {
		// Uses three loader threads below normal priority and names disk cache files by an MD5 of
		// the URI. It caps in-memory decoding at 480x800, keeps one size per image in memory, and
		// runs the most recently queued task first (LIFO).
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
				.threadPoolSize(3).discCacheFileNameGenerator(new Md5FileNameGenerator()).memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(10 * 1024 * 1024).memoryCacheExtraOptions(480, 800).denyCacheImageMultipleSizesInMemory()
				.enableLogging().tasksProcessingOrder(QueueProcessingType.LIFO).enableLogging()
				.build();
		// Must run before any displayImage call on the singleton.
		ImageLoader.getInstance().init(config);
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	/**
	 * 判断是注册还是登陆
	 * 
	 * @return
	 */
	public boolean isSession_enter() {
		return session_enter;
	}

	/**
	 * 设置登陆类型
	 * 
	 * @param session_enter
	 */
	public void setSession_enter(boolean session_enter) {
		this.session_enter = session_enter;
	}

	/**
	 * 得到虚拟ID
	 * 
	 * @return
	 */
	public String getVirtualID() {
		return virtualID;
	}

	/**
	 * 设置虚拟id
	 * 
	 * @param virtualID
	 */
	public void setVirtualID(String virtualID) {
		this.virtualID = virtualID;
	}

	/**
	 * 得到推送ID
	 * 
	 * @return
	 */
	public String getPlatformRecordId() {
		return platformRecordId;
	}

	/**
	 * 设置推送ID
	 * 
	 * @param platformRecordId
	 */
	public void setPlatformRecordId(String platformRecordId) {
		this.platformRecordId = platformRecordId;
	}

	public int getScreenWidth() {
		return ScreenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		ScreenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return ScreenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		ScreenHeight = screenHeight;
	}

	public boolean isFirstLogin() {
		return isFirstLogin;
	}

	public void setFirstLogin(boolean isFirstLogin) {
		this.isFirstLogin = isFirstLogin;
	}

	public boolean isQilulogin() {
		return isQilulogin;
	}

	public void setQilulogin(boolean isQilulogin) {
		this.isQilulogin = isQilulogin;
	}

	/*
	 * 图片首次显示时淡入
	 */
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Static, so all listener instances share it; it gains one entry per distinct URI and is
		 * never cleared.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap is skipped without recording the URI, so a later successful load of it
			// still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// For example, loading one URI twice fades it in over 1000 ms the first time and
				// shows it without animation the second.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 1000);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
