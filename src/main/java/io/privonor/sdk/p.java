package io.privonor.sdk;

import com.androidnetworking.error.ANError;

/**
 * The back end answered with an HTTP error code.
 */
class p extends Exception {
    private final int code;

    p(int code, ANError cause) {
        super("HTTP " + code, cause);
        this.code = code;
    }

    int a() {
        return code;
    }
}
