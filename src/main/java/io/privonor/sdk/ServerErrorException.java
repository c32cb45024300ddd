/*
 * Carries the HTTP status of a failed request and keeps the network library's error as its cause;
 * its message reads like "HTTP 500".
 */
package io.privonor.sdk;

import com.androidnetworking.error.ANError;

/**
 * The back end answered with an HTTP error code.
 */
class ServerErrorException extends Exception {
    private final int code;

    ServerErrorException(int code, ANError cause) {
        super("HTTP " + code, cause);
        this.code = code;
    }

    int getErrorCode() {
        return code;
    }
}
