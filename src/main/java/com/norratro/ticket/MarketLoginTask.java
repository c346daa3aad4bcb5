package com.norratro.ticket;

import android.content.Intent;

import com.norratro.utils.common.Logger;

final class MarketLoginTask implements Runnable
{
	final LoginTask loginTask;
	MarketLoginTask( LoginTask loginTask )
	{
		this.loginTask = loginTask;
	}

	@Override
	public final void run()
	{
		// Sets sign-in arguments on the activity's launch intent, then launches with them.
		Intent intent = loginTask.launcher.launchIntent;
		try{
			Logger.info("launchDirectMarketLogin:");
			// Any failure setting the extra is ignored so that the runtime still starts.
			intent.putExtra( "arguments", new String[]{ "", "signin" } );
		}catch( Exception e ){}
		loginTask.launcher.activity.startActivity( intent );
	}
}
