/*
 * Exercises the notification plug-in against Robolectric's shadow alarm and notification managers.
 * Each test starts from a freshly built game activity on which _init has already been called.
 * Alarms are found by request code num + 4000 and fired by sending their PendingIntent and then
 * idling the main looper. Together the tests cover default and explicit texts, string ids, the
 * full form with icon, vibration and sound, repeating alarms, clearing, the tap that relaunches
 * the game, and a package with no launcher activity.
 */
package com.tb.notification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.facebook.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationUnityPluginTest {

	/**
	 * A fixed trigger time, so triggers can be compared exactly instead of within a range of clock
	 * readings.
	 */
	private static final long AT = 1900000000000L;

	private NotificationUnityPlugin game;
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager notifications;

	@Before
	public void startGame() {
		game = Robolectric.buildActivity(NotificationUnityPlugin.class).setup().get();
		// _init is called here so every test starts as the game's script would, before any other
		// plug-in call.
		NotificationUnityPlugin._init();
		alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
		notifications = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** The alarm scheduled for num, found by its request code. */
	private ScheduledAlarm alarm(int num) {
		// Returns the first alarm with a matching code, or null when that number was never
		// scheduled or has been cancelled.
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getRequestCode() == num + 4000) {
				return alarm;
			}
		}
		return null;
	}

	/** Fires num's alarm as Android would and returns what it posted. */
	private Notification fire(int num) throws Exception {
		// Throws NullPointerException when no alarm exists for num.
		alarm(num).operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		// Returns null when nothing was posted under num + 4000.
		return notifications.getNotification(num + 4000);
	}

	private static void assertTexts(String status, String title, String content, Notification shown) {
		assertEquals(status, shown.tickerText.toString());
		assertEquals(title, shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(content, shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void initSetsCurrNumTo999WhenNoAlarmLaunchedUnitysActivity() {
		// currNum is set to 5 first, so the test proves _init overwrites it rather than that 999
		// is merely its starting value.
		NotificationUnityPlugin.currNum = 5;
		NotificationUnityPlugin._init();
		assertEquals(999, NotificationUnityPlugin._getCurrNum());
	}

	@Test
	public void oneShotWithTheDefaultStrings() throws Exception {
		NotificationUnityPlugin._setDefaultStrings("Come back", "Energy", "Your energy is full");
		// The two-argument form takes its texts from the last _setDefaultStrings call.
		NotificationUnityPlugin._scheduleNotification(1, AT);
		assertEquals(AT, alarm(1).getTriggerAtMs());
		// An interval of 0 marks a one-shot alarm.
		assertEquals(0, alarm(1).getIntervalMs());
		assertTexts("Come back", "Energy", "Your energy is full", fire(1));
	}

	@Test
	public void oneShotWithItsOwnTexts() throws Exception {
		NotificationUnityPlugin._scheduleNotification(2, AT, "Ticker", "Title", "Text");
		assertEquals(0, alarm(2).getIntervalMs());
		assertTexts("Ticker", "Title", "Text", fire(2));
	}

	@Test
	public void aStringIdsHashCodeIsTheAlarmNumberAndTheIdTravelsAsIdString() throws Exception {
		NotificationUnityPlugin._scheduleNotification("daily-gift", AT, "Ticker", "Title", "Text");
		// The alarm number is the id's hashCode, so alarm(num) searches for request code
		// "daily-gift".hashCode() + 4000; the id itself travels in the alaram_id_str extra.
		int num = "daily-gift".hashCode();
		assertEquals("daily-gift", shadowOf(alarm(num).operation).getSavedIntent().getStringExtra("alaram_id_str"));
		assertTexts("Ticker", "Title", "Text", fire(num));
		// Firing an alarm makes its number the current one.
		assertEquals(num, NotificationUnityPlugin._getCurrNum());
	}

	@Test
	public void fullFormRepeatsWithItsIconVibrationAndCustomSound() throws Exception {
		// The part before "|" names drawable ic_notif_large, interval 60000 repeats the alarm
		// every minute, true gives the 500, 200, 200, 500 vibration pattern, and custom_sound
		// becomes an android.resource URI under raw.
		NotificationUnityPlugin._scheduleNotification(3, "ic_notif_large|level2", AT, 60000, "Ticker", "Title", "Text", true, "custom_sound");
		assertEquals(60000, alarm(3).getIntervalMs());
		Notification shown = fire(3);
		assertTexts("Ticker", "Title", "Text", shown);
		assertEquals(R.drawable.ic_notif_large, shown.getSmallIcon().getResId());
		assertArrayEquals(new long[] {500, 200, 200, 500}, shown.vibrate);
		assertEquals("android.resource://" + game.getPackageName() + "//raw/custom_sound", shown.sound.toString());
	}

	@Test
	public void fullFormWithNoRepeatNoDrawableNoVibrationAndNoSoundFallsBackToTheDefaults() throws Exception {
		// Unity hands strings over through JNI, so an empty one is never the same object as "".
		String[][] idsAndSounds = {{"no_such_icon|x", null}, {new String(""), new String("")}};
		// Both cases must fall back to the defaults: an unknown drawable name with a null sound,
		// and an empty id with an empty sound. Each gives ic_notif, no vibration and the default
		// notification sound.
		for (String[] idAndSound : idsAndSounds) {
			NotificationUnityPlugin._scheduleNotification(4, idAndSound[0], AT, 0, "Ticker", "Title", "Text", false, idAndSound[1]);
			assertEquals(0, alarm(4).getIntervalMs());
			Notification shown = fire(4);
			assertEquals(R.drawable.ic_notif, shown.getSmallIcon().getResId());
			assertNull(shown.vibrate);
			assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, shown.sound);
		}
	}

	@Test
	public void repeatingWithTheDefaultStringsOrItsOwnTexts() throws Exception {
		NotificationUnityPlugin._scheduleRepeatingNotification(5, AT, 3600000);
		NotificationUnityPlugin._scheduleRepeatingNotification(6, AT, 7200000, "Ticker", "Title", "Text");
		assertEquals(3600000, alarm(5).getIntervalMs());
		assertEquals(7200000, alarm(6).getIntervalMs());
		// Number 5 shows status, title and content, the same texts NotificationSchedulerTest sees
		// as the defaults.
		assertTexts("status", "title", "content", fire(5));
		assertTexts("Ticker", "Title", "Text", fire(6));
	}

	@Test
	public void clearCancelsOnlyThatAlarm() {
		NotificationUnityPlugin._scheduleNotification(7, AT);
		NotificationUnityPlugin._scheduleNotification(8, AT, "Ticker", "Title", "Text");
		NotificationUnityPlugin._clear(8);
		assertNull(alarm(8));
		assertEquals(AT, alarm(7).getTriggerAtMs());
	}

	@Test
	public void clearAllCancelsAlarmsBelowCountAndRemovesShownNotificationsWhenAsked() throws Exception {
		// Schedules numbers 0 through 3.
		for (int num = 0; num < 4; num++) {
			NotificationUnityPlugin._scheduleNotification(num, AT);
		}
		// Alarm 3 stays scheduled after firing, which the check on its trigger below relies on.
		fire(3);
		// Of 4 alarms, 1 remains, and the final check shows it is number 3, so the one-argument
		// form cancels numbers 0, 1 and 2 only. false leaves the shown notification in place.
		NotificationUnityPlugin._clearAll(false);
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(1, notifications.size());
		// true also removes the notifications already shown.
		NotificationUnityPlugin._clearAll(true);
		assertEquals(0, notifications.size());
		assertEquals(AT, alarm(3).getTriggerAtMs());
		// A count of 4 reaches number 3 as well, leaving no alarms.
		NotificationUnityPlugin._clearAll(4, false);
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	@Test
	public void aFiredAlarmReplacesShownNotificationsAndItsTapBringsTheGameBackWithItsId() throws Exception {
		NotificationUnityPlugin._scheduleNotification(9, AT);
		NotificationUnityPlugin._scheduleNotification(10, AT);
		fire(9);
		Notification shown = fire(10);
		// Firing 10 after 9 leaves one notification shown, because the new one replaces the old.
		assertEquals(1, notifications.size());
		assertEquals(R.drawable.ic_notif, shown.getSmallIcon().getResId());
		assertTrue(shown.getLargeIcon() != null);
		assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(10, NotificationUnityPlugin._getCurrNum());

		// _init first resets the current number, as the 999 test shows, so the final 10 can only
		// come from the tap's intent.
		NotificationUnityPlugin._init();
		shown.contentIntent.send();
		Intent tap = shadowOf(game.getApplication()).getNextStartedActivity();
		// The tap targets the game activity in this same package.
		assertEquals(new ComponentName(game, NotificationUnityPlugin.class), tap.getComponent());
		Robolectric.buildActivity(NotificationUnityPlugin.class, tap).setup();
		NotificationUnityPlugin._init();
		assertEquals(10, NotificationUnityPlugin._getCurrNum());
	}

	@Test
	public void anAlarmForAPackageWithNoLauncherActivityPostsNothing() throws Exception {
		// With the game activity removed, the package has no activity for the alarm to open, and
		// the test expects that firing the alarm posts nothing.
		shadowOf(game.getPackageManager()).removeActivity(new ComponentName(game, NotificationUnityPlugin.class));
		NotificationUnityPlugin._scheduleNotification(11, AT);
		fire(11);
		assertEquals(0, notifications.size());
	}
}
