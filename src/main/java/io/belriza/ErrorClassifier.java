package io.belriza;

/**
 * Decides whether a failed request is retried, and after how long.
 */
interface ErrorClassifier {
    /**
     * True when retrying the same request cannot succeed.
     */
    boolean unrecoverable(Exception e);

    /**
     * The time to wait before retry, in milliseconds.
     */
    double waitTime(Exception e);
}
