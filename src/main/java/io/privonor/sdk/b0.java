package io.privonor.sdk;

import android.util.Log;

/**
 * The SDK's log.
 */
final class b0 {
    private b0() {
    }

    static void a(String message) {
        Log.d("Privonor", message);
    }
}
