/*
 * Marks failures on the back end's side, always with a message and the underlying cause.
 */
package io.privonor.sdk;

/**
 * The back end could not be reached or answered with an error.
 */
public class PrivonorServerException extends PrivonorException {
    public PrivonorServerException(String message, Exception cause) {
        super(message, cause);
    }
}
