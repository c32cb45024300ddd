/*
 * The callback pair that a Task settles: resolve with a value or reject with an error.
 */
package io.belriza;

import androidx.annotation.NonNull;

public interface Promise<T, E> {
    void resolve(T value);

    void reject(@NonNull E e);
}
