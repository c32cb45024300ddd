package io.privonor.sdk;

import android.app.Activity;

/**
 * Completes a usage-permission request once acceptance has been stored. It returns the user when
 * autoReturn is set, then notifies the caller.
 */
class UsagePermissionInitialisationListener implements PrivonorInitialisationListener {
    final UsagePermissionCallback outer;

    UsagePermissionInitialisationListener(UsagePermissionCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onInitialisationFinished() {
        // The cast holds because requestUsagePermission rejects autoReturn with a non-Activity
        // context. UsagePermissionRequest.returnToApp runs before the callback.
        if (outer.autoReturn) {
            UsagePermissionRequest.returnToApp((Activity) outer.context, true);
        }
        if (outer.callback != null) {
            String msg = "The user has accepted the usage permission.";
            SdkLog.debug(msg);
            outer.callback.onUsagePermissionAccepted();
        }
    }

    @Override
    public void onInitialisationError(Exception e) {
        if (outer.autoReturn) {
            UsagePermissionRequest.returnToApp((Activity) outer.context, false);
        }
        if (outer.callback != null) {
            String msg = "Either the user has not accepted the usage permission or an error occurred (" + e + ").";
            SdkLog.debug(msg);
            outer.callback.onUsagePermissionError(new PrivonorException(e));
        }
    }
}
