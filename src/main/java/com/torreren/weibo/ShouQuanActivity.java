/*
 * Tencent variant of the authorization page. After the base class reads the extras, it creates an
 * OAuthV2 and asks OAuthV2Client for a token. On success the token is bound without an expiry;
 * otherwise a toast is shown and the page closes. share picks the send page by program type and
 * attaches the OAuthV2 object.
 */
package com.torreren.weibo;

import android.os.Bundle;
import android.widget.Toast;

import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.oauthv2.OAuthV2Client;

/**
 * 腾讯微博授权：取得access token，绑定到后台，需要分享节目时打开分享页面
 */
public class ShouQuanActivity extends WeiboShouQuanActivity {
	/**
	 * Set on every onCreate, so it refers to the most recently created page.
	 */
	public static ShouQuanActivity instance;

	private OAuthV2 oAuth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;

		oAuth = new OAuthV2();
		if (OAuthV2Client.accessToken(oAuth)) {
			insertToken("tencent", oAuth.getAccessToken(), null);
		} else {
			Toast.makeText(this, "授权失败，请稍后再试", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void share() {
		Class<?> send = SendContentActivity.class;
		// Video types go to the video page and audio types to the audio page. Anything else, null
		// included, goes to the plain page.
		if ("video".equals(programType) || "netVideo".equals(programType) || "liveVideo".equals(programType)) {
			send = SendVideoContentActivity.class;
		} else if ("audio".equals(programType) || "music".equals(programType) || "liveAudio".equals(programType)) {
			send = SendAudioContentActivity.class;
		}
		startActivity(shareIntent(send).putExtra("oauth", oAuth));
	}
}
