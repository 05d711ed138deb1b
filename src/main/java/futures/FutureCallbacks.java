package futures;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;

/** Callbacks on Guava futures (see FutureUtils.addCallback). */
public final class FutureCallbacks {
    private FutureCallbacks() {
    }

    /** The callback runs on the main thread; returns the given future. */
    public static <V> ListenableFuture<V> addCallback(ListenableFuture<V> future, FutureCallback<? super V> callback) {
        return FutureUtils.addCallback(future, callback);
    }

    public static <V> ListenableFuture<V> addCallback(ListenableFuture<V> future, FutureCallback<? super V> callback, Executor executor) {
        return FutureUtils.addCallback(future, callback, executor);
    }
}
