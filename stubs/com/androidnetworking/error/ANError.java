/*
 * Stand-in for Fast Android Networking's ANError, whose library is not served: an Exception that
 * carries the HTTP error code, 0 when no answer came.
 */
package com.androidnetworking.error;

public class ANError extends Exception {
    private final int errorCode;

    public ANError(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
