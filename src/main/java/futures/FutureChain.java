package futures;

import com.google.common.base.Function;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ForwardingListenableFuture;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Executor;

/**
 * A ListenableFuture whose next steps are chained on it; each step runs on the thread that
 * completes the step before it.
 */
public final class FutureChain<V> extends ForwardingListenableFuture.SimpleForwardingListenableFuture<V> {

    private FutureChain(ListenableFuture<V> delegate) {
        super(delegate);
    }

    public static <V> FutureChain<V> from(ListenableFuture<V> future) {
        return future instanceof FutureChain ? (FutureChain<V>) future : new FutureChain<>(future);
    }

    public <T> FutureChain<T> then(Function<? super V, ? extends T> function) {
        return from(Futures.transform(this, function, MoreExecutors.directExecutor()));
    }

    public <T> FutureChain<T> transformAsync(AsyncFunction<? super V, ? extends T> function) {
        return from(Futures.transformAsync(this, function, MoreExecutors.directExecutor()));
    }

    public FutureChain<V> addCallback(FutureCallback<? super V> callback, Executor executor) {
        FutureUtils.addCallback(this, callback, executor);
        return this;
    }

    /** Same as {@link #then}. */
    public <T> FutureChain<T> transform(Function<? super V, ? extends T> function) {
        return then(function);
    }

    /** Maps the value on the executor. */
    public <T> FutureChain<T> transform(Function<? super V, ? extends T> function, Executor executor) {
        return from(Futures.transform(this, function, executor));
    }

    /** Hands the outcome to the callback on the main thread (see FutureUtils.addCallback). */
    public FutureChain<V> addCallback(FutureCallback<? super V> callback) {
        return whenSucceeded(callback);
    }

    public FutureChain<V> whenSucceeded(FutureCallback<? super V> callback) {
        FutureUtils.addCallback(this, callback);
        return this;
    }

    /** Same as {@link #from}. */
    public static <V> FutureChain<V> of(ListenableFuture<V> future) {
        return from(future);
    }

    /** Same as {@link #transformAsync}. */
    public <T> FutureChain<T> flatMap(AsyncFunction<? super V, ? extends T> function) {
        return transformAsync(function);
    }

    /** transformAsync with the step run on the given executor. */
    public <T> FutureChain<T> transformAsyncOn(AsyncFunction<? super V, ? extends T> function, Executor executor) {
        return from(Futures.transformAsync(this, function, executor));
    }

    /** A failure of the given type becomes the value the fallback makes of it. */
    public <X extends Throwable> FutureChain<V> catching(Class<X> exceptionType, Function<? super X, ? extends V> fallback) {
        return from(Futures.catching(this, exceptionType, fallback, MoreExecutors.directExecutor()));
    }
}
