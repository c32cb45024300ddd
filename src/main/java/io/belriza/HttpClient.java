/*
 * Builds one OkHttpClient with 30-second connect and read timeouts and hands it out to callers;
 * shutdown only empties that client's connection pool.
 */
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
        // Thirty seconds to connect and thirty for each read; the write and call timeouts keep
        // OkHttp's defaults.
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
     * Releases the idle connections. The dispatcher is left running, because tasks already queued
     * on the SDK's executor (the session's end events, for one) still send their calls; its
     * threads end by themselves once idle.
     */
    void shutdown() {
        client.connectionPool().evictAll();
    }
}
