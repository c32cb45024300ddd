/*
 * A PrivonorException subtype that lets callers catch the not-initialised case on its own; it
 * carries only a message.
 */
package io.privonor.sdk;

/**
 * Thrown by calls that need {@link Privonor#init} (or protectionInit) to have succeeded first.
 */
public class PrivonorNotInitializedException extends PrivonorException {
    public PrivonorNotInitializedException(String message) {
        super(message);
    }
}
