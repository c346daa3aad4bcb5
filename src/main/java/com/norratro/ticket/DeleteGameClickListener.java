package com.norratro.ticket;

import android.content.DialogInterface;

final class DeleteGameClickListener implements DialogInterface.OnClickListener {

	final VIVIDRuntimeJsObj jsObj;
	DeleteGameClickListener(VIVIDRuntimeJsObj obj) {
		jsObj = obj;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		TicketHost host = jsObj.webView.gameListener;
	}

}
