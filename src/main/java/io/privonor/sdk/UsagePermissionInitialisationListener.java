/*
 * Receives the outcome of storing the usage-permission acceptance and finishes the request held in
 * the UsagePermissionCallback. Success reports acceptance to the caller. Failure wraps the cause
 * and reports a usage-permission error.
 */
package io.privonor.sdk;

import android.app.Activity;

class UsagePermissionInitialisationListener implements PrivonorInitialisationListener {
    final UsagePermissionCallback request;

    UsagePermissionInitialisationListener(UsagePermissionCallback request) {
        this.request = request;
    }

    @Override
    public void onInitialisationFinished() {
        // The cast holds because requestUsagePermission rejects autoReturn with a non-Activity
        // context. UsagePermissionRequest.returnToApp runs before the callback.
        if (request.autoReturn) {
            UsagePermissionRequest.returnToApp((Activity) request.context, true);
        }
        if (request.callback != null) {
            SdkLog.debug("The user has accepted the usage permission.");
            request.callback.onUsagePermissionAccepted();
        }
    }

    @Override
    public void onInitialisationError(Exception e) {
        if (request.autoReturn) {
            UsagePermissionRequest.returnToApp((Activity) request.context, false);
        }
        if (request.callback != null) {
            SdkLog.debug("Either the user has not accepted the usage permission or an error occurred (" + e + ").");
            // The cause is wrapped in PrivonorException to match the onUsagePermissionError
            // signature, so callers see the same type as other usage-permission failures.
            request.callback.onUsagePermissionError(new PrivonorException(e));
        }
    }
}
