/*
 * Stand-in for the Tencent Weibo SDK's OAuthV2Client (gets the OAuth 2 access token from the Tencent
 * authorisation service): answers in-process, reaching nothing outside this machine, by issuing a new token.
 */
package com.tencent.weibo.oauthv2;

import java.util.UUID;

public class OAuthV2Client {
	/** 为 oAuth 取得 access token，成功返回 true */
	public static boolean accessToken(OAuthV2 oAuth) {
		oAuth.setAccessToken(UUID.randomUUID().toString().replace("-", ""));
		return true;
	}
}
