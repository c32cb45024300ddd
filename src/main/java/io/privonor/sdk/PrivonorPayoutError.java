/*
 * Wraps the exception behind a failed payout so onPayoutError receives one typed object.
 */
package io.privonor.sdk;

public class PrivonorPayoutError {
    private final PrivonorException exception;

    public PrivonorPayoutError(PrivonorException exception) {
        this.exception = exception;
    }

    public PrivonorException getException() {
        return exception;
    }
}
