/*
 * Holds two helpers: a connectivity check, and a loader that decodes an image file under external
 * storage into a Bitmap.
 */
package com.torreren.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

public class TorrerenUtils {
	public static boolean isNetworkConnected(Context cxt){
	   	
	   	  // A null context or no active network reports false; otherwise the active network's
	   	  // availability flag decides.
	   	  if (cxt != null){
	    	  
	    			ConnectivityManager mConnectivityManager = (ConnectivityManager)cxt.getSystemService(Context.CONNECTIVITY_SERVICE);  
	    			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();  
	    			if (mNetworkInfo != null){
	    				return mNetworkInfo.isAvailable() ;  
	    			}
	    	  
	    	  
	    	  }
	    	  return false;
	}
	
	public Bitmap getLocalImage(String imgPath){
		Bitmap mBitmap = null;
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			try {
				// imgPath is appended to the storage root with no separator, so it must start with
				// "/". Null is returned when storage is unmounted, the file is missing or reading
				// fails, and only the last case is logged.
				File tempFile = new File(Environment
						.getExternalStorageDirectory().toString() + imgPath);	
				if (tempFile.exists()) {
					FileInputStream fis = new FileInputStream(tempFile);
					BufferedInputStream bis = new BufferedInputStream(fis);
					mBitmap = BitmapFactory
							.decodeStream(bis);
				}
			} catch (Exception e) {
				Log.e("文件读取错误", e.getMessage());
			}
		}
		return mBitmap;
	}
}
