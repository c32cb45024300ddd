/*
 * Watches the app's usage-stats op, reports the request as an event, then opens the system
 * usage-access settings. When the op changes and the permission now holds, the watcher unregisters
 * itself and tells the callback. If the settings screen cannot be opened, the watcher is removed
 * and the callback gets the error. The error code of the newest request is kept statically for
 * returnToApp.
 */
package io.privonor.sdk;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * The usage-permission flow: opens the system's usage-access settings and tells the callback once
 * the user has granted the permission there.
 */
final class UsagePermissionRequest {
    /**
     * The error code of the latest request, put into the intent that brings the user back when the
     * permission was not accepted.
     */
    private static int errorCode;

    private final PrivonorUsageManagerCallback callback;

    UsagePermissionRequest(PrivonorUsageManagerCallback callback, int errorCode) {
        this.callback = callback;
        // The field is static, so each new request overwrites the code an earlier one set.
        UsagePermissionRequest.errorCode = errorCode;
    }

    void start(final Context context, String subId1, String subId2) {
        final AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        AppOpsManager.OnOpChangedListener watcher = new AppOpsManager.OnOpChangedListener() {
            @Override
            public void onOpChanged(String op, String packageName) {
                // The op can also change when access is revoked; only a change that leaves the
                // permission granted ends the watch.
                if (SdkState.hasUsagePermission(context)) {
                    appOps.stopWatchingMode(this);
                    callback.onUsagePermissionAccepted();
                }
            }
        };
        // Registered before the settings open, so a grant made there is not missed.
        appOps.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS, context.getPackageName(), watcher);
        BackEndClient.getInstance(context).sendEvent(context, "usage_permission_requested", "user", null, null, subId1, subId2, true);
        try {
            Intent settings = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            // Starting an activity from a context that is not an activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(settings);
        } catch (ActivityNotFoundException e) {
            appOps.stopWatchingMode(watcher);
            callback.onUsagePermissionError(new PrivonorException(e));
        }
    }

    /**
     * Brings the user back to the activity; when the permission was not accepted, its intent
     * carries the request's error code as "privonor-error-code".
     */
    static void returnToApp(Activity activity, boolean accepted) {
        Intent back = new Intent(activity, activity.getClass())
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!accepted) {
            // Added only when not accepted, so a missing extra means the permission was accepted.
            back.putExtra("privonor-error-code", errorCode);
        }
        activity.startActivity(back);
    }
}
