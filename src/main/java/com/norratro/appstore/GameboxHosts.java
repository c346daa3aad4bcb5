/*
 * HostSet for the gamebox variant. The general API host matches DefaultHosts. The market and
 * service APIs, store, jacket and support contact use k-prefixed appportal hosts.
 */
package com.norratro.appstore;

import com.norratro.config.HostSet;

public final class GameboxHosts implements HostSet {
    @Override public final String getApiHost() { return "ap.playnet.example"; }
    @Override public final String getMarketApiHost() { return "k-ap.appportal.example"; }
    @Override public final String getServiceApiHost() { return "k-ap.appportal.example"; }
    @Override public final String getStoreHost() { return "k-store.appportal.example"; }
    @Override public final String getJacketHost() { return "k-jacket.appportal.example"; }
    @Override public final String getSupportEmail() { return "contact-gb@appportal.example"; }
}
