/*
 * Passes only the resume and pause of every activity on to BelriZaSdkImpl, as onResume and onPause
 * with that activity. The listener keeps a strong reference to the SDK.
 */
package io.belriza;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Hands the app's activity resumes and pauses to the SDK's session tracking.
 */
class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
    @NonNull
    private final BelriZaSdkImpl sdk;

    ActivityLifecycleListener(@NonNull BelriZaSdkImpl sdk) {
        this.sdk = sdk;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        sdk.onResume(activity);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        sdk.onPause(activity);
    }

    /**
     * Creation, start, stop, state saving and destruction are not passed on; only resume and pause
     * reach the SDK.
     */
    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
