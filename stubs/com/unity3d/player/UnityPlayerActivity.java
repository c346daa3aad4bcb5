/*
 * Stand-in for Unity's player activity (the engine is the host program, not rebuilt here):
 * a plain Activity that makes itself the current activity.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unlike Unity's activity, this one creates and shows no player view.
		UnityPlayer.currentActivity = this;
	}
}
