/*
 * Gathers the SDK settings and turns them into a running BelriZaSdkImpl. build() first picks the
 * Application to hand over, which is only possible when activity tracking is on and the stored
 * context really is an Application. It then constructs the SDK and, if a Firebase instance id was
 * set, starts publishing it on the new instance.
 */
package io.belriza;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Collects the settings that BelriZaSdkImpl's constructor reads. Every setter returns this for
 * chaining. Activity tracking and the broadcast receiver both default to on.
 */
public class BelriZaSdkBuilder implements SdkBuilder {
    boolean enableActivityTracking;
    boolean enableBroadcastReceiver;
    @NonNull
    final String apiToken;
    @Nullable
    Activity currentActivity;
    @Nullable
    String firebaseInstanceId;
    @NonNull
    Logger logger;
    @NonNull
    final Context context;
    @NonNull
    UrlShortener urlShortener;

    public BelriZaSdkBuilder(@NonNull Context context, @NonNull String apiToken) {
        // Only the application context is kept, so the builder never holds on to an Activity
        // passed in as context; build() later tests this value for being an Application.
        this.context = context.getApplicationContext();
        this.apiToken = apiToken;
        this.logger = new LoggerImpl();
        this.urlShortener = new DefaultUrlShortener();
        this.enableBroadcastReceiver = true;
        this.enableActivityTracking = true;
        this.currentActivity = null;
    }

    @NonNull
    @Override
    public BelriZaSdk build() {
        final Application application;
        // A null application makes BelriZaSdkImpl skip registering lifecycle callbacks and skip
        // the initial onResume for currentActivity, so no session tracking happens.
        if (this.enableActivityTracking) {
            if (this.context instanceof Application) {
                application = (Application) this.context;
            } else {
                application = null;
                this.logger.warn("(Application-)Context is not an instance of Application, session tracking will not be available");
            }
        } else {
            application = null;
        }
        // The constructor throws IllegalArgumentException when apiToken starts with neither
        // "prod-" nor "sandbox-", so build() fails on such a token.
        final BelriZaSdk value = new BelriZaSdkImpl(this, application, this.currentActivity);
        // The publish needs a constructed instance and runs asynchronously; its returned Future is
        // dropped here, so build() does not wait for it or see its failures.
        if (this.firebaseInstanceId != null) {
            value.publishFirebaseInstanceId(this.firebaseInstanceId);
        }
        return value;
    }

    @NonNull
    @Override
    public SdkBuilder setCurrentActivity(@NonNull Activity currentActivity) {
        this.currentActivity = currentActivity;
        return this;
    }

    @NonNull
    @Override
    public SdkBuilder setEnableActivityTracking(boolean enableActivityTracking) {
        this.enableActivityTracking = enableActivityTracking;
        return this;
    }

    @NonNull
    @Override
    public SdkBuilder setEnableBroadcastReceiver(boolean enableBroadcastReceiver) {
        this.enableBroadcastReceiver = enableBroadcastReceiver;
        return this;
    }

    @NonNull
    @Override
    public SdkBuilder setFirebaseInstanceId(@NonNull String firebaseInstanceId) {
        this.firebaseInstanceId = firebaseInstanceId;
        return this;
    }

    @NonNull
    @Override
    public SdkBuilder setLogger(@NonNull Logger logger) {
        this.logger = logger;
        return this;
    }

    @NonNull
    @Override
    public SdkBuilder setUrlShortener(@NonNull UrlShortener urlShortener) {
        this.urlShortener = urlShortener;
        return this;
    }
}
