/*
 * The contract for asynchronous work that pairs with Promise; InstallReferrerReader is one
 * implementation.
 */
package io.belriza;

import androidx.annotation.NonNull;

/**
 * A piece of work that settles the given promise once, from any thread.
 */
interface Task<T, E extends Exception> {
    void execute(@NonNull Promise<T, E> promise);
}
