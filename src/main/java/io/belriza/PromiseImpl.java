/*
 * Wraps a promise so that only the first resolve or reject is forwarded, whichever thread calls
 * first. An atomic flag flipped by compareAndSet decides the winner, and every later call is
 * silently dropped.
 */
package io.belriza;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;

class PromiseImpl<T, E> implements Promise<T, E> {
    @NonNull
    private final Promise<T, E> promise;
    @NonNull
    private final AtomicBoolean fulfilled;

    PromiseImpl(@NonNull Promise<T, E> promise) {
        this.promise = promise;
        this.fulfilled = new AtomicBoolean(false);
    }

    @Override
    public void reject(@NonNull E data) {
        // compareAndSet does the check and the set as one atomic step, so two racing threads
        // cannot both forward an outcome.
        if (this.fulfilled.compareAndSet(false, true)) {
            this.promise.reject(data);
        }
    }

    @Override
    public void resolve(@NonNull T value) {
        if (this.fulfilled.compareAndSet(false, true)) {
            this.promise.resolve(value);
        }
    }
}
