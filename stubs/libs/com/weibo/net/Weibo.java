/*
 * Stand-in for the Sina Weibo Android SDK's Weibo (the client of the Sina sign-in/share service): holds the
 * app key, the API base and the access token that the authorisation stores; it reaches no server:
 * authorize() is answered in-process by issuing a new token.
 */
package com.weibo.net;

import java.util.UUID;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Weibo {
	/** 接口地址前缀 */
	public static final String SERVER = "https://api.weibo.com/2/";
	/** 新浪开放平台分配给本应用的 App Key（占位） */
	private static final String APP_KEY = "YOUR_SINA_APP_KEY";

	private static Weibo sInstance;

	private String mAccessToken;

	private Weibo() {
	}

	public static synchronized Weibo getInstance() {
		if (sInstance == null) {
			sInstance = new Weibo();
		}
		return sInstance;
	}

	public static String getAppKey() {
		return APP_KEY;
	}

	/** 授权：像授权页面一样稍后在主线程回调 listener，发给一个新的 access token */
	public void authorize(Activity activity, final WeiboDialogListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Bundle values = new Bundle();
				values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
				values.putString("expires_in", "86400");
				listener.onComplete(values);
			}
		});
	}

	/** 授权成功后保存的 access token */
	public synchronized void setAccessToken(String accessToken) {
		mAccessToken = accessToken;
	}

	public synchronized String getAccessToken() {
		return mAccessToken;
	}
}
