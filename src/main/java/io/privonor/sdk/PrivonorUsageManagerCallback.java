/*
 * Told by UsagePermissionRequest when usage access is granted, or given the exception when the
 * settings cannot open.
 */
package io.privonor.sdk;

public interface PrivonorUsageManagerCallback {
    void onUsagePermissionAccepted();

    void onUsagePermissionError(PrivonorException exception);
}
