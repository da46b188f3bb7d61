/*
 * Sina variant of the authorization page, which starts authorization through the Weibo singleton
 * and reacts in the dialog listener. A completed authorization stores the token in the singleton
 * and binds it with its expiry. An error shows its message and closes the page, and a cancel just
 * closes it.
 */
package com.torreren.weibo;

import android.os.Bundle;
import android.widget.Toast;

import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;

/**
 * 新浪微博授权：取得access token，绑定到后台，需要分享节目时打开分享页面
 */
public class SinaShouQuanActivity extends WeiboShouQuanActivity {
	public static SinaShouQuanActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;

		Weibo.getInstance().authorize(this, new WeiboDialogListener() {

			@Override
			public void onComplete(Bundle values) {
				String accessToken = values.getString("access_token");
				Weibo.getInstance().setAccessToken(accessToken); //分享页面用Weibo单例中的token
				// expires_in is passed so that insertToken adds it to the bind request; if the
				// bundle lacks it, the value is null and left out.
				insertToken("sina", accessToken, values.getString("expires_in"));
			}

			@Override
			public void onWeiboException(WeiboException e) {
				Toast.makeText(SinaShouQuanActivity.this, String.format("授权失败:%s", e.getMessage()), Toast.LENGTH_SHORT).show();
				finish();
			}

			@Override
			public void onCancel() {
				finish();
			}
		});
	}

	@Override
	protected void share() {
		// Only video types get the video share page; audio types go to the plain page, unlike in
		// the Tencent variant.
		if ("video".equals(programType) || "netVideo".equals(programType) || "liveVideo".equals(programType)) {
			startActivity(shareIntent(SendSinaVideoContentActivity.class));
		} else {
			startActivity(shareIntent(SendSinaContentActivity.class));
		}
	}
}
