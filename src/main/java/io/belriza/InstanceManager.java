/*
 * Keeps a static reference to the latest BelriZaSdkImpl. Both methods synchronize on the class, so
 * a set and a clear never interleave.
 */
package io.belriza;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Holds the SDK instance that was built last, until that instance is destroyed.
 */
class InstanceManager {
    @Nullable
    private static BelriZaSdkImpl instance = null;

    static synchronized void setInstance(@NonNull BelriZaSdkImpl sdk) {
        instance = sdk;
    }

    static synchronized void clearInstance(@NonNull BelriZaSdkImpl sdk) {
        // A newer instance stays when an older one is destroyed.
        if (instance == sdk) {
            instance = null;
        }
    }
}
