/*
 * Wraps the exception that made a campaign request fail, so the error callback receives one typed
 * object.
 */
package io.privonor.sdk;

public class PrivonorCampaignResponseError {
    private final PrivonorException exception;

    public PrivonorCampaignResponseError(PrivonorException exception) {
        this.exception = exception;
    }

    public PrivonorException getException() {
        return exception;
    }
}
