/*
 * Page event listener that TicketLoaderWebView creates for itself, holding that view.
 */
package com.norratro.ticket;

final class TicketPageListener implements TicketEventListener {

	final TicketLoaderWebView webView;
	
	TicketPageListener(TicketLoaderWebView view) {
		webView = view;
	}
}
