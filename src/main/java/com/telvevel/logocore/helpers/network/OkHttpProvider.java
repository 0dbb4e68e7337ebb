package com.telvevel.logocore.helpers.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpProvider {
    private static OkHttpClient client;

    /**
     * Lazily builds one shared client with the same logging and SSL setup as RetrofitProvider. It
     * is a separate instance from the client Retrofit uses.
     */
    public static OkHttpClient getClient() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .c(15, TimeUnit.SECONDS)
                    .b(15, TimeUnit.SECONDS)
                    .d(15, TimeUnit.SECONDS)
                    .a(true);

            // Add logging for debugging
            RetrofitProvider.addLogging(builder);

            // Configure SSL
            RetrofitProvider.configureSsl(builder);

            client = builder.a();
            client.h().a(5);
        }
        return client;
    }

}
