/*
 * Schedules and cancels alarms that later broadcast to NotificationReceiver, which builds the
 * notification. init must run first: it picks the Unity activity when there is one, else this
 * activity, and that activity supplies the package name, AlarmManager, NotificationManager and
 * every PendingIntent. Each create or clear method builds the same kind of broadcast PendingIntent
 * through createIntent with request code num + 4000, so an alarm for a number can be replaced or
 * cancelled by building that intent again. init also copies the launch intent's alarm_id, default
 * 999, into NotificationUnityPlugin.currNum.
 */
package com.tb.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.R;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class NotificationScheduler extends Activity {

	/**
	 * Added to each number to form the request code, e.g. number 2 gives 4002.
	 */
	private final int BASE_ID = 4000;
	
	private AlarmManager am;
	private NotificationManager nm;
	/**
	 * Context for every system service and PendingIntent; null until init runs.
	 */
	private Activity mainActivity;
	
	private String packageToLaunch;
	/**
	 * Text used by createStandardIntent for the overloads that take no strings.
	 */
	private String defaultStatus = "status";
	private String defaultTitle = "title";
	private String defaultContent = "content";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		init();
		// Schedules number 0 with the default strings, due at the current time.
		createNotification(0, Calendar.getInstance().getTimeInMillis());
	}

	public void init() {
		//determine the appropriate activity
		try
		{
			if (UnityPlayer.currentActivity != null)
			{
			    mainActivity = UnityPlayer.currentActivity;
			}
			else
			{
			    mainActivity = this;
			}
		}
		catch(Exception e)
		{
			// If reading the Unity field fails in any way, this activity is used instead.
			mainActivity = this;
		}
		
		//get the packageName (which we will send to the notification receiver)
		packageToLaunch = mainActivity.getApplicationContext().getPackageName();
		
		//establish the alarm manager
		am = (AlarmManager)mainActivity.getSystemService(Context.ALARM_SERVICE);
		nm = (NotificationManager)mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent intent = mainActivity.getIntent();
		int alarm_id = 999;
		if (intent != null) {
			System.out.println("Intent is NOT null");
		}
		else {
			System.out.println("Intent is null");
		}

		if (intent.hasExtra("alarm_id")) {
			System.out.println("alarm_id is here");
		}
		else {
			System.out.println("alarm_id is NOT here");
		}

		// NotificationReceiver puts this extra on the launch intent, so it is set when the app is
		// opened from one of its notifications.
		if (intent != null && intent.hasExtra("alarm_id")) {
			alarm_id = intent.getIntExtra("alarm_id", 999);
		}
		NotificationUnityPlugin.currNum = alarm_id;
		System.out.println("alarm_id = " + alarm_id);
	}
	
	public void setDefaultStrings(String status, String title, String content) {
		defaultStatus = status;
		defaultTitle = title;
		defaultContent = content;
	}
	
	/**
	 * Cancels only the pending alarm; a notification already shown stays. Rebuilding with default
	 * strings still matches, because intent matching ignores extras.
	 */
	public void clear(int notificationNum) {
		PendingIntent currIntent = createStandardIntent(notificationNum);
		am.cancel(currIntent);
	}
	
	public void clearAll(boolean clearExistingNotifications) {
		// A count of 3 cancels numbers 0, 1 and 2.
		clearAll(3, clearExistingNotifications);
	}
	
	public void clearAll(int notificationCount, boolean clearExistingNotifications) {
		if (clearExistingNotifications) {
			nm.cancelAll();
		}
		// Numbers outside 0 to notificationCount-1, including hashed string ids, are left
		// scheduled.
		for (int i = 0; i < notificationCount; i++)
		{
			PendingIntent currIntent = createStandardIntent(i);
			am.cancel(currIntent);
		}
	}
	
	public void createRepeatingNotification(int num, long millisToFire, long millisToRepeat) {
		PendingIntent receiver = createStandardIntent(num);
		// RTC_WAKEUP takes wall-clock milliseconds since the epoch and wakes the device to
		// deliver.
		am.setRepeating(AlarmManager.RTC_WAKEUP, millisToFire, millisToRepeat, receiver);
	}
	
	public void createRepeatingNotification(int num, long millisToFire, long millisToRepeat,
			String status, String title, String content) {
		PendingIntent receiver = createIntent(num, title, status, content);
		am.setRepeating(AlarmManager.RTC_WAKEUP, millisToFire, millisToRepeat, receiver);
	}
	
	public void createNotification(int num, long millisToFire) {
		PendingIntent receiver = createStandardIntent(num);
		am.set(AlarmManager.RTC_WAKEUP, millisToFire, receiver);
	}
	
	public void createNotification(int num, long millisToFire, 
			String status, String title, String content) {
		PendingIntent receiver = createIntent(num, title, status, content);
		am.set(AlarmManager.RTC_WAKEUP, millisToFire, receiver);
	}

	public void createNotification(String id, long millisToFire,
								   String status, String title, String content) {
		PendingIntent receiver = createIntent(id, title, status, content);
		am.set(AlarmManager.RTC_WAKEUP, millisToFire, receiver);
	}

	public void createNotification(int num, String idString, long millisToFire, long millisToRepeat,
			String status, String title, String content, boolean vibrate, String customSoundId) {
		PendingIntent receiver = createIntent(num, title, status, content,
				idString,
				vibrate, customSoundId);
		// A zero or negative interval gives a one-shot alarm.
		if (millisToRepeat > 0) {
			am.setRepeating(AlarmManager.RTC_WAKEUP, millisToFire, millisToRepeat, receiver);
		}
		else {
			am.set(AlarmManager.RTC_WAKEUP, millisToFire, receiver);
		}
	}
	
	PendingIntent createIntent(int num, String title, String status, String content) {
		return createIntent(num, title, status, content, null, false, null);
	}
	
	PendingIntent createIntent(int num, String title, String status, String content,
			String idStr, boolean vibrate, String customSound) {
		Intent notificationReceiverIntent = new Intent(mainActivity, NotificationReceiver.class);

		notificationReceiverIntent.putExtra("alarm_status", status);
		notificationReceiverIntent.putExtra("alarm_title", title);
		notificationReceiverIntent.putExtra("alarm_content", content);
		notificationReceiverIntent.putExtra("alarm_launch", packageToLaunch);
		notificationReceiverIntent.putExtra("alarm_id", num);
		// When these extras are left out, the receiver reads null and uses ic_notif and the
		// default sound.
		if (idStr != null && idStr != "") {
			notificationReceiverIntent.putExtra("alaram_id_str", idStr);
		}

		notificationReceiverIntent.putExtra("alarm_vibrate", vibrate);
		if (customSound != null && customSound != "") {
			notificationReceiverIntent.putExtra("alarm_custom_sound", customSound);
		}

		// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same code,
		// so rescheduling a number carries the new text.
		return PendingIntent.getBroadcast(mainActivity, num + BASE_ID, 
				notificationReceiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	PendingIntent createIntent(String id, String title, String status, String content) {
		// hashCode can be negative or shared by two ids; ids with equal hashes get one request
		// code, so the later alarm replaces the earlier. The id also travels as the id string, so
		// its first pipe-separated part selects the small icon.
		int numHashCode = id.hashCode();

		return createIntent(numHashCode, title, status, content,
				id,
				false, null);
	}
	
	PendingIntent createStandardIntent(int num) {
		// Uses the strings last given to setDefaultStrings, else "status", "title" and "content".
		return createIntent(num, defaultTitle, defaultStatus, defaultContent);
	}
}
