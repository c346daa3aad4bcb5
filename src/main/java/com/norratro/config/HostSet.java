package com.norratro.config;

/**
 * The host names of one server and region, chosen by ServerUrls.setServer.
 */
public interface HostSet {
    /**
     * Every implementation shown returns fixed bare host names, with no scheme or path.
     */
    String getApiHost();
    String getMarketApiHost();
    String getServiceApiHost();
    String getStoreHost();
    String getJacketHost();
    String getSupportEmail();
}
