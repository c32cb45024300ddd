/*
 * Wraps the exception behind a failed reward request so onUserReceivesRewardError receives one
 * typed object.
 */
package io.privonor.sdk;

public class PrivonorRewardResponseError {
    private final PrivonorException exception;

    public PrivonorRewardResponseError(PrivonorException exception) {
        this.exception = exception;
    }

    public PrivonorException getException() {
        return exception;
    }
}
