/*
 * Click callback for the delete-confirmation dialog posted by VIVIDRuntimeJsObj.ticket_deleteGame;
 * it reaches the host through the bridge's web view.
 */
package com.norratro.ticket;

import android.content.DialogInterface;

final class DeleteGameClickListener implements DialogInterface.OnClickListener {

	final VIVIDRuntimeJsObj jsObj;
	DeleteGameClickListener(VIVIDRuntimeJsObj jsObj) {
		this.jsObj = jsObj;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		TicketHost host = jsObj.webView.gameListener;
	}

}
