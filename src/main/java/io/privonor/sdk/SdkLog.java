/*
 * Sends SDK messages to the Android log at debug level under one fixed tag.
 */
package io.privonor.sdk;

import android.util.Log;

/**
 * The SDK's log.
 */
final class SdkLog {
    private SdkLog() {
    }

   static void debug(String message) {
        Log.d("Privonor", message);
    }
}
