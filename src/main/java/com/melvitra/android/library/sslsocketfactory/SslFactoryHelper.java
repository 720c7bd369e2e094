package com.melvitra.android.library.sslsocketfactory;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Gives an HTTP client a TLS socket factory and the trust manager it was made with, as a matching
 * pair. The trust manager is the platform's default, which checks the system's CA certificates.
 */
public class SslFactoryHelper {

    public static class Builder {

        private final X509TrustManager trustManager;

        public Builder() {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(
                        TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                X509TrustManager found = null;
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        found = (X509TrustManager) manager;
                        break;
                    }
                }
                if (found == null) {
                    throw new IllegalStateException("No X509TrustManager available");
                }
                trustManager = found;
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        public X509TrustManager trustManager() {
            return trustManager;
        }

        public SSLSocketFactory build() {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[]{trustManager}, null);
                return context.getSocketFactory();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
