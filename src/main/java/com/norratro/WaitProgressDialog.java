package com.norratro;

import android.app.ProgressDialog;
import android.content.Context;

final class WaitProgressDialog extends ProgressDialog 
{
    final ProgressMessageHandler handler;

    WaitProgressDialog(ProgressMessageHandler dialogFactory, Context context)
    {
        super(context);

    	handler = dialogFactory;
    }

    @Override
    public final boolean onSearchRequested() 
    {  
        // Returning false blocks the search key while the dialog is open.
        return false;
    }
}
