/*
 * Runnable that calls showMenu on the web view held by the given WebLoadListener.
 */
package com.norratro.ticket;

final class MenuReloadRunnable implements Runnable {
	
	final WebLoadListener listener;
	MenuReloadRunnable(WebLoadListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void run() {
		listener.webView.showMenu();
	}
}
