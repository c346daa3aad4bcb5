/*
 * Checks client and server certificate chains by passing them to the trust manager returned by
 * ConnectionTrustManager.platform(). A CertificateException from that manager propagates out and
 * rejects the chain. The class keeps the request it was created for, and getAcceptedIssuers
 * returns null.
 */
package com.norratro.utils;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import com.norratro.utils.net.ConnectionTrustManager;

final class OAuthTrustManager implements X509TrustManager {

	final OAuthRequest request; 

	OAuthTrustManager(final OAuthRequest request) {
		this.request = request; 
	}

	public final X509Certificate[] getAcceptedIssuers() {
		
		return null;
	}

	public final void checkClientTrusted(
		final X509Certificate[] x509Certificates, 
		final String s) throws CertificateException {
		ConnectionTrustManager.platform().checkClientTrusted(x509Certificates, s);
	}

	public final void checkServerTrusted(
		final X509Certificate[] x509Certificates, 
		final String s) throws CertificateException {
		ConnectionTrustManager.platform().checkServerTrusted(x509Certificates, s);
	}
}
