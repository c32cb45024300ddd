/*
 * Told once a payout has gone through, or given the error that stopped it.
 */
package io.privonor.sdk;

/**
 * The status of {@link Privonor#doPayout(android.content.Context, PrivonorPayoutListener)}.
 */
public interface PrivonorPayoutListener {
    void onPayoutSuccess();

    void onPayoutError(PrivonorPayoutError error);
}
