/*
 * State listener that TicketLoaderWebView creates for itself, holding that web view.
 */
package com.norratro.ticket;

final class TicketDialogListener implements TicketStateListener {

	final TicketLoaderWebView webView;
	TicketDialogListener(TicketLoaderWebView view) {
		webView = view;
	}
}
