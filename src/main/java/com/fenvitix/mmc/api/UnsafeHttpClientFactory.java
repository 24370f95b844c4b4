package com.fenvitix.mmc.api;

import i.a0;

import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class UnsafeHttpClientFactory {
    public static a0 buildUnsafeClient() {
        try {
            // Trust managers backed by the platform's default trust store
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            final SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, trustManagers, new SecureRandom());

            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            a0.a builder = new a0.a();
            builder.a(sslSocketFactory, (X509TrustManager)trustManagers[0]);

            return builder.a();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
