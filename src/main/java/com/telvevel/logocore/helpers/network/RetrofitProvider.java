/*
 * Builds the app's single Retrofit instance on first use, with Gson conversion, the RxJava2 call
 * adapter, and an OkHttp client with 60-second connect and read timeouts, connection retry,
 * logging and the platform's certificate checks. configureSsl and addLogging are public so that
 * OkHttpProvider can apply the same setup to its own client.
 */
package com.telvevel.logocore.helpers.network;

import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.config.ConfigManager;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import retrofit2.converter.gson.GsonConverterFactory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RetrofitProvider {
    private static Retrofit retrofit;

    public static Retrofit getRetrofit() {
        // Built once, so the base URL is read from ConfigManager on the first call only and later
        // config changes do not reach it.
        if (retrofit == null) {
            GsonConverterFactory converterFactory = GsonConverterFactory.create();
            RxJava2CallAdapterFactory factory = RxJava2CallAdapterFactory.create();

            Retrofit.Builder builder = new Retrofit.Builder();
            builder.addConverterFactory(converterFactory);
            builder.addCallAdapterFactory(factory);
            builder.client(createHttpClient());
            builder.baseUrl(ConfigManager.getInstance().getApiBaseUrl());
            retrofit = builder.build();
        }

        return retrofit;
    }

    private static OkHttpClient createHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Configure timeouts and retries.
        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);

        // Add logging for debugging.
        addLogging(builder);

        // Configure SSL.
        configureSsl(builder);

        return builder.build();
    }

    public static void configureSsl(OkHttpClient.Builder builder) {
        try {
            // Use the platform's default certificate validation.
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates;
            // the first trust manager it returns is taken as the X509 one.
            trustManagerFactory.init((KeyStore) null);
            X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

            // Install the TrustManager.
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());

            // Create SSL socket factory.
            builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);

        } catch (Exception e) {
            // Any setup failure becomes an unchecked exception, so it surfaces from getRetrofit or
            // OkHttpProvider.getClient on first use.
            throw new RuntimeException(e);
        }
    }

    public static void addLogging(OkHttpClient.Builder builder) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Bodies are logged only when Config.is_debug is set; otherwise the interceptor is still
        // added but stays at its default level, which logs nothing.
        if (Config.is_debug) {
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        }
        builder.addInterceptor(logging);
    }
}
