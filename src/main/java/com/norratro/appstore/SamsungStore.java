/*
 * GooglePlayStore variant that reports itself as a web store without market support. It swaps the
 * link prefix, install page, ticket type and ticket names. It keeps the inherited ticket query,
 * API, old API and sign-in URLs.
 */
package com.norratro.appstore;

import android.content.Context;

public final class SamsungStore extends GooglePlayStore {

    @Override public final int getStoreType() { return 5; }
    @Override public final String getExternalMarketUrl(Context context, String appId) {
        return (getMarketUrlPrefix() + appId);
    }
    /**
     * Ignores both arguments; it is the prefix page without the id parameter.
     */
    @Override public final String getInstallUrl(String packageName, String appId) { return "http://appportal.example/gamehub/index.html"; }
    @Override public final String getMarketUrlPrefix() { return "http://appportal.example/gamehub/index.html?id="; }
    @Override public final boolean isMarketSupported() { return false; }
    @Override public final boolean isWebStore() { return true; }

    /**
     * Overrides the parent's ticket_type=am.
     */
    @Override public final String getTicketTypeQuery() { return "ticket_type=samsung"; }
    @Override public final String getTicketLoaderName() { return "gs"; }
    @Override public final String getGamecenterComponent() { return "com.norratro.gamecentergs com.norratro.gamecenteram.GGeeGamecenter"; }
    @Override public final String getTicketName() { return "ggee-ticket-gs"; }
}
