package futures;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.concurrent.CallingThread;

import java.util.concurrent.Executor;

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
        final ActionFutureCallback<?> action = (ActionFutureCallback<?>) callback;
        Futures.addCallback(future, new FutureCallback<V>() {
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
        }, executor);
        return future;
    }
}
