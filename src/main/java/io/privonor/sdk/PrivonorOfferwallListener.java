/*
 * Callback pair that PrivonorActivity calls from onCreate and onDestroy, so the app can react to
 * the offerwall screen's lifetime.
 */
package io.privonor.sdk;

/**
 * Set with {@link Privonor#setOfferwallListener(PrivonorOfferwallListener)}: told when the
 * offerwall screen opens and when it closes.
 */
public interface PrivonorOfferwallListener {
    void onOfferwallOpened();

    void onOfferwallClosed();
}
