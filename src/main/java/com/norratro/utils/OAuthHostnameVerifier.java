/*
 * Checks a server hostname against its TLS session by passing both to the platform's default
 * HttpsURLConnection verifier, and holds the request it was created for.
 */
package com.norratro.utils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class OAuthHostnameVerifier implements HostnameVerifier {
	
	final OAuthRequest request; 

	OAuthHostnameVerifier(final OAuthRequest request) {
		this.request = request; 
	}

    public final boolean verify(final String hostname, final SSLSession session) {
       
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
