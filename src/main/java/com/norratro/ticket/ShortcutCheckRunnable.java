/*
 * Delayed retry posted by TicketGameMenu.makeShortcut; it calls makeShortcut on the menu again.
 */
package com.norratro.ticket;

final class ShortcutCheckRunnable implements Runnable {

	final TicketGameMenu menu;
	ShortcutCheckRunnable(TicketGameMenu menu) {
		this.menu = menu;
	}
	
	@Override
		public final void run() {
			menu.makeShortcut();
		}
}
