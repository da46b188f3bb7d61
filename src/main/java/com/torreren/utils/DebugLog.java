/*
 * Sends log output to Android Log at debug, info and error levels, all controlled by one static
 * switch.
 */
package com.torreren.utils;

import android.util.Log;

/**
 * 调试日志：统一的日志出口，可由开关关闭
 */
public class DebugLog {
	/**
	 * Public and mutable: setting it to false silences every print method at runtime.
	 * String.valueOf turns a null message into the text "null".
	 */
	public static boolean isDebug = true;

	public static void printDebug(String tag, String msg) {
		if (isDebug)
			Log.d(tag, String.valueOf(msg));
	}

	public static void printInfor(String tag, String msg) {
		if (isDebug)
			Log.i(tag, String.valueOf(msg));
	}

	public static void printError(String tag, String msg) {
		if (isDebug)
			Log.e(tag, String.valueOf(msg));
	}
}
