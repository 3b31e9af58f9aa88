/*
 * Gives Unity code a static call that changes the system UI of whichever activity
 * UnityPlayer.currentActivity holds at that moment.
 */
package com.tb.hidenavigationbar;

import android.os.Build;
import android.view.View;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class UnityPlugin extends UnityPlayerActivity {

	// Hides the navigation bar and status bar in sticky immersive mode
	public static void hideNavigationBar()
	{
		// Below KitKat the call does nothing, since sticky immersive mode starts at that API
		// level.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			// Posted to the UI thread because view state may only be changed there.
			UnityPlayer.currentActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					UnityPlayer.currentActivity.getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					);
				}
			});
		}
	}
}
