/*
 * Shows a toast at once; call it from a thread with a Looper, normally the main thread.
 */
package com.torreren.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息显示
 */
public class ToaskShow {
	public static void showToast(Context context, CharSequence text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}
