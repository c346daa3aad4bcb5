/*
 * Default HostSet. The API, market API and service API all resolve to the same ap host, with
 * separate store and jacket hosts and a support address. The regional and sandbox host sets follow
 * the same shape.
 */
package com.norratro.appstore;

import com.norratro.config.HostSet;

public final class DefaultHosts implements HostSet {
    @Override public final String getApiHost() { return "ap.playnet.example"; }
    @Override public final String getMarketApiHost() { return "ap.playnet.example"; }
    @Override public final String getServiceApiHost() { return "ap.playnet.example"; }
    @Override public final String getStoreHost() { return "store.playnet.example"; }
    @Override public final String getJacketHost() { return "jacket.appportal.example"; }
    @Override public final String getSupportEmail() { return "support@playnet.example"; }
}
