/*
 * Click callback for the dialog that TicketGameMenu.onRestart posts; it keeps the menu so it can
 * reach the menu's host.
 */
package com.norratro.ticket;

import android.content.DialogInterface;

final class GameInitClickListener implements DialogInterface.OnClickListener {

	final TicketGameMenu menu;
	GameInitClickListener(TicketGameMenu menu) {
		this.menu = menu;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		TicketHost host = menu.host;
	}
}
