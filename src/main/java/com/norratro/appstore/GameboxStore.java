/*
 * BaseStore variant that reports store type 4 and replaces the external link, install link and API
 * URL. The final ticket, sign-in and old API methods keep BaseStore's logging fallbacks.
 */
package com.norratro.appstore;

import android.content.Context;
import com.norratro.config.ServerUrls;

public final class GameboxStore extends BaseStore {
    // ------------------------------------------------------------------------
    // re-define the methods of the interface
    // ------------------------------------------------------------------------

    @Override public final int getStoreType() { return 4; }
    @Override public final String getExternalMarketUrl(Context context, String appId) { return ("http://appportal.example/gamebox/app/" + appId + "/"); }
    @Override public final String getInstallUrl(String packageName, String appId) {
        // Ignores both arguments and returns one fixed install page.
        return "http://ap.playnet.example/st/install/?mkt=3";
    }
    /**
     * The base comes from the ServerUrls singleton's getMarketUrl(2), so the result follows that
     * singleton's current configuration.
     */
    @Override public final String getApiUrl() { return (ServerUrls.getInstance().getMarketUrl(2) + "app/1.0.0/api"); }
}
