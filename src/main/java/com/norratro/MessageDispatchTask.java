/*
 * Runs on a new thread started by TicketHost.startDownload. It posts message 1 at once to show the
 * wait dialog, then message 50 after 500 ms to call the load listener; ProgressMessageHandler
 * handles both.
 */
package com.norratro;

import com.norratro.utils.common.Logger;

final class MessageDispatchTask implements Runnable 
{
    final TicketHost host;
    
    MessageDispatchTask(TicketHost host)
    {
    	this.host = host;
    }
    
    @Override
    public final void run()
    {
        try 
        {
        	host.messageHandler.sendMessage(host.messageHandler.obtainMessage(1, null));
        	// notify the load listener shortly after the progress dialog is shown
        	host.messageHandler.sendMessageDelayed(host.messageHandler.obtainMessage(50, null), 500);
        }
        catch (Exception e)
        {
            Logger.error("install error e:" + e.toString());
            return;
        }
    }
}
