/*
 * Gives the ticket framework the app's title and version, and starts the wait-dialog sequence on
 * request. startDownload runs MessageDispatchTask on a new thread, which posts to messageHandler.
 * ProgressMessageHandler then shows and dismisses progressDialog and calls the listener stored by
 * addLoadListener.
 */
package com.norratro;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.norratro.ticket.AbstractTicketHost;
import com.norratro.ticket.TicketLoadListener;

/**
 * This class provides Callback information.
 */
public final class TicketHost extends AbstractTicketHost
{
    ProgressDialog progressDialog= null;
    /**
     * Built in the field initializer, so it is bound to the looper of the thread that constructs
     * this host.
     */
    Handler messageHandler       = new ProgressMessageHandler(this);


    TicketLoadListener ticketCallback;        //Here are Ticket completion call-back.
    Context context;
    public TicketHost(Context context)
    {
		this.context = context;
	}

	@Override
    public final void startDownload() 
	{
        new Thread(new MessageDispatchTask(this)).start();
    }

    @Override
    public final void addLoadListener(TicketLoadListener listener) 
    {
          this.ticketCallback = listener;
    }

    @Override
    public final String getTitle() 
    {
		return GgeeSdk.getInstance().getApplicationName();
	}

    @Override
    public final String getVersion() 
    {
        String version = "";

        try
        {
            // Returns the package versionCode as text, or an empty string if the lookup throws.
            version = Integer.toString(context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionCode);
        }
        catch(Exception e)
        {
        }

        return version;
    }
}
