/*
 * Starts NotificationScheduler with no current game activity. It checks that exactly one alarm is
 * registered, with a trigger between the clock readings taken before and after startup. It then
 * fires that alarm and finds the notification under id 4000, which is number 0 plus the 4000
 * offset. The notification must carry the default texts status, title and content.
 */
package com.tb.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationSchedulerTest {

	@Test
	public void onItsOwnSchedulesNotificationZeroForNowWithTheDefaultStrings() throws Exception {
		// currentActivity is static, so it is cleared to run the scheduler with no game activity
		// at all.
		UnityPlayer.currentActivity = null;
		long before = Calendar.getInstance().getTimeInMillis();
		NotificationScheduler scheduler = Robolectric.buildActivity(NotificationScheduler.class).setup().get();

		List<ScheduledAlarm> alarms = shadowOf((AlarmManager) scheduler.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		assertEquals(1, alarms.size());
		// The two clock readings bracket startup, so a trigger inside them means the alarm is for
		// now.
		assertTrue(alarms.get(0).getTriggerAtMs() >= before && alarms.get(0).getTriggerAtMs() <= Calendar.getInstance().getTimeInMillis());

		alarms.get(0).operation.send();
		// Idling the main looper lets the alarm's broadcast post its notification before the
		// lookup.
		shadowOf(Looper.getMainLooper()).idle();
		Notification shown = shadowOf((NotificationManager) scheduler.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(4000);
		assertEquals("status", shown.tickerText.toString());
		assertEquals("title", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("content", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}
}
