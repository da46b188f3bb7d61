/*
 * Stand-in for the Sina Weibo Android SDK's AsyncWeiboRunner (runs a Weibo API request on a worker thread):
 * answers in-process, reaching nothing outside this machine. Without an access token in Weibo the request
 * fails with a WeiboException; otherwise it answers as statuses/update does, with the JSON of the posted status
 * built from the "status" parameter.
 */
package com.weibo.net;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;

public class AsyncWeiboRunner {
	private static final AtomicLong sNextId = new AtomicLong(System.currentTimeMillis());

	private final Weibo mWeibo;

	public AsyncWeiboRunner(Weibo weibo) {
		mWeibo = weibo;
	}

	public void request(Context context, String url, final WeiboParameters params, String httpMethod,
			final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				String token = mWeibo.getAccessToken();
				if (token == null || token.length() == 0) {
					listener.onError(new WeiboException("auth failed: no access token"));
					return;
				}
				try {
					long id = sNextId.incrementAndGet();
					JSONObject status = new JSONObject();
					status.put("created_at",
							new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date()));
					status.put("id", id);
					status.put("idstr", String.valueOf(id));
					status.put("text", params.getValue("status"));
					listener.onComplete(status.toString());
				} catch (JSONException e) {
					listener.onError(new WeiboException(e.getMessage()));
				}
			}
		}.start();
	}

	public static interface RequestListener {
		public void onComplete(String response);

		public void onIOException(IOException e);

		public void onError(WeiboException e);
	}
}
