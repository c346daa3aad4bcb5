/*
 * When run, shows a MessageDialog for a message resource id, with one click listener and no cancel
 * listener. DialogUtils.postDialog posts it to a Handler, so the dialog is built on that Handler's
 * thread.
 */
package com.norratro.utils.support;

import android.content.Context;
import android.content.DialogInterface;

final class DialogRunnable implements Runnable {

	final Context context;  
	final DialogInterface.OnClickListener listener;
	final DialogInterface.OnClickListener cancelListener; 
	final int messageId; 

	DialogRunnable(final Context context, 
					final int messageId, 
					final DialogInterface.OnClickListener listener) {
		
		this.context = context;
		this.messageId = messageId;
		this.listener = listener; 
		this.cancelListener = null; 
	}

	public final void run() {
		
		// Any exception while building or showing the dialog is logged and not rethrown, so it
		// does not escape run.
		try { 
			
			new MessageDialog(context, messageId, listener, cancelListener).show();
		}
		catch (Exception ex) { 
			
			Logger.logError("uninstall error:" + ex.toString());  
		}
	}
}
