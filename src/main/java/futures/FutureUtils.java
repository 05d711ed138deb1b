package futures;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.concurrent.CallingThread;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * Helpers over Guava's ListenableFuture.
 */
public final class FutureUtils {

    private FutureUtils() {
    }

    /**
     * Runs the callback on the main thread.
     *
     * @return the given future, for chaining
     */
    public static <V> ListenableFuture<V> addCallback(ListenableFuture<V> future, FutureCallback<? super V> callback) {
        return addCallback(future, callback, CallingThread.MAIN);
    }

    /**
     * Runs the callback on the executor; an ActionFutureCallback also hears onComplete after
     * onSuccess or onFailure, even when those throw.
     *
     * @return the given future, for chaining
     */
    public static <V> ListenableFuture<V> addCallback(ListenableFuture<V> future, final FutureCallback<? super V> callback, Executor executor) {
        if (!(callback instanceof ActionFutureCallback)) {
            Futures.addCallback(future, callback, executor);
            return future;
        }
        Futures.addCallback(future, withOnComplete(callback, (ActionFutureCallback<?>) callback), executor);
        return future;
    }

    /** The callback as a plain FutureCallback that runs action.onComplete after onSuccess or onFailure, even when those throw. */
    static <V> FutureCallback<V> withOnComplete(final FutureCallback<? super V> callback, final ActionFutureCallback<?> action) {
        return new FutureCallback<V>() {
            @Override
            public void onSuccess(V result) {
                try {
                    callback.onSuccess(result);
                } finally {
                    action.onComplete();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                try {
                    callback.onFailure(t);
                } finally {
                    action.onComplete();
                }
            }
        };
    }

    /** Same as {@link #addCallback(ListenableFuture, FutureCallback)}. */
    public static <V> ListenableFuture<V> withCallback(ListenableFuture<V> future, FutureCallback<? super V> callback) {
        return addCallback(future, callback);
    }

    /**
     * Blocks until the future is done and returns its value. The future's own unchecked failure
     * is thrown as it is, so callers can catch it by its type; a checked one comes wrapped in a
     * RuntimeException. An interrupt while waiting keeps the thread's interrupt flag set.
     */
    public static <V> V awaitResult(Future<V> future) {
        try {
            return future.get();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        }
    }

    /** Same as {@link #awaitResult}. */
    public static <V> V await(Future<V> future) {
        return awaitResult(future);
    }

    /** Same as {@link #addCallback(ListenableFuture, FutureCallback, Executor)}. */
    public static <V> ListenableFuture<V> addCallbackOn(ListenableFuture<V> future, FutureCallback<? super V> callback, Executor executor) {
        return addCallback(future, callback, executor);
    }
}
