package io.belriza;

import androidx.annotation.NonNull;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The one OkHttpClient an SDK instance sends all its requests through.
 */
class HttpClient {
    @NonNull
    private final OkHttpClient client;

    HttpClient(@NonNull Environment environment) {
        this.client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    @NonNull
    OkHttpClient getClient() {
        return client;
    }

    /**
     * Calls enqueued after this fail at once instead of running.
     */
    void shutdown() {
        client.dispatcher().executorService().shutdown();
        client.connectionPool().evictAll();
    }
}
