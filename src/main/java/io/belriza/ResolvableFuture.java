/*
 * One-shot future completed from outside through the Promise methods. The first resolve or reject
 * wins and later calls are ignored. Readers block on the object's monitor until a completion calls
 * notifyAll, and a failure surfaces from get as the stored ExecutionException. Cancellation is not
 * supported.
 */
package io.belriza;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class ResolvableFuture<V> implements Future<V>, Promise<V, Throwable> {
    private static final int PENDING = 0;
    private static final int RESOLVED = 1;
    private static final int REJECTED = 2;

    private V result = null;
    private ExecutionException error = null;
    /**
     * Moves once from PENDING to RESOLVED or REJECTED and never back; it is read and written only
     * under this object's lock.
     */
    private int state = ResolvableFuture.PENDING;

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Never cancels; isCancelled matches this by always returning false.
        return false;
    }

    @Override
    public V get() {
        try {
            synchronized (this) {
                // The loop checks the state again because wait can return while the future is
                // still pending.
                while (true) {
                    if (this.state == ResolvableFuture.RESOLVED) {
                        return this.result;
                    }
                    if (this.state == ResolvableFuture.REJECTED) {
                        throw this.error != null ? this.error : new ExecutionException(new RuntimeException("no error was set"));
                    }
                    this.wait();
                }
            }
        } catch (Throwable thrown) {
            // Lets ExecutionException and InterruptedException escape even though get declares no
            // checked exceptions.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public V get(long timeout, TimeUnit unit) {
        try {
            // Example: a 2-second timeout gives 2000 ms, and if a wakeup comes after 500 ms while
            // still pending, the loop waits the remaining 1500 ms. A timeout of zero or less skips
            // waiting and throws TimeoutException if the future is pending.
            long timeoutMillis = unit.toMillis(timeout);
            synchronized (this) {
                if (this.state == ResolvableFuture.RESOLVED) {
                    return this.result;
                }
                if (this.state == ResolvableFuture.REJECTED) {
                    throw this.error != null ? this.error : new ExecutionException(new RuntimeException("no error was set"));
                }
                // Waits again after a wakeup that comes early while the future is still pending.
                final long deadline = System.currentTimeMillis() + timeoutMillis;
                for (long left = timeoutMillis; this.state == ResolvableFuture.PENDING && left > 0; left = deadline - System.currentTimeMillis()) {
                    this.wait(left);
                }
                if (this.state == ResolvableFuture.RESOLVED) {
                    return this.result;
                }
                if (this.state == ResolvableFuture.REJECTED) {
                    throw this.error != null ? this.error : new ExecutionException(new RuntimeException("no error was set"));
                }
                throw new TimeoutException();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        synchronized (this) {
            return this.state != ResolvableFuture.PENDING;
        }
    }

    @Override
    public void reject(Throwable thrown) {
        synchronized (this) {
            if (this.state != ResolvableFuture.PENDING) {
                return;
            }
            this.state = ResolvableFuture.REJECTED;
            // Wrapped once here, so every get rethrows the same ExecutionException carrying the
            // original cause.
            this.error = new ExecutionException(thrown);
            this.notifyAll();
        }
    }

    @Override
    public void resolve(V result) {
        synchronized (this) {
            if (this.state != ResolvableFuture.PENDING) {
                return;
            }
            this.state = ResolvableFuture.RESOLVED;
            this.result = result;
            this.notifyAll();
        }
    }

    // rethrows checked exceptions without declaring them on the get methods
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
