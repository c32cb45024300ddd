/*
 * Wraps another task and runs it again each time it rejects, up to the configured number of extra
 * attempts. Each retried error is logged as a warning. The first resolve, or the rejection after
 * the retries run out, goes to the caller's promise. For example, retries = 2 allows at most three
 * runs of the wrapped task.
 */
package io.belriza;

import androidx.annotation.NonNull;

class RetryingTask<T, E extends Exception> implements Task<T, E> {
    @NonNull
    private final Task<T, E> task;
    @NonNull
    private final Logger logger;
    private final int retries;

    RetryingTask(@NonNull final Task<T, E> task, @NonNull final Logger logger, int retries) {
        this.task = task;
        this.logger = logger;
        this.retries = retries;
    }

    private void executeWithRetries(@NonNull final Promise<T, E> promise, final int remainingRetries) {
        this.task.execute(new Promise<T, E>() {
            @Override
            public void resolve(@NonNull T result) {
                promise.resolve(result);
            }

            @Override
            public void reject(@NonNull E e) {
                // Zero or a negative count passes the latest error straight through. So retries <=
                // 0 means a single attempt.
                if (remainingRetries <= 0) {
                    promise.reject(e);
                } else {
                    logger.warn(
                            "Ignoring error and trying again",
                            new LoggerFieldsImpl()
                                    .with("exception", e)
                                    .with("task", task.getClass().getName())
                    );
                    // The next attempt starts at once, with no delay, from inside the rejection
                    // callback and on whatever thread the wrapped task rejected on.
                    executeWithRetries(promise, remainingRetries - 1);
                }
            }
        });
    }

    @Override
    public void execute(@NonNull Promise<T, E> promise) {
        this.executeWithRetries(promise, this.retries);
    }
}
