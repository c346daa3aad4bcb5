/*
 * Closes the license dialog when its button is pressed, by cancelling the DialogInterface passed
 * in; the LicenseDialog reference is only stored.
 */
package com.norratro.utils.support;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {

	final LicenseDialog dialog;
	
	CancelClickListener(final LicenseDialog d) {
	    
	    this.dialog = d;  
	}
	
	public final void onClick(final DialogInterface dialogInterface, final int i) {
	    
	    dialogInterface.cancel();  
	}
}
