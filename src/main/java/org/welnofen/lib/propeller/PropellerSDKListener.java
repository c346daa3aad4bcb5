package org.welnofen.lib.propeller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The game's handler of SDK events. The three completion events must be handled; a social action
 * is refused (false) unless the game overrides it, and the lifecycle events of the SDK screen do
 * nothing unless overridden.
 */
public abstract class PropellerSDKListener {
	/**
	 * Called when the player leaves the SDK screen without a match. Every game must implement it.
	 */
	public abstract void sdkCompletedWithExit();

	/**
	 * Receives the data of the completed match as a Bundle.
	 */
	public abstract void sdkCompletedWithMatch(Bundle match);

	public abstract void sdkFailed(String message, Bundle result);

	/**
	 * The default false refuses the login. A game that performs it overrides this and returns
	 * true.
	 */
	public boolean sdkSocialLogin(Context context, boolean refresh) {
		return false;
	}

	public boolean sdkSocialInvite(Context context, String subject, String longMessage, String shortMessage, String attachment) {
		return false;
	}

	public boolean sdkSocialShare(Context context, String subject, String longMessage, String shortMessage, String attachment) {
		return false;
	}

	/**
	 * Each lifecycle hook is named after the activity callback it follows and does nothing by
	 * default.
	 */
	public void sdkOnCreate(Context context, Bundle savedInstanceState) {}

	public void sdkOnRestart(Context context) {}

	public void sdkOnStart(Context context) {}

	public void sdkOnRestoreInstanceState(Context context, Bundle savedInstanceState) {}

	public void sdkOnActivityResult(Context context, int requestCode, int resultCode, Intent data) {}

	public void sdkOnResume(Context context) {}

	public void sdkOnPause(Context context) {}

	public void sdkOnSaveInstanceState(Context context, Bundle outState) {}

	public void sdkOnStop(Context context) {}

	public void sdkOnDestroy(Context context) {}
}
