/*
 * Ends the given activity when a dialog button is clicked. Because intent is fixed to null and
 * finishOnClick to true, each click skips the start step and just calls finish.
 */
package com.norratro.utils.support;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class ExitClickListener implements android.content.DialogInterface.OnClickListener {

	final Activity activity;
	final Intent intent = null; 
	final boolean finishOnClick = true;  
	
	ExitClickListener(final Activity activity) {
		
	    this.activity = activity;
	}

	public final void onClick(final DialogInterface dialogInterface, final int i) {
		
		if (intent != null) { 
			
			try {
				
				activity.startActivity(intent);
			}
			catch (Exception e) {
			}
		} 
		
		if (finishOnClick) {
			
			activity.finish();
		} 
	}
}
