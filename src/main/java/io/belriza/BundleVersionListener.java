/*
 * The version is kept in a volatile field, so the value onReceive writes is seen by whichever
 * thread calls getVersion. The registered flag only records what setRegistered was last told; this
 * class never registers or unregisters itself.
 */
package io.belriza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Receives BUNDLE_UPDATED broadcasts and keeps the version in their "version" extra for the
 * events published after them.
 */
class BundleVersionListener extends BroadcastReceiver implements BundleVersionProvider {
    @NonNull
    private final Context context;
    @NonNull
    private final Logger logger;
    @Nullable
    private volatile String version = null;
    private volatile boolean registered = false;

    BundleVersionListener(@NonNull Context context, @NonNull Logger logger) {
        this.context = context;
        this.logger = logger;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String version = intent.getStringExtra("version");
        // A broadcast without the extra keeps the last known version. Once a version is set, it is
        // never cleared back to null.
        if (version != null) {
            this.version = version;
            logger.info("Bundle version updated", new LoggerFieldsImpl().with("version", version));
        }
    }

    @Nullable
    @Override
    public String getVersion() {
        return version;
    }

    boolean isRegistered() {
        return registered;
    }

    void setRegistered(boolean registered) {
        this.registered = registered;
    }
}
