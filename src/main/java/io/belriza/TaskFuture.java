/*
 * Adapts a callback-style Task to a FutureTask. Running the future executes the task with a
 * PromiseImpl around this object as its promise. The run then stays blocked until resolve or
 * reject is called, after which get returns the value or throws ExecutionException. Both get
 * overloads refuse to run on the main application thread. Nothing executes until something calls
 * run().
 */
package io.belriza;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

class TaskFuture<V> extends FutureTask<V> implements Promise<V, Exception> {
    private TaskFuture(@NonNull final Task<V, Exception> task, final @NonNull List<Promise<V, Exception>> list, @NonNull final AtomicBoolean finished) {
        // The promise reaches the lambda through the list, because this cannot be used before
        // super() returns. The constructor adds it to the list right after super().
        super(() -> {
            task.execute(list.get(0));
            // Keep the future running until the task settles the promise
            synchronized (finished) {
                while (!finished.get()) finished.wait();
                // The future has already been completed by set or setException, and FutureTask
                // accepts only the first outcome, so this null does not replace the result.
                return null;
            }
        });
        this.finished = finished;
        list.add(new PromiseImpl<>(this));
    }

    @NonNull
    private final AtomicBoolean finished;

    TaskFuture(@NonNull Task<V, Exception> task) {
        this(task, new ArrayList<>(1), new AtomicBoolean(false));
    }

    private void checkNotMainThread() {
        if (ThreadUtils.isMainThread()) {
            throw new IllegalArgumentException("Must not be called on the main application thread");
        }
    }

    @Override
    public V get() throws InterruptedException, ExecutionException {
        this.checkNotMainThread();
        return super.get();
    }

    @Override
    public V get(long timeout, @NonNull TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        this.checkNotMainThread();
        return super.get(timeout, unit);
    }

    @Override
    public void reject(@NonNull Exception e) {
        this.setException(e);
        // notifyAll runs while holding the lock the runner waits on, so it cannot fall between the
        // runner's check of the flag and its wait.
        this.finished.set(true);
        synchronized (this.finished) {
            this.finished.notifyAll();
        }
    }

    @Override
    public void resolve(V result) {
        this.set(result);
        this.finished.set(true);
        synchronized (this.finished) {
            this.finished.notifyAll();
        }
    }
}
