/*
 * Runs off the UI thread and processes the cached image directory at most once every 48 hours. The
 * last run time is kept in shared preferences, and the result is always null.
 */
package com.torreren.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

/**
 * 执行缓存清理的异步任务
 * 
 */
public class ImagePutInRoomAsyncTask extends AsyncTask<Void, Integer, Integer> {
	// 标识上次缓存清理时间
	private final String LAST_PUTINROOM_TIME = "lastPutInRoomTime";
	private Context context;

	public ImagePutInRoomAsyncTask(Context context) {
		super();
		this.context = context;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// The window is 172800000 ms, which is 2 × 24 × 3600 × 1000. The new timestamp is written
		// only after the directory call returns.
		long lastPutInRoomTime = SharedPreUtils.getPreLongInfo(context, LAST_PUTINROOM_TIME);
		// 计算当前时间距同上次清理时间是否已经超过2*24小时
		if (System.currentTimeMillis() - lastPutInRoomTime > 172800000L) {
			// 处理缓存图片目录
			AsyncImageLoader.putImgDirInRoom();
			// 操作完毕，存储当前时间以便下次计算
			SharedPreUtils.setLongToPre(context, LAST_PUTINROOM_TIME, System.currentTimeMillis());
		} else {
			Log.i("ImagePutInRoomAsyncTask", "上次清理时间距今未超过2*24小时，不执行清理");
		}
		return null;
	}
}
