/*
 * Posted to the menu's handler by MenuLoadListener, it refreshes the menu's version display with
 * the host's current version on that handler's thread.
 */
package com.norratro.ticket;

final class GameLoadRunnable implements Runnable {

	final MenuLoadListener listener;
	
	GameLoadRunnable(MenuLoadListener menuLoadListener) {
		listener = menuLoadListener;
	}
		
	@Override
	public final void run() {
		listener.menu.setVersion(listener.menu.activity, listener.menu.host.getVersion());
	}
}
