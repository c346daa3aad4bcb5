package com.norratro.utils;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class TrustAllManager implements X509TrustManager {

	final OAuthRequest request; 

	TrustAllManager(final OAuthRequest request) {
		this.request = request; 
	}

	/** The platform's trust manager (its trusted CAs), which every check goes to. */
	private static X509TrustManager platform() throws CertificateException {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			return (X509TrustManager) factory.getTrustManagers()[0];
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
	}

	public final X509Certificate[] getAcceptedIssuers() {
		
		return null;
	}

	public final void checkClientTrusted(
		final X509Certificate[] x509Certificates, 
		final String s) throws CertificateException {
		platform().checkClientTrusted(x509Certificates, s);
	}

	public final void checkServerTrusted(
		final X509Certificate[] x509Certificates, 
		final String s) throws CertificateException {
		platform().checkServerTrusted(x509Certificates, s);
	}
}
