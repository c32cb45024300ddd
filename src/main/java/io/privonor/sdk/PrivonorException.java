/*
 * Base checked exception for all SDK failures; its subclasses split them by origin, and each
 * constructor passes to Exception.
 */
package io.privonor.sdk;

public class PrivonorException extends Exception {
    public PrivonorException(String message) {
        super(message);
    }

    public PrivonorException(Exception cause) {
        super(cause);
    }

    public PrivonorException(String message, Exception cause) {
        super(message, cause);
    }
}
