/*
 * HostSet for the global variant. The general API host matches DefaultHosts. The market and
 * service APIs, store, jacket and support contact use g-prefixed appportal hosts.
 */
package com.norratro.appstore;

import com.norratro.config.HostSet;

public final class GlobalHosts implements HostSet {
    @Override public final String getApiHost() { return "ap.playnet.example"; }
    @Override public final String getMarketApiHost() { return "g-ap.appportal.example"; }
    @Override public final String getServiceApiHost() { return "g-ap.appportal.example"; }
    @Override public final String getStoreHost() { return "g-store.appportal.example"; }
    @Override public final String getJacketHost() { return "g-jacket.appportal.example"; }
    @Override public final String getSupportEmail() { return "support-am@appportal.example"; }
}
