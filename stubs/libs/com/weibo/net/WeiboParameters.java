/*
 * Stand-in for the Sina Weibo Android SDK's WeiboParameters (the key/value parameters of a request).
 */
package com.weibo.net;

import java.util.ArrayList;

public class WeiboParameters {
	private final ArrayList<String> mKeys = new ArrayList<String>();
	private final ArrayList<String> mValues = new ArrayList<String>();

	public WeiboParameters() {
	}

	public void add(String key, String value) {
		mKeys.add(key);
		mValues.add(value);
	}

	/** 参数 key 的值，没有时为 null */
	String getValue(String key) {
		int i = mKeys.indexOf(key);
		return i < 0 ? null : mValues.get(i);
	}
}
