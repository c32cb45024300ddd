/*
 * Decides by exception type whether a failed publish can be retried, following the cause chain.
 */
package io.belriza;

import org.json.JSONException;

class TrackingEventErrorClassifier implements ErrorClassifier {
    private static final ErrorClassifier INSTANCE = new TrackingEventErrorClassifier();

    public static ErrorClassifier getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean unrecoverable(Exception ex) {
        if (ex instanceof NetworkRequest.BadResponseException) {
            return true;
        }
        if (ex instanceof NetworkRequest.NetworkProblemException) {
            return false;
        }
        if (ex instanceof JSONException) {
            return true;
        }
        Throwable cause = ex.getCause();
        if (cause instanceof Exception) {
            return unrecoverable((Exception) cause);
        }
        return false;
    }
}
