/*
 * Runs a reservation reminder through BootReceiver as the system would: addFutureAlarm schedules
 * an alarm, the alarm's saved broadcast intent goes to a new receiver's onReceive, which posts a
 * notification, and deleteAlarms removes the alarm. The id -42 links all three: the alarm, the
 * notification looked up and the cancel each use it.
 */
package com.torreren.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.torreren.activity.PushHandleActivity;
import com.torreren.pojos.PushBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The reservation reminder as the system runs it: the alarm, its broadcast, the notification; and its cancel. */
@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

	@Test
	public void aReminderAlarmBringsItsNotificationThatOpensThePage_cancellingRemovesTheAlarm() {
		Context app = RuntimeEnvironment.getApplication();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		long at = System.currentTimeMillis() + 3600000;
		BootReceiver.addFutureAlarm(app, "《天下父母》将于20:00播出", new PushBean("liveVideoView&liveVideoId=3"), at, -42);

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		assertEquals(at, alarm.getTriggerAtMs());
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		// Calling onReceive directly with the pending intent's saved intent takes the place of the
		// alarm going off.
		new BootReceiver().onReceive(app, fired);
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(-42);
		assertEquals("《天下父母》将于20:00播出", shadowOf(n).getContentText().toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(PushHandleActivity.class.getName(), open.getComponent().getClassName());
		// The PushBean travels in the open intent under com.torreren.pushBean and keeps the view
		// fragment of the push text it was built from.
		assertEquals("liveVideoView", ((PushBean) open.getSerializableExtra("com.torreren.pushBean")).getViewFragment());

		// Cancelling with the same id leaves no alarm scheduled.
		BootReceiver.deleteAlarms(app, -42);
		assertNull(shadowOf(am).getNextScheduledAlarm());
	}
}
