/*
 * Wraps one loadUrlWithData call for the given view and URL so it can be posted as a Runnable.
 */
package com.norratro.ticket;

final class LoadUrlTask implements Runnable
{
	final TicketLoaderWebView webView;
	final String url;
	LoadUrlTask( TicketLoaderWebView view, String url )
	{
		webView = view;
		this.url = url;
	}

	@Override
	public final void run(){
		webView.loadUrlWithData( url );
	}
}
