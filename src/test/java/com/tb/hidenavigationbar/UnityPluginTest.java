/*
 * Checks hideNavigationBar on a game activity. From KitKat on, it must set 0x1706 on the decor
 * view. With SDK_INT forced down to JELLY_BEAN_MR2, the same call must leave the flags at 0.
 */
package com.tb.hidenavigationbar;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Build;

import com.tb.notification.NotificationUnityPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UnityPluginTest {

	@Test
	public void hideNavigationBarSetsStickyImmersiveFlagsOnUnitysActivityFromKitKatOn() {
		Activity game = Robolectric.buildActivity(NotificationUnityPlugin.class).setup().get();

		UnityPlugin.hideNavigationBar();
		assertEquals(0x1000 | 0x400 | 0x200 | 0x100 | 0x4 | 0x2, game.getWindow().getDecorView().getSystemUiVisibility());

		// The flags are reset first so that a 0 below shows the call wrote nothing, not that
		// earlier flags were cleared.
		game.getWindow().getDecorView().setSystemUiVisibility(0);
		// SDK_INT is a static final field, so only reflection can lower it for the second call.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN_MR2);
		UnityPlugin.hideNavigationBar();
		assertEquals(0, game.getWindow().getDecorView().getSystemUiVisibility());
	}
}
