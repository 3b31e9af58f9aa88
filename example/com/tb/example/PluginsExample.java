/*
 * Runs both plug-ins end to end under Robolectric as one scripted session, printing each result
 * instead of asserting it. It builds the game activity first, because later steps read that
 * activity's window and system services. It then calls the hide-navigation and notification entry
 * points and lists the alarms registered with the shadow AlarmManager. Next it starts Main and
 * NotificationScheduler, fires every alarm already due and prints each posted notification.
 * Finally it sends the last notification's tap intent and rebuilds the game activity from the
 * intent that tap started.
 */
package com.tb.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.tb.hidenavigationbar.Main;
import com.tb.hidenavigationbar.UnityPlugin;
import com.tb.notification.NotificationScheduler;
import com.tb.notification.NotificationUnityPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

/**
 * Plays the parts of Android and of a game's Unity script around the two plug-ins, and prints what
 * each step gave back. Unity itself is not here: its player is the stand-in under stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginsExample {

	/**
	 * Activity whose window and services every printout reads; reassigned once the tap's intent
	 * has built a new game activity.
	 */
	private Activity game;

	@Test
	public void run() throws Exception {
		System.out.println("== Android starts the game's activity");
		// setup() drives create, start and resume, so the activity is live before any plug-in call
		// below.
		game = Robolectric.buildActivity(NotificationUnityPlugin.class).setup().get();

		System.out.println("== The game's script calls the plug-ins");
		UnityPlugin.hideNavigationBar();
		// UnityPluginTest expects 0x1706 here on KitKat or later.
		System.out.println("hideNavigationBar: decor view flags 0x" + Integer.toHexString(game.getWindow().getDecorView().getSystemUiVisibility()));
		NotificationUnityPlugin._init();
		System.out.println("_init, _getCurrNum: " + NotificationUnityPlugin._getCurrNum());
		// now is read once, so alarms 1 and 3 are due at once, alarm 2 one minute later and alarm
		// 4 one hour later.
		long now = Calendar.getInstance().getTimeInMillis();
		// Texts for the calls that pass none of their own, such as number 1 below.
		NotificationUnityPlugin._setDefaultStrings("Come back!", "Energy", "Your energy is full");
		NotificationUnityPlugin._scheduleNotification(1, now);
		NotificationUnityPlugin._scheduleNotification(2, now + 60000, "Gift", "Daily gift", "A gift waits for you");
		// Full form: the drawable name before "|", trigger, interval 0 for a one-shot alarm, three
		// texts, vibration on and a raw sound name, as NotificationUnityPluginTest checks.
		NotificationUnityPlugin._scheduleNotification(3, "ic_notif_large|level2", now, 0, "Level 2", "Level 2 unlocked", "Play it now", true, "custom_sound");
		NotificationUnityPlugin._scheduleRepeatingNotification(4, now + 3600000, 86400000);
		// Cancels number 2 only, so the list below should show 1, 3 and 4.
		NotificationUnityPlugin._clear(2);
		printAlarms("after _scheduleNotification 1, 2, 3, _scheduleRepeatingNotification 4 and _clear(2)");

		System.out.println("== Android starts Main, then NotificationScheduler");
		// MainTest expects 0x1702 here, the plug-in's flags without 0x4.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		System.out.println("Main: decor view flags 0x" + Integer.toHexString(main.getWindow().getDecorView().getSystemUiVisibility()));
		// NotificationSchedulerTest shows that, when started alone, this activity schedules number
		// 0 for now; the next listing shows what it added here.
		Robolectric.buildActivity(NotificationScheduler.class).setup();
		printAlarms("after NotificationScheduler started");

		System.out.println("== Android fires the alarms that are due");
		NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = null;
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			// The clock is read again for each alarm, so only alarms due by now are sent: 1, 3 and
			// any alarm the scheduler added, but not 4.
			if (alarm.getTriggerAtMs() <= Calendar.getInstance().getTimeInMillis()) {
				// Sending the PendingIntent delivers the alarm's broadcast, and idling the main
				// looper lets it run before the notification manager is read.
				alarm.operation.send();
				shadowOf(Looper.getMainLooper()).idle();
				// A fired alarm replaces the notifications already shown, so index 0 is the one
				// just posted; shown keeps the last of them for the tap below.
				shown = shadowOf(nm).getAllNotifications().get(0);
				System.out.println("posted: ticker \"" + shown.tickerText + "\", title \"" + shown.extras.getCharSequence(Notification.EXTRA_TITLE)
						+ "\", text \"" + shown.extras.getCharSequence(Notification.EXTRA_TEXT) + "\", icon "
						+ game.getResources().getResourceEntryName(shown.getSmallIcon().getResId()) + ", sound " + shown.sound
						+ ", vibrates " + (shown.vibrate != null) + "; shown now: " + shadowOf(nm).size()
						+ "; _getCurrNum: " + NotificationUnityPlugin._getCurrNum());
			}
		}

		System.out.println("== The player taps the last notification");
		// Robolectric records the activity this starts instead of launching it, and
		// getNextStartedActivity reads that record.
		shown.contentIntent.send();
		Intent tap = shadowOf(game.getApplication()).getNextStartedActivity();
		// getIntExtra prints -1 when the intent carries no alarm_id.
		System.out.println("tap starts " + tap.getComponent().getClassName() + " with alarm_id " + tap.getIntExtra("alarm_id", -1));
		// Rebuilding the activity from the tap's intent and then calling _init lets _getCurrNum
		// report the tapped alarm's number, as the plug-in test checks with 10.
		game = Robolectric.buildActivity(NotificationUnityPlugin.class, tap).setup().get();
		NotificationUnityPlugin._init();
		System.out.println("_init, _getCurrNum: " + NotificationUnityPlugin._getCurrNum());
	}

	private void printAlarms(String when) {
		System.out.println("alarms " + when + ":");
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			// Request codes are turned back into alarm numbers by subtracting 4000, the offset the
			// plug-in tests search by; an interval of 0 marks a one-shot alarm.
			System.out.println("  num " + (shadowOf(alarm.operation).getRequestCode() - 4000) + " at " + alarm.getTriggerAtMs()
					+ ", repeats every " + alarm.getIntervalMs() + " ms");
		}
	}
}
