/*
 * The calls an app makes into the SDK. Work that takes time comes back as a Future, which the app
 * can wait on or pass to toPromise to get callbacks. getCachedAttribution may be null. ExampleApp
 * waits on these futures from a worker thread, never from the main thread.
 */
package io.belriza;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.Future;

/**
 * The SDK as an app sees it; BelriZaSdkBuilder.build() returns one.
 */
public interface BelriZaSdk {
    @NonNull
    Future<AttributionResponse> attributeUser();

    @NonNull
    Future<String> getAffiliateLink(@Nullable String channel);

    @NonNull
    Version getAppVersionAtInstall();

    @Nullable
    AttributionResponse getCachedAttribution();

    @NonNull
    Version getSdkVersion();

    void onDestroy();

    @NonNull
    Future<?> publishEvent(@NonNull PublishableUserEvent event);

    Future<?> publishFirebaseInstanceId(@NonNull String instanceId);

    <V> void toPromise(@NonNull Future<V> future, @NonNull Promise<V, Exception> promise);
}
