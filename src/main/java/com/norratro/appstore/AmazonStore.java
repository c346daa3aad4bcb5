/*
 * Store variant built on GooglePlayStore. It keeps the parent's ticket query, ticket-type query,
 * API and sign-in behaviour. It replaces the store type, link prefix, install link, ticket names
 * and game-center component.
 */
package com.norratro.appstore;

import android.content.Context;

public final class AmazonStore extends GooglePlayStore {

    @Override public final int getStoreType() { return 3; }
    /**
     * Uses the running app's package name rather than appId, joined to the overridden HTTP prefix
     * from getMarketUrlPrefix.
     */
    @Override public final String getExternalMarketUrl(Context context, String appId) { return (getMarketUrlPrefix() + context.getPackageName()); }
    @Override public final String getInstallUrl(String packageName, String appId) {
        // Example: package com.x.y gives the prefix followed by com.x.y&showAll=1.
        return (getMarketUrlPrefix() + packageName + "&showAll=1");
    }
    @Override public final String getMarketUrlPrefix() { return "http://www.amazon.com/gp/mas/dl/android?p="; }
    @Override public final String getTicketLoaderName() { return "ga"; }
    /**
     * Package and fully qualified class name are separated by one space.
     */
    @Override public final String getGamecenterComponent() { return "com.norratro.gamecenteramazon com.norratro.gamecenteramazon.GGeeGamecenter"; }
    @Override public final String getTicketName() { return "ggee-ticket-ga"; }
}
