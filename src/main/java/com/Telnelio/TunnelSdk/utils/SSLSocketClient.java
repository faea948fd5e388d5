/*
 * Builds the TLS pieces the SDK's HTTP and MQTT clients use. getSSLSocketFactory makes a fresh TLS
 * context around a trust manager that hands every server chain to the platform's default
 * X509TrustManager found by defaultTrustManager. getMQTTSocketFactory returns that same kind of
 * factory. getHostnameVerifier defers each check to the HttpsURLConnection default verifier.
 */
package com.Telnelio.TunnelSdk.utils;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS settings of the SDK's connections to the controller: certificates and host names are
 * checked against the platform's trusted authorities.
 */
public class SSLSocketClient {

    public static SSLSocketFactory getSSLSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Passing null for key managers means the client presents no certificate of its own;
            // each call creates a new context and factory.
            sslContext.init(null, getTrustManager(), new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            // Any setup failure, such as a missing TLS provider, reaches the caller as an
            // unchecked exception.
            throw new RuntimeException(e);
        }
    }

    public static SocketFactory getMQTTSocketFactory() {
        return getSSLSocketFactory();
    }

    public static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's system trust store.
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Reached only when the factory returned no X509TrustManager at all.
        throw new IllegalStateException("No X509TrustManager");
    }

    private static TrustManager[] getTrustManager() {
        // Looked up once per factory and then shared by the wrapper below.
        final X509TrustManager platform = defaultTrustManager();
        return new TrustManager[]{new X509TrustManager() {
            // Does nothing; only server chains are passed on to the platform manager.
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                platform.checkServerTrusted(chain, authType);
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                // Returns an empty array rather than the platform manager's issuers.
                return new X509Certificate[0];
            }
        }};
    }

    public static HostnameVerifier getHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // The default verifier is fetched on each call, so a change made through
                // HttpsURLConnection.setDefaultHostnameVerifier applies here too.
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };
    }
}
