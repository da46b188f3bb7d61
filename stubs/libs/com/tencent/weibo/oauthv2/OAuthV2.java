/*
 * Stand-in for the Tencent Weibo SDK's OAuthV2 (the OAuth 2 credentials of a signed-in Tencent Weibo user):
 * holds the access token that the authorisation sets.
 */
package com.tencent.weibo.oauthv2;

import java.io.Serializable;

/**
 * Only the token; the SDK class also keeps client id, secret and redirect URI.
 */
public class OAuthV2 implements Serializable {
	private static final long serialVersionUID = 1L;

	private String accessToken;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
}
