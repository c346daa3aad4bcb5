/*
 * Appends the next page of up to 5000 characters on each Next click and hides the button once
 * offset reaches the text length. For a text of 5000 characters or fewer, the first click adds
 * nothing and hides the button.
 */
package com.norratro.utils.support;

import android.view.View;

final class NextPageClickListener implements View.OnClickListener {
    
	final LicenseDialog dialog;
	
	NextPageClickListener(final LicenseDialog dialog) {
	    
	    this.dialog = dialog; 
	}
	
	public final void onClick(View v) {
	    
	    // データ継ぎたし
	    dialog.offset += dialog.appendChunk(dialog.text, dialog.offset, 5000); 
	    
	    // 最後の場合はしまう
	    if (dialog.offset >= dialog.text.length()) {
	        
	        dialog.nextButton.setVisibility(View.GONE); 
	    } 
	}
}
