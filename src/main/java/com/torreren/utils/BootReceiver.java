/*
 * Broadcast receiver for two custom actions. ACTION_TIP arrives from an alarm scheduled by
 * addFutureAlarm and posts one notification that opens PushHandleActivity with a PushBean.
 * ACTION_PUSH_INFO starts an asynchronous load of the push list and posts a notification for each
 * entry. Any other action is only logged. addFutureAlarm and deleteAlarms must build matching
 * PendingIntents (same component, action and request code), and the request code is also used as
 * the notification id.
 */
package com.torreren.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torreren.activity.PushHandleActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.pojos.PushBean;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.pojos.SendNotifi;
import com.sdwlt.torreren.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 预约提醒：用AlarmManager定时，到时在通知栏提示，点击后打开对应详情页
 */
public class BootReceiver extends BroadcastReceiver {
	private static final String TAG = BootReceiver.class.getSimpleName();
	/** 预约提醒的广播 */
	private static final String ACTION_TIP = "com.torreren.orderTip";
	/** 定时拉取推送信息的广播（BaseActivity首次启动时注册） */
	private static final String ACTION_PUSH_INFO = "com.torreren.pushInfo";
	/**
	 * PUSH_BEAN is also the extra key that showNotification uses to pass the PushBean to the
	 * activity it opens.
	 */
	private static final String PUSH_BEAN = "com.torreren.pushBean";
	private static final String NOTIFICATION = "notification";
	private static final String REQUEST_CODE = "requestCode";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_TIP.equals(intent.getAction())) {
			// Alarm case: the text, target bean and request code come back from the extras set in
			// addFutureAlarm. A missing code falls back to 0.
			showNotification(context, intent.getStringExtra(NOTIFICATION),
					(PushBean) intent.getSerializableExtra(PUSH_BEAN), intent.getIntExtra(REQUEST_CODE, 0),
					new Intent(context, PushHandleActivity.class));
		} else if (ACTION_PUSH_INFO.equals(intent.getAction())) {
			loadPushInfo(context);
		} else {
			// Any other action, such as the system boot broadcast, is only logged.
			DebugLog.printInfor(TAG, "收到广播：" + intent.getAction());
		}
	}

	/**
	 * 定时（每12小时）拉取推送信息，按推送时间排序后逐条在通知栏提示；点击后打开推送的页面并上报
	 */
	private void loadPushInfo(final Context context) {
		// The "cls" value tells the backend which list to return.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "PushInfor_list");
		// The attribute names list the fields read from each returned record into a SendNotifi.
		new DataLoadAsyncTask<SendNotifi>(context, map, SendNotifi.class, new String[] { "pushinforID", "pushinforContent",
				"pushTime", "urlString" }, new DataLoadAsyncTask.OnDataLoadedSuccessListener<SendNotifi>() {
			@Override
			public void onDataLoadedSuccess(ResultSetsUtils<SendNotifi> result) {
				// Only result code 100 is handled. Any other code posts nothing and is not
				// reported.
				if (result.getResult() == 100) {
					List<SendNotifi> list = result.getResultSet();
					// Sorting needs SendNotifi to implement Comparable, and notifications are
					// posted in its natural order.
					Collections.sort(list);
					for (SendNotifi push : list) {
						Intent pushIntent = new Intent(context, PushHandleActivity.class);
						// The push id is also passed as a string extra. It serves as both the
						// PendingIntent request code and the notification id, so two pushes with
						// the same id replace each other.
						pushIntent.putExtra(PushHandleActivity.PushID, String.valueOf(push.getPushinforID()));
						showNotification(context, push.getPushinforContent(), new PushBean(push.getUrlString()), push.getPushinforID(),
								pushIntent);
					}
				}
			}
		}).execute();
	}

	/**
	 * 添加预约提醒
	 * @param notification 提醒内容
	 * @param pushBean 点击提醒后跳转的页面
	 * @param triggerAtMillis 提醒时间
	 * @param requestCode 提醒标识（取消时使用）
	 */
	public static void addFutureAlarm(Context context, String notification, PushBean pushBean, long triggerAtMillis,
			int requestCode) {
		Intent intent = new Intent(context, BootReceiver.class);
		intent.setAction(ACTION_TIP);
		intent.putExtra(NOTIFICATION, notification);
		intent.putExtra(PUSH_BEAN, pushBean);
		intent.putExtra(REQUEST_CODE, requestCode);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP fires at the wall-clock time triggerAtMillis and wakes the device. set
		// replaces any alarm with an equal PendingIntent, so reusing a requestCode moves the
		// earlier reminder. On newer systems set is inexact and may fire late.
		am.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, getAlarmIntent(context, intent, requestCode));
	}

	/**
	 * 取消预约提醒
	 */
	public static void deleteAlarms(Context context, int requestCode) {
		// Rebuilds the intent with the same component and action but no extras. PendingIntent
		// matching ignores extras, so with the same requestCode this finds the alarm created by
		// addFutureAlarm.
		Intent intent = new Intent(context, BootReceiver.class);
		intent.setAction(ACTION_TIP);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Only the pending alarm is removed; a notification already posted stays.
		am.cancel(getAlarmIntent(context, intent, requestCode));
	}

	private static PendingIntent getAlarmIntent(Context context, Intent intent, int requestCode) {
		// FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take the new extras, and
		// FLAG_IMMUTABLE stops whoever fires it from changing the intent.
		return PendingIntent.getBroadcast(context, requestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private void showNotification(Context context, String text, PushBean pushBean, int requestCode, Intent pushIntent) {
		// The caller's intent is modified in place. NEW_TASK is needed because this starts an
		// activity from outside one.
		pushIntent.putExtra(PUSH_BEAN, pushBean);
		pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// With FLAG_UPDATE_CURRENT, reusing a requestCode overwrites the extras of an earlier
		// notification's intent as well.
		PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, pushIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// setAutoCancel removes the notification when the user taps it.
		Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.torreren)
				.setContentTitle(context.getString(R.string.app_name)).setContentText(text).setTicker(text)
				.setAutoCancel(true).setContentIntent(contentIntent).build();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// A new notification with the same requestCode replaces the one already shown.
		nm.notify(requestCode, notification);
	}
}
