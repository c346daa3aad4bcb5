/*
 * Sandbox HostSet for gamebox. The API, service API and store use sb-prefixed hosts, while the
 * market API points at the non-sandbox ap host. The support address matches GameboxHosts.
 */
package com.norratro.appstore;

import com.norratro.config.HostSet;

public final class SandboxGameboxHosts implements HostSet {
    @Override public final String getApiHost() { return "sb-ap.playnet.example"; }
    @Override public final String getMarketApiHost() { return "ap.playnet.example"; }
    @Override public final String getServiceApiHost() { return "sb-ap.playnet.example"; }
    @Override public final String getStoreHost() { return "sb-store.playnet.example"; }
    @Override public final String getJacketHost() { return "sb-jacket.appportal.example"; }
    @Override public final String getSupportEmail() { return "contact-gb@appportal.example"; }
}
