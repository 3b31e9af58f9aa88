/*
 * Static bridge that Unity calls: _init captures the current Unity activity and creates one
 * NotificationScheduler on its UI thread, and every other call forwards its arguments to that
 * scheduler on the same thread. _init must come first, since the other calls dereference
 * unityActivity and schedulerInstance. Calls made off the UI thread are posted and run in the
 * order posted, so a call right after _init finds the scheduler already built. _getCurrNum alone
 * reads state directly.
 */
package com.tb.notification;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class NotificationUnityPlugin extends UnityPlayerActivity {
	
	final static String version = "1.3";

	/**
	 * Both set by _init and null before it.
	 */
	static Activity unityActivity;
	static NotificationScheduler schedulerInstance;

	/**
	 * Id of the alarm that last fired or opened the app, written by NotificationReceiver and
	 * NotificationScheduler.init; 999 when none.
	 */
	public static int currNum = 999;

	public static void _init() {
		
		unityActivity = UnityPlayer.currentActivity;
		unityActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Created with new rather than started as an activity, so its onCreate never runs
				// and no test alarm is set; init makes it use the Unity activity.
				schedulerInstance = new NotificationScheduler();
				schedulerInstance.init();
			}
		});
	}

	/**
	 * Reads the stored value directly, without waiting for the UI thread.
	 */
	public static int _getCurrNum() {
		return NotificationUnityPlugin.currNum;
	}
	
	//status bar text, title, and content strings
	public static void _setDefaultStrings(final String status, final String title, final String content) {
		unityActivity.runOnUiThread(new Runnable() {
			public void run() {
				schedulerInstance.setDefaultStrings(status, title, content);
			}
		});
	}
	
	//number of milliseconds from the epoch until the first alarm will fire
	//number of milliseconds between consecutive alarms
	public static void _scheduleRepeatingNotification(final int num, final long millisToFire, final long millisToRepeat) {
		unityActivity.runOnUiThread(new Runnable() {
			public void run() {
				schedulerInstance.createRepeatingNotification(num, millisToFire, millisToRepeat);
			}
		});
	}
	
	public static void _scheduleRepeatingNotification(final int num, final long millisToFire, final long millisToRepeat, 
			final String status, final String title, final String content) {
		unityActivity.runOnUiThread(new Runnable() {
			public void run() {
				schedulerInstance.createRepeatingNotification(num, millisToFire, millisToRepeat, status, title, content);
			}
		});
	}
	
	public static void _scheduleNotification(final int num, final long millisToFire) {
		unityActivity.runOnUiThread(new Runnable() {
			public void run() {
				schedulerInstance.createNotification(num, millisToFire);
			}
		});
	}
	
	public static void _scheduleNotification(final int num, final long millisToFire, 
			final String status, final String title, final String content) {
		unityActivity.runOnUiThread(new Runnable() {
			public void run() {
				schedulerInstance.createNotification(num, millisToFire, status, title, content);
			}
		});
	}

	
	/**
	 * The scheduler hashes the string id to an alarm number.
	 */
	public static void _scheduleNotification(final String id, final long millisToFire,
											 final String status, final String title, final String content) {
		unityActivity.runOnUiThread(new Runnable() {
			public void run() {
				schedulerInstance.createNotification(id, millisToFire, status, title, content);
			}
		});
	}



	/**
	 * A millisToRepeat of 0 or less schedules a single alarm.
	 */
	public static void _scheduleNotification(final int num, final String idString, final long millisToFire,
			final long millisToRepeat, final String status,
			final String title, final String content, final boolean vibrate, final String customSoundId) {
		unityActivity.runOnUiThread(new Runnable() {
			public void run() {
				schedulerInstance.createNotification(num, idString, millisToFire, millisToRepeat, status, title, content, vibrate, customSoundId);
			}
		});
	}

	/**
	 * Cancels the pending alarm for this number but leaves a shown notification.
	 */
	public static void _clear(final int notificationNum) {
		unityActivity.runOnUiThread(new Runnable() {
			public void run() {
				schedulerInstance.clear(notificationNum);
			}
		});
	}
	
	/**
	 * Cancels numbers 0 to notificationCount-1 and, when asked, removes every shown notification.
	 */
	public static void _clearAll(final int notificationCount, final boolean clearExistingNotifications) {
		unityActivity.runOnUiThread(new Runnable() {
			public void run() {
				schedulerInstance.clearAll(notificationCount, clearExistingNotifications);
			}
		});
	}
	
	/**
	 * Same as above with a count of 3.
	 */
	public static void _clearAll(final boolean clearExistingNotifications) {
		unityActivity.runOnUiThread(new Runnable() {
			public void run() {
				schedulerInstance.clearAll(clearExistingNotifications);
			}
		});
	}
}
