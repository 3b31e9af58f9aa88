/*
 * Starts Main under Robolectric and checks three things: the fragment's text is shown, the decor
 * view flags, and the options menu the window built. The expected flags add up to 0x1702, which
 * lacks the 0x4 that UnityPluginTest expects from hideNavigationBar.
 */
package com.tb.hidenavigationbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.facebook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Test
	public void opensWithTheFragmentShownItsFlagsAndItsMenu() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();

		// The support library wraps the fragment's own view in a frame of its own.
		ViewGroup shown = (ViewGroup) main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
		// Child 0 of that wrapping frame is the fragment's own TextView.
		TextView text = (TextView) shown.getChildAt(0);
		assertTrue(text.isShown());
		assertEquals("Hello world!", text.getText().toString());
		assertEquals(0x1000 | 0x400 | 0x200 | 0x100 | 0x2, main.getWindow().getDecorView().getSystemUiVisibility());

		// The action bar's options menu, as the window filled it through onCreateOptionsMenu.
		Object panel = ReflectionHelpers.callInstanceMethod(main.getWindow(), "getPanelState",
				ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
		// getPanelState and the panel's menu field are not public API, so both are reached through
		// reflection.
		Menu menu = ReflectionHelpers.getField(panel, "menu");
		assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
	}
}
