/*
 * Stand-in for the Unity engine's player (the host program, not rebuilt here).
 * It keeps the current activity and logs and keeps every message sent to the Unity scripts,
 * so that a run or a test can show what Unity would have received.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	public static Activity currentActivity;

	/** Every message sent, as "object.method(argument)", oldest first. */
	public static final List<String> messages = new ArrayList<String>();

	/**
	 * Unlike Unity, no script ever receives this message.
	 */
	public static void UnitySendMessage(String object, String method, String argument) {
		String message = object + "." + method + "(" + argument + ")";
		Log.i("Unity", message);
		synchronized (messages) {
			messages.add(message);
		}
	}
}
