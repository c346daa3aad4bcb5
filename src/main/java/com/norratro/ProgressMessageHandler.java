/*
 * Handles the messages from MessageDispatchTask on the thread that created TicketHost, working on
 * TicketHost's progressDialog field. Each message first dismisses and clears any open dialog.
 * Message 1 then opens a spinner with the wait text that cannot be cancelled, and message 50 calls
 * the load listener. As a result, message 50, posted 500 ms later, closes the dialog from message
 * 1 before onLoadUrl runs.
 */
package com.norratro;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.norratro.utils.common.Logger;

final class ProgressMessageHandler extends Handler
{
    final TicketHost host;

    ProgressMessageHandler(TicketHost host) 
    {
        this.host = host;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        Logger.debug("handleMessage what:" + msg.what);
        try 
        {
            // Errors from dismiss are swallowed, so the switch below still runs.
            if (host.progressDialog != null) 
            {
                host.progressDialog.dismiss();
                host.progressDialog = null;
            }
        }
        catch (Exception e)
        {
        }

        try 
        {
        	switch (msg.what) 
        	{
                case 1:
                    host.progressDialog = new WaitProgressDialog(this,
                            host.context);
                    host.progressDialog
                            .setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    host.progressDialog
                            .setMessage(host.context
                                    .getString(R.string.ggee_ticket_wait_message));
                    host.progressDialog.setCancelable(false);
                    host.progressDialog.show();
                    break;
                case 50:
                    // ticketCallback is set through addLoadListener; if none was set, the null
                    // call is caught and logged.
                    host.ticketCallback.onLoadUrl();
                    break;
            }
        }
        catch (Exception e)
        {
            Logger.error("handler error e:" + e.toString());
            return;
        }
    }
}
