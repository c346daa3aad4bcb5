/*
 * Progress dialog for the wait message; returning false from onSearchRequested stops the search
 * key from starting a search while it is shown.
 */
package com.norratro;

import android.app.ProgressDialog;
import android.content.Context;

final class WaitProgressDialog extends ProgressDialog 
{
    final ProgressMessageHandler handler;

    WaitProgressDialog(ProgressMessageHandler handler, Context context)
    {
        super(context);

    	this.handler = handler;
    }

    @Override
    public final boolean onSearchRequested() 
    {  
        return false;
    }
}
