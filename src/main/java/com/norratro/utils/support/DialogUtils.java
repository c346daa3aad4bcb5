/*
 * Builds alert dialogs that swallow the search key. One is a blocking message whose OK button
 * finishes the activity. The other is a deferred dialog posted to a Handler through
 * DialogRunnable.
 */
package com.norratro.utils.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.norratro.R;

public final class DialogUtils {

	public static void showMessage(
		final Activity activity,
		final Context context, 
		final String message) {
		
	    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    
	    blockSearchKey(builder); 
	    
	    builder.setMessage(message);
	    builder.setPositiveButton(
	        context.getString(R.string.ggee_MainFinish_OKButton), 
	        new ExitClickListener(activity));
	    
	    final AlertDialog finishDialog = builder.create();
	    // With cancelling turned off, the back key and outside taps cannot dismiss the dialog, so
	    // only OK closes it and ends the activity.
	    finishDialog.setCancelable(false); 
	    
	    finishDialog.show();
	}

	public static void blockSearchKey(final AlertDialog.Builder builder) {
		
		builder.setOnKeyListener(new SearchKeyFilter());
	}
	
	public static void postDialog(final Handler handler, 
								  final Context context, 
								  final int messageLayout, 
								  final DialogInterface.OnClickListener buttonListener) {
		
		// messageLayout is passed on as the message id of the dialog.
		handler.post(new DialogRunnable(context, messageLayout, buttonListener));
	}
}
