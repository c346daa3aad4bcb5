/*
 * Implements the market and runtime launches of TicketGameLauncher with Android intents, and
 * leaves launchTicket and launchGame to subclasses. launchRuntime sends a view intent to a URL
 * built from the configured ticket scheme and the application id. If starting that intent throws,
 * for instance when no activity handles the scheme, it falls back to launchMarket, which opens the
 * market URL for the same id.
 */
package com.norratro.ticket;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norratro.config.ServiceSettings;
import com.norratro.utils.support.AssetPaths;
import com.norratro.utils.common.Logger;

public abstract class BaseGameLauncher implements TicketGameLauncher {

	private Context context;

	protected BaseGameLauncher(Context c) {
    	context = c;
    }

    @Override
    public final void launchMarket(String applicationId) {
    	try {
			Logger.info("launchDirectMarket:" + applicationId);
			// The market URL is the configured prefix, then the package prefix for this context,
			// then the id; any failure is logged and not rethrown.
			String url = ServiceSettings.getInstance().getMarketUrlPrefix() + AssetPaths.getPackagePrefix(context) + applicationId;
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(intent);
    	}
    	catch (Exception e) {
			Logger.error("launchDirectMarket error:" + e);
    	}
    }

    @Override
    public final void launchRuntime(String applicationId, String[] arguments) {
    	try {
			Logger.info("launchDirectRuntime:" + applicationId);
	
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(ServiceSettings.getInstance().getTicketName() + "://launch/" + applicationId + "/"));
			// The playtype extra added below uses the same key that TicketGameMenu.init checks to
			// skip its menu and start the game directly.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			intent.putExtra("playtype", "direct");
			// Arguments are attached only when given, so a null array leaves out the arguments
			// extra entirely.
			if (arguments != null) {
				intent.putExtra("arguments", arguments);
			}
			context.startActivity(intent);
    	}
    	catch (Exception e) {
        	launchMarket(applicationId);
    	}
    }
}
