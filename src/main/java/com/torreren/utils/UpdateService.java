/*
 * Started service. onStartCommand posts an ongoing progress notification and hands the download to
 * the shared thread pool. The worker streams the APK into the external cache and updates the same
 * notification as the percentage rises. It then turns the notification into a tap-to-install entry
 * and opens the installer, or shows a failure message, and stops the service after either outcome.
 * The notification manager and builder fields are shared between the start call and the worker
 * thread.
 */
package com.torreren.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.sdwlt.torreren.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包，在通知栏显示进度，下载完成后打开安装界面
 */
public class UpdateService extends Service {
	private static final String TAG = UpdateService.class.getSimpleName();
	/**
	 * One fixed id, so the progress, finished and failed states replace one another in a single
	 * notification entry.
	 */
	private static final int NOTIFY_ID = 1001;

	private NotificationManager notificationManager;
	private Notification.Builder builder;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The URL comes from the start intent's extra. START_NOT_STICKY below means a killed
		// service is not restarted to deliver it again.
		final String apkUrl = intent.getStringExtra("apkUrl");
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		builder = new Notification.Builder(this).setSmallIcon(R.drawable.torreren)
				.setContentTitle(getString(R.string.app_name)).setContentText("正在下载新版本")
				.setOngoing(true).setProgress(100, 0, false);
		notificationManager.notify(NOTIFY_ID, builder.build());
		// The download runs on a pool thread because onStartCommand runs on the main thread, where
		// network I/O is not allowed.
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				download(apkUrl);
			}
		});
		return START_NOT_STICKY;
	}

	private void download(String apkUrl) {
		// Fixed file name, so each download overwrites the previous file.
		File apkFile = new File(getExternalCacheDir(), "torreren.apk");
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(apkUrl).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(15000);
			// getContentLength returns -1 when the server sends no length. Progress updates are
			// then skipped and only the final state is shown.
			int total = connection.getContentLength();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(apkFile);
			byte[] buffer = new byte[8192];
			long done = 0;
			int lastPercent = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				done += len;
				// The notification is updated only when the whole percentage grows. With 2,000,000
				// total bytes, three 8192-byte chunks give 24,576 done and 24,576*100/2,000,000 =
				// 1, so the bar moves to 1% and later chunks wait for 2%. done is long, so
				// done*100 does not overflow for large files.
				if (total > 0 && done * 100 / total > lastPercent) {// 进度变化时更新通知栏
					lastPercent = (int) (done * 100 / total);
					builder.setProgress(100, lastPercent, false).setContentText("已下载" + lastPercent + "%");
					notificationManager.notify(NOTIFY_ID, builder.build());
				}
			}
			out.close();
			in.close();
			connection.disconnect();

			Intent install = new Intent(Intent.ACTION_VIEW);
			// The same install intent is attached to the finished notification and also started
			// right away.
			install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, install,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			// setProgress(0, 0, false) removes the bar. Dropping ongoing and adding auto-cancel
			// lets the user swipe the notification away or clear it by tapping.
			builder.setOngoing(false).setAutoCancel(true).setProgress(0, 0, false)
					.setContentText("下载完成，点击安装").setContentIntent(pendingIntent);
			notificationManager.notify(NOTIFY_ID, builder.build());
			startActivity(install);
		} catch (Exception e) {
			// Every failure ends here and shows a failure notification. This includes an error
			// HTTP status, which makes getInputStream throw.
			DebugLog.printError(TAG, "新版本下载失败：" + e.getMessage());
			builder.setOngoing(false).setAutoCancel(true).setProgress(0, 0, false).setContentText("新版本下载失败");
			notificationManager.notify(NOTIFY_ID, builder.build());
		}
		// Reached on both the success and failure paths, so the service ends after each single
		// download.
		stopSelf();
	}
}
