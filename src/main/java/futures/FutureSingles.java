/*
 * Forwards to FutureConverter.toSingle, where a null result reaches subscribers as a
 * NullPointerException error.
 */
package futures;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;

import io.reactivex.Single;

/** Guava futures as rx Singles (see FutureConverter.toSingle). */
public final class FutureSingles {
    private FutureSingles() {
    }

    public static <V> Single<V> toSingle(ListenableFuture<V> future, Executor executor) {
        return FutureConverter.toSingle(future, executor);
    }

}
