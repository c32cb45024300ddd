/*
 * Classifies attribution request failures for retry. 4xx responses and JSON errors count as
 * permanent, and network problems never do. Other exceptions are judged by their cause chain. Only
 * 5xx responses get a random 0 to 5 minute delay; everything else retries at once.
 */
package io.belriza;

import java.util.Random;

import org.json.JSONException;

class AttributionErrorClassifier implements ErrorClassifier {
    private static final ErrorClassifier INSTANCE = new AttributionErrorClassifier();
    public static ErrorClassifier getInstance() { return INSTANCE; }

    @Override
    public boolean unrecoverable(Exception e) {
        if (e instanceof NetworkRequest.BadResponseException) {
            return ((NetworkRequest.BadResponseException) e).getResponseCode() >= 400
                && ((NetworkRequest.BadResponseException) e).getResponseCode() < 500;
        }
        if (e instanceof NetworkRequest.NetworkProblemException) return false;
        if (e instanceof JSONException) return true;
        Throwable cause = e.getCause();
        // This recurses down the cause chain. An exception with no cause, or a cause that is not
        // an Exception, counts as recoverable.
        return cause instanceof Exception && unrecoverable((Exception) cause);
    }

    @Override
    public double waitTime(Exception e) {
        if (e instanceof NetworkRequest.BadResponseException) {
            // Retry server errors in 0 - 5 minute intervals
            if (((NetworkRequest.BadResponseException) e).getResponseCode() >= 500) {
                // For example, nextDouble 0.5 gives 0.5 * 300 * 1000 = 150000 ms.
                return new Random().nextDouble() * (5 * 60) * 1000;
            }
            else return 0;
        }
        Throwable cause = e.getCause();
        return cause instanceof Exception ? waitTime((Exception) cause) : 0;
    }
}
