/*
 * Hostname verifier created for an HttpConnection; verify passes each host name and session to the
 * default HttpsURLConnection verifier and returns its answer unchanged.
 */
package com.norratro.utils.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class ConnectionHostnameVerifier implements HostnameVerifier {
    final HttpConnection owner;

    ConnectionHostnameVerifier(HttpConnection conn) {
        this.owner = conn;
    }

    @Override
    public final boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
