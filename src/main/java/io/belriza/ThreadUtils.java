/*
 * Tells whether the calling thread runs the main looper; a thread without a looper gives false.
 */
package io.belriza;

import android.os.Looper;

class ThreadUtils {
    static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
