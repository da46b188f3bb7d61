/*
 * Stand-in for the Sina Weibo Android SDK's WeiboException (an error answered by the Weibo service).
 */
package com.weibo.net;

public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Message only; the SDK class also carries a status code.
	 */
	public WeiboException(String message) {
		super(message);
	}
}
