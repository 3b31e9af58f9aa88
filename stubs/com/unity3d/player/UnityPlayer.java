// Stand-in for Unity's player, which a game's Unity supplies: only what the plug-ins use.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	public static Activity currentActivity;
}
