/*
 * Wraps the caller's PrivonorUsageManagerCallback for a single request started by
 * BaseClientAPI.requestUsagePermission. Acceptance is not passed straight on. It goes through
 * BaseClientAPI.setUsagePermissionAccepted with a UsagePermissionInitialisationListener, which
 * delivers the final result later. Errors are forwarded at once.
 */
package io.privonor.sdk;

import android.app.Activity;
import android.content.Context;

/**
 * Carries one usage-permission request's parameters through to its outcome. On acceptance it
 * stores the state before telling the caller. When autoReturn is set, each path reports the
 * outcome to UsagePermissionRequest.returnToApp.
 */
final class UsagePermissionCallback implements PrivonorUsageManagerCallback {
    final Context context;
    final String subId1;
    final String subId2;
    final boolean autoReturn;
    final PrivonorUsageManagerCallback callback;

    UsagePermissionCallback(Context context, String subId1, String subId2, boolean autoReturn, PrivonorUsageManagerCallback callback) {
        this.context = context;
        this.subId1 = subId1;
        this.subId2 = subId2;
        this.autoReturn = autoReturn;
        this.callback = callback;
    }

    @Override
    public void onUsagePermissionAccepted() {
        try {
            // The caller learns of acceptance only from UsagePermissionInitialisationListener once
            // the state is recorded. This method never calls the caller's
            // onUsagePermissionAccepted itself.
            BaseClientAPI.setUsagePermissionAccepted(context, subId1, subId2, new UsagePermissionInitialisationListener(this));
        } catch (PrivonorNotInitializedException e) {
            // Reached when the SDK reports itself not initialized at acceptance time. The user is
            // returned with a failure result and the caller receives that exception.
            if (autoReturn) {
                UsagePermissionRequest.returnToApp((Activity) context, false);
            }
            if (callback != null) {
                SdkLog.debug("Couldn't save the usage permission acceptance state because the SDK is not initialized.");
                callback.onUsagePermissionError(e);
            }
        }
    }

    @Override
    public void onUsagePermissionError(PrivonorException exception) {
        // A null callback still triggers the return to the app. Only the notification is skipped.
        if (autoReturn) {
            UsagePermissionRequest.returnToApp((Activity) context, false);
        }
        if (callback != null) {
            SdkLog.debug("Either the user has not accepted the usage permission or an error occurred  (" + exception + ").");
            callback.onUsagePermissionError(exception);
        }
    }
}
