/*
 * Stand-in for the Sina Weibo Android SDK's Oauth2AccessTokenHeader (the factory of the OAuth2 authorisation
 * header); the stand-in service is answered in-process, so it signs nothing.
 */
package com.weibo.net;

public class Oauth2AccessTokenHeader {
	public Oauth2AccessTokenHeader() {
	}
}
