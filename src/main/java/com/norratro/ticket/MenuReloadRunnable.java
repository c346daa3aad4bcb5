package com.norratro.ticket;

final class MenuReloadRunnable implements Runnable {
	
	final WebLoadListener listener;
	MenuReloadRunnable(WebLoadListener list) {
		listener = list;
	}
	
	@Override
	public final void run() {
		listener.webView.showMenu();
	}
}
