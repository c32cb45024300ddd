/*
 * Marks failures that arose on the device, so callers can tell them from server failures by type;
 * both constructors pass straight on.
 */
package io.privonor.sdk;

/**
 * A failure on the device's side: a bad argument or a reply that could not be read.
 */
public class PrivonorClientException extends PrivonorException {
    public PrivonorClientException(String message) {
        super(message);
    }

    public PrivonorClientException(String message, Exception cause) {
        super(message, cause);
    }
}
