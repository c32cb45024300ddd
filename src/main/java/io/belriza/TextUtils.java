/*
 * A null-safe emptiness check: null and zero-length sequences both count as empty.
 */
package io.belriza;

import androidx.annotation.Nullable;

class TextUtils {
    static boolean isEmpty(@Nullable CharSequence s) {
        return s == null || s.length() == 0;
    }
}
