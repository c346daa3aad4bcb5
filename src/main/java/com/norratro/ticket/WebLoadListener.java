/*
 * On a load-URL event, posts MenuReloadRunnable to the web view's handler so the reload runs
 * there; a failure while posting is logged instead of thrown.
 */
package com.norratro.ticket;

import com.norratro.utils.common.Logger;

final class WebLoadListener implements TicketLoadListener
{
	final TicketLoaderWebView webView;

	WebLoadListener( TicketLoaderWebView webView )
	{
		this.webView  = webView;
	}

	@Override
	public final void onLoadUrl()
	{
		try{
			Logger.info("GameDataListener.OnloadUrlListener type:"+1);
			webView.handler.post( new MenuReloadRunnable(this) );
		}catch(Exception e){
			Logger.error("load error type:"+1+" e:"+e.toString());
		}
	}
}
