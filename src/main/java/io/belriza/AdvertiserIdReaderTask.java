/*
 * Resolves the promise with the id from AdvertisingIdClient, or logs the failure and rejects the
 * promise with the thrown exception. Whatever getId returns, null included, resolves the promise;
 * AttributionTask checks for null itself.
 */
package io.belriza;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads the advertising id from Google Play services. It blocks, so it runs on the SDK's executor.
 */
class AdvertiserIdReaderTask implements Task<String, Exception> {
    @NonNull
    private final Context context;
    @NonNull
    private final Logger logger;

    AdvertiserIdReaderTask(@NonNull Context context, @NonNull Logger logger) {
        this.context = context;
        this.logger = logger;
    }

    @Override
    public void execute(@NonNull Promise<String, Exception> promise) {
        try {
            promise.resolve(AdvertisingIdClient.getAdvertisingIdInfo(context).getId());
        } catch (Exception e) {
            logger.error("Failed to read advertiser id", e);
            promise.reject(e);
        }
    }
}
