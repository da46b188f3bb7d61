/*
 * Decodes Base64 bytes with Android's decoder in DEFAULT mode; malformed input throws
 * IllegalArgumentException.
 */
package com.torreren.utils;

import android.util.Base64;

public class Base64CoderUtil {
	/**
	 * Base64解码
	 */
	public static byte[] decode(byte[] in) {
		return Base64.decode(in, Base64.DEFAULT);
	}
}
