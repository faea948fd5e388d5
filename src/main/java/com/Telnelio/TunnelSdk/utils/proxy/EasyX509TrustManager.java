/*
 * Wraps the first X509TrustManager of a factory built on the given key store. Client checks and
 * the accepted issuer list go straight to it. Server checks also go to it, unless the chain has
 * exactly one certificate.
 */
package com.Telnelio.TunnelSdk.utils.proxy;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts what the platform trusts (or the given key store), and in addition a self-signed
 * certificate that stands alone in the chain while it is within its validity dates.
 */
public class EasyX509TrustManager implements X509TrustManager {

    private final X509TrustManager standardTrustManager;

    public EasyX509TrustManager(KeyStore keystore) throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null keystore makes the factory load the platform's default trust store.
        factory.init(keystore);
        X509TrustManager found = null;
        for (TrustManager tm : factory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                found = (X509TrustManager) tm;
                break;
            }
        }
        if (found == null) {
            // Construction fails when the factory offers no X509 manager, so standardTrustManager
            // is never null afterwards.
            throw new NoSuchAlgorithmException("no X509TrustManager");
        }
        standardTrustManager = found;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        standardTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // A one-certificate chain is judged only by checkValidity, which throws when the current
        // time lies outside its notBefore to notAfter range; nothing else about that certificate
        // is checked here.
        if (chain != null && chain.length == 1) {
            chain[0].checkValidity();
        } else {
            // Null, empty and longer chains all go to the standard manager, which throws
            // CertificateException for chains it does not accept.
            standardTrustManager.checkServerTrusted(chain, authType);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return standardTrustManager.getAcceptedIssuers();
    }
}
