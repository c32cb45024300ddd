/*
 * Wraps an already computed value as a Future that is done from the start, cannot be cancelled,
 * and returns the stored value at once.
 */
package io.belriza;

import androidx.annotation.NonNull;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

class ValueFuture<V> implements Future<V> {

    private final V result;

    ValueFuture(V result) {
        this.result = result;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public V get() {
        return result;
    }

    @Override
    public V get(long timeout, @NonNull TimeUnit unit) {
        // The timeout is ignored because there is never anything to wait for.
        return result;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }
}
