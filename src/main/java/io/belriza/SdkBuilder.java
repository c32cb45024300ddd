/*
 * Fluent configuration for a BelriZaSdk. Each setter returns the builder so calls can be chained,
 * and build produces the SDK from what was set.
 */
package io.belriza;

import android.app.Activity;

import androidx.annotation.NonNull;

public interface SdkBuilder {
    @NonNull
    BelriZaSdk build();

    @NonNull
    SdkBuilder setCurrentActivity(@NonNull Activity currentActivity);

    @NonNull
    SdkBuilder setEnableActivityTracking(boolean enableActivityTracking);

    @NonNull
    SdkBuilder setEnableBroadcastReceiver(boolean enableBroadcastReceiver);

    @NonNull
    SdkBuilder setFirebaseInstanceId(@NonNull String firebaseInstanceId);

    @NonNull
    SdkBuilder setLogger(@NonNull Logger logger);

    @NonNull
    SdkBuilder setUrlShortener(@NonNull UrlShortener urlShortener);
}
