package com.norratro.ticket;

final class ShortcutCheckRunnable implements Runnable {

	final TicketGameMenu menu;
	ShortcutCheckRunnable(TicketGameMenu m) {
		menu = m;
	}
	
	@Override
		public final void run() {
			menu.makeShortcut();
		}
}
