package com.norratro.utils.net;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

final class AllTrustManager implements X509TrustManager {
    final HttpConnection owner;

    AllTrustManager(HttpConnection conn) {
        this.owner = conn;
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}
