package com.norratro.utils;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

final class TrustAllManager implements X509TrustManager {

	final OAuthRequest request; 

	TrustAllManager(final OAuthRequest request) {
		this.request = request; 
	}

	public final X509Certificate[] getAcceptedIssuers() {
		
		return null;
	}

	public final void checkClientTrusted(
		final X509Certificate[] x509Certificates, 
		final String s) {
	}

	public final void checkServerTrusted(
		final X509Certificate[] x509Certificates, 
		final String s) {
	}
}
