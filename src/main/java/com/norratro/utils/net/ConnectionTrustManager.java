/*
 * X509 trust manager created for an HttpConnection that hands client and server chain checks to
 * the platform's default trust manager. A chain therefore passes exactly when the system's trusted
 * certificate authorities accept it, and a rejection arrives as a CertificateException.
 */
package com.norratro.utils.net;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class ConnectionTrustManager implements X509TrustManager {
    final HttpConnection owner;

    ConnectionTrustManager(HttpConnection conn) {
        this.owner = conn;
    }

    /** The platform's trust manager (its trusted CAs), which every check goes to. */
    public static X509TrustManager platform() throws CertificateException {
        try {
            // Initialising the factory with a null KeyStore makes it load the system's default
            // trust store; the first manager it returns is cast to the X509 type.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            return (X509TrustManager) factory.getTrustManagers()[0];
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // A new platform manager is built for every check, and a factory failure becomes a
        // CertificateException, which rejects the chain.
        platform().checkClientTrusted(chain, authType);
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platform().checkServerTrusted(chain, authType);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}
