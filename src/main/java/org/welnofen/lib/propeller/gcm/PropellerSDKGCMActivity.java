package org.welnofen.lib.propeller.gcm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by tapping the SDK's push notification: starts the game activity that set up push
 * handling, with the notification's extras, and closes.
 */
public class PropellerSDKGCMActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Class<?> launchClass = PropellerSDKGCMIntentService.getLaunchClass(this);
		// Without a known launch class, the activity only closes.
		if (launchClass != null) {
			// putExtras(Intent) copies all of the notification intent's extras.
			startActivity(new Intent(this, launchClass).putExtras(getIntent()));
		}
		// finish runs in both cases, so this activity never stays on the back stack.
		finish();
	}
}
