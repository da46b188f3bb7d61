/*
 * Reads and writes single values in one private preferences file, which each call looks up by
 * name. Getters fall back to "", 0 or false when a key is absent, so a stored zero or false looks
 * the same as a missing key.
 */
package com.torreren.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置信息存取（统一使用一个配置文件）
 */
public class SharedPreUtils {
	private static final String PRE_NAME = "torrerenPre";

	private static SharedPreferences getPre(Context context) {
		// MODE_PRIVATE keeps the file readable only by this app. The platform caches the instance
		// by name, so repeated lookups do not reload the file.
		return context.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
	}

	/** 取字符串，不存在时返回"" */
	public static String getPreStringInfo(Context context, String key) {
		return getPre(context).getString(key, "");
	}

	/**
	 * Reading a key that was stored with another type throws ClassCastException.
	 */
	public static int getPreIntInfo(Context context, String key) {
		return getPre(context).getInt(key, 0);
	}

	public static long getPreLongInfo(Context context, String key) {
		return getPre(context).getLong(key, 0);
	}

	public static boolean getPreBooleanInfo(Context context, String key) {
		return getPre(context).getBoolean(key, false);
	}

	public static void setStringToPre(Context context, String key, String value) {
		// commit writes to disk synchronously and blocks the calling thread until it finishes; its
		// success result is ignored, and the same holds for every setter and removePre.
		getPre(context).edit().putString(key, value).commit();
	}

	public static void setIntToPre(Context context, String key, int value) {
		getPre(context).edit().putInt(key, value).commit();
	}

	public static void setLongToPre(Context context, String key, long value) {
		getPre(context).edit().putLong(key, value).commit();
	}

	public static void setBooleanToPre(Context context, String key, boolean value) {
		getPre(context).edit().putBoolean(key, value).commit();
	}

	public static void removePre(Context context, String key) {
		getPre(context).edit().remove(key).commit();
	}
}
