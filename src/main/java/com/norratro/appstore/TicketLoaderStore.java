/*
 * Store configuration used with the ticket loader, reporting type 1. Its getTicketQuery ignores
 * the intent and yields at most one field: the saved session id if present, otherwise the saved
 * email. API URLs come from the ServerUrls singleton with versioned am paths. Sign-in links come
 * from ServiceSettings, although isSignInSupported reports false.
 */
package com.norratro.appstore;

import android.content.Context;
import android.content.Intent;
import com.norratro.config.ServerUrls;
import com.norratro.config.ServiceSettings;
import com.norratro.utils.net.TicketStore;

public final class TicketLoaderStore extends AbstractStore {
	// ------------------------------------------------------------------------
	// re-define the methods of the interface
	// ------------------------------------------------------------------------

	@Override public final int getStoreType() { return 1; }
    @Override public final String getExternalMarketUrl(Context context, String appId) { return ("https://play.google.com/store/apps/details?id=" + context.getPackageName()); }

	@Override
	public final String getTicketQuery(Intent intent, String baseDir) {
        // Returned unchanged, as an empty string, when neither value is stored.
        String ticket = "";

        TicketStore store = new TicketStore(baseDir);
        // The session id uses the buildSecret() key; the email below uses the fixed key string.
        String sessionId = store.readEncrypted("lsik", TicketStore.buildSecret(), true);

        // Read even when a session id exists, in which case it is discarded.
        String email = store.readEncrypted("email", "TICKET_KEY_HERE_", true);

        // セッションIDがある場合
        if (sessionId.length() > 0) {
            // A session id takes precedence, so the email is never appended alongside it.
            ticket = "sessionId=" + sessionId;
        }
        // セッションIDがない場合はメールアドレスを使う
        else if (email.length() > 0) {
            // Example: no session and email a@b gives email=a@b; with session s1 the result is
            // sessionId=s1 alone.
            ticket = "email=" + email;
        }

        return ticket;
    }

	/**
	 * Ignores both arguments and returns a fixed install page without query parameters.
	 */
	@Override public final String getInstallUrl(String packageName, String appId) { return "http://ap.playnet.example/st/am/install/"; }

    @Override public final boolean isMarketSupported() { return true; }
    @Override public final boolean isWebStore() { return false; }

    @Override
    public final String[] getOldApiUrls() {
        // Same getMarketUrl(2) base as getApiUrl, but with path version 1.0.0 instead of 1.0.1.
        return new String[] { (ServerUrls.getInstance().getMarketUrl(2) + "app/am/1.0.0/") };
    }

    @Override public final String getApiUrl() { return (ServerUrls.getInstance().getMarketUrl(2) + "app/am/1.0.1/"); }
	/**
	 * Points at the gateway page, whereas GooglePlayStore uses signIn.html.
	 */
	@Override public final String getSignInUrl() { return ServiceSettings.getInstance().getApiUrl() + "view/ticket/gateway.html"; }
	@Override public final String getAccountTopUrl() { return ServiceSettings.getInstance().getApiUrl() + "view/ticket/accountTop.html"; }

	@Override public final String getTicketLoaderName() { return "ticketloader"; }
	@Override public final String getGamecenterComponent() { return "com.norratro.gamecenteram com.norratro.gamecenteram.GGeeGamecenter"; }
	@Override public final String getTicketName() { return "ggee-ticket"; }
	/**
	 * Reports false even though getSignInUrl returns a URL.
	 */
	@Override public final boolean isSignInSupported() { return false; }

}
