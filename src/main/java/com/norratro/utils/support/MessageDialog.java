/*
 * Builds a yes/no alert for a message resource, with separate listeners for yes and no, and shows
 * it only when show is called.
 */
package com.norratro.utils.support;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.norratro.R;

final class MessageDialog {

	private final AlertDialog.Builder builder;
	
	MessageDialog(final Context context, 
				  final int messageId, 
				  final DialogInterface.OnClickListener listener, 
				  final DialogInterface.OnClickListener cancelListener) {
		
		builder = new AlertDialog.Builder(context);
		
		DialogUtils.blockSearchKey(builder); 
		
		builder.setMessage(messageId);
		builder.setPositiveButton(context.getString(R.string.ggee_Main_Yes), listener);
		builder.setNegativeButton(context.getString(R.string.ggee_Main_No), cancelListener);
	}
	
	final void show() {
		
		// Each call builds and shows a new dialog from the same builder.
		builder.show();
	}
}
