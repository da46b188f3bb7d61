/*
 * Loads a bitmap from a file path at full size, with no downsampling.
 */
package com.torreren.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {
	/**
	 * 读取本地图片文件，文件损坏时返回null
	 */
	public static Bitmap getBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}
}
