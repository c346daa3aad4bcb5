/*
 * Stand-in for the CnAgent analytics collector (com.brivelor.cloud.cncollector, which can't be had here):
 * register only logs, nothing is collected or sent.
 */
package com.brivelor.cloud.cncollector;

import android.content.Context;
import android.util.Log;

public class CnAgent {
	public static void register(Context context) {
		Log.i("CnAgent", "register " + context.getPackageName());
	}
}
