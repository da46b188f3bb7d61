/*
 * Stand-in for the Sina Weibo Android SDK's Utility: keeps the authorisation header factory that requests
 * would be signed with.
 */
package com.weibo.net;

public class Utility {
	private static Oauth2AccessTokenHeader sAuthorization;

	public static synchronized void setAuthorization(Oauth2AccessTokenHeader authorization) {
		sAuthorization = authorization;
	}
}
