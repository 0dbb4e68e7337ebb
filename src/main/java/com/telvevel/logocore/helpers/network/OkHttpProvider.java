/*
 * Lazily builds one shared OkHttpClient with 15-second timeouts, connection retry, the same
 * logging and SSL setup as RetrofitProvider, and at most five concurrent requests on its
 * dispatcher. It is a separate client from the one RetrofitProvider builds, whose timeouts are 60
 * seconds.
 */
package com.telvevel.logocore.helpers.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpProvider {
    private static OkHttpClient client;

    public static OkHttpClient getClient() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true);

            // Add logging for debugging
            RetrofitProvider.addLogging(builder);

            // Configure SSL
            RetrofitProvider.configureSsl(builder);

            client = builder.build();
            client.dispatcher().setMaxRequests(5);
        }
        return client;
    }

}
