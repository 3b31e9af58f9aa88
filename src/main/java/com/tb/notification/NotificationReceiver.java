/*
 * Turns an alarm broadcast into a visible notification. The extras written by
 * NotificationScheduler.createIntent are read back, and the app's launch intent is wrapped so that
 * a tap reopens the app carrying the alarm id. Every notification already shown is cancelled, then
 * the new one is posted under alarm_id + 4000. The received id is also stored in
 * NotificationUnityPlugin.currNum for Unity to read. Any exception, such as missing extras or no
 * launch intent, is only logged, and no notification is shown.
 */
package com.tb.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class NotificationReceiver extends BroadcastReceiver 
{
	private static final String TAG = "NotificationReceiver";
	/**
	 * Offset added to the alarm id for both the notification id and the content PendingIntent
	 * request code, e.g. alarm 2 gives 4002.
	 */
	private static final int BASE_ID = 4000;
	
	NotificationManager nm;
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		try 
		{
			Bundle bundle = intent.getExtras();
			//extract data from bundle
			String alarm_status = bundle.getString("alarm_status");
			String alarm_title = bundle.getString("alarm_title");
			String alarm_content = bundle.getString("alarm_content");
			String alarm_launch = bundle.getString("alarm_launch");
			// getInt yields 0 when the extra is absent.
			int alarm_id = bundle.getInt("alarm_id");
			// This key must stay identical to the one NotificationScheduler writes, or the id
			// string never arrives.
			String alarm_id_str = bundle.getString("alaram_id_str");
			String[] arr = null;
			if (alarm_id_str != null && alarm_id_str != "") {
				// Splits on a literal pipe; the first part, when present, names a drawable for the
				// small icon, e.g. "gem|x" gives ["gem", "x"].
				arr = alarm_id_str.split("\\|");
			}

			NotificationUnityPlugin.currNum = alarm_id;
			boolean alarm_vibrate = bundle.getBoolean("alarm_vibrate");
			String alarm_custom_sound = bundle.getString("alarm_custom_sound");
			
			//set up basic notification manager stuff
			nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			//cancel all previously shown notifications
			nm.cancelAll();

			// Returns null when the package has no launcher activity; the next line then throws
			// and the catch logs it.
			Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(alarm_launch);
			launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			launchIntent.putExtra("alarm_id", alarm_id);

			System.out.println("onReceive, alarm_id: " + alarm_id + ", idStr: " + alarm_id_str);
			
			//basic required items for the notification
			String smallIcon = "ic_notif";
			if (arr != null && arr.length > 0 && arr[0] != null && arr[0] != "") {
				// Falls back to ic_notif when no drawable of that name exists.
				if (checkIfResourceExists(context, arr[0])) {
					smallIcon = arr[0];
				}
			}

			// With flags 0, an existing PendingIntent with the same code and intent is reused and
			// keeps its old extras.
			PendingIntent contentIntent = PendingIntent.getActivity(context, alarm_id + BASE_ID, launchIntent, 0);
	        Resources res = context.getResources();
	        // If ic_notif_large is missing, the identifier is 0 and decodeResource returns null,
	        // so no large icon is shown.
	        Bitmap largeIcon = BitmapFactory.decodeResource(res, res.getIdentifier("ic_notif_large", "drawable", alarm_launch));
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder
				.setAutoCancel(true)
				.setTicker(alarm_status)
				.setContentTitle(alarm_title)
				.setContentText(alarm_content)
				.setContentIntent(contentIntent)
				.setSmallIcon(res.getIdentifier(smallIcon, "drawable", alarm_launch))
				.setLargeIcon(largeIcon);

			// Vibration.
			if (alarm_vibrate) {
				// Pattern is wait 500 ms, vibrate 200, pause 200, vibrate 500.
				builder.setVibrate(new long[] {500, 200, 200, 500} );
			}

			// Sound.
			if (alarm_custom_sound != null && !alarm_custom_sound.isEmpty()) {
				// Points at a res/raw file by name in this app's own package.
				Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + "/raw/" + alarm_custom_sound);
				builder.setSound(uri, AudioManager.STREAM_NOTIFICATION);
			}
			else {
				// Without a custom sound the system default notification sound plays.
				builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
			}

			Notification notification = builder.build();
	        
			//send the notification
			nm.notify(alarm_id + BASE_ID, notification);
			
		} 
		catch (Exception e) 
		{
			// Nothing is rethrown, so the broadcast completes without a notification.
			Log.e("NotificationReceiver Error: ", "Try-Catch: " + e.getMessage());
		}
	}

	/**
	 * getIdentifier returns 0 when no drawable has that name in this app's package, and that is
	 * the only test made.
	 */
	boolean checkIfResourceExists(final Context context, final String resourceName) {
		// Get the drawable resource id by name
		final int resourceId = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
		boolean exists = (resourceId != 0);
		System.out.println("checkIfResourceExists, resourceName: " + resourceName + ", exists?: " + exists + ", checkExistence: " + resourceId);

		return exists;
	}
}
