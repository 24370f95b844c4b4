/*
 * Builds an OkHttp client whose TLS socket factory comes from an SSLContext set up with the
 * platform's default trust managers. Certificate checks therefore follow the system trust store.
 */
package com.fenvitix.mmc.api;

import okhttp3.OkHttpClient;

import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class UnsafeHttpClientFactory {
    public static OkHttpClient buildUnsafeClient() {
        try {
            // Trust managers backed by the platform's default trust store
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            final SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, trustManagers, new SecureRandom());

            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // The cast assumes the first default trust manager is an X509TrustManager; OkHttp
            // takes this matching trust manager alongside the socket factory.
            builder.sslSocketFactory(sslSocketFactory, (X509TrustManager)trustManagers[0]);

            return builder.build();
        } catch (Exception e) {
            // Every checked setup failure becomes a RuntimeException, and because RetrofitFactory
            // calls this from a static field, such a failure breaks that class's static
            // initialisation.
            throw new RuntimeException(e);
        }
    }
}
