package com.epam.yplugin.core;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * The class is used to make possible to work through insecure https protocol.
 */
class TrustAllManager implements X509TrustManager {
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] certs, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] certs, String authType) {
    }
}
