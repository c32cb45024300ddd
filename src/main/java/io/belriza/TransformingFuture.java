/*
 * Presents a Future of one type as a Future of another by applying a Transformer to the wrapped
 * result; cancellation and status calls pass straight through.
 */
package io.belriza;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class TransformingFuture<A, B, T extends Transformer<A, B>> implements Future<B> {
    private final  T transformer;
    private final Future<A> wrapped;

    TransformingFuture(Future<A> wrapped, T transformer) {
        this.wrapped = wrapped;
        this.transformer = transformer;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return this.wrapped.cancel(mayInterruptIfRunning);
    }

    @Override
    public B get() throws InterruptedException, ExecutionException {
        return this.transformer.transform(this.wrapped.get());
    }

    @Override
    public B get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return this.transformer.transform(this.wrapped.get(timeout, unit));
    }

    @Override
    public boolean isCancelled() {
        return this.wrapped.isCancelled();
    }

    @Override
    public boolean isDone() {
        return this.wrapped.isDone();
    }
}
