/*
 * Declares what a store variant supplies for the chosen service: its store type, URLs for its
 * market, API, sign-in and account pages, names and queries for tickets, and flags for market, web
 * store and sign-in support.
 */
package com.norratro.config;

import android.content.Context;
import android.content.Intent;

/**
 * What a store gives for the service chosen by ServiceSettings.setService.
 */
public interface ServiceInterface {
    int getStoreType();
    String getExternalMarketUrl(Context context, String appId);
    String getTicketQuery(Intent intent, String baseDir);
    String getInstallUrl(String packageName, String appId);
    String getMarketUrlPrefix();
    boolean isMarketSupported();
    boolean isWebStore();
    String[] getOldApiUrls();
    String getTicketTypeQuery();
    String getApiUrl();
    String getSignInUrl();
    String getAccountTopUrl();
    String getTicketLoaderName();
    String getGamecenterComponent();
    String getTicketName();
    boolean isSignInSupported();
}
