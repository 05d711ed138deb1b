package futures;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;

import io.reactivex.Single;

/**
 * Turns Guava futures into RxJava types.
 */
public final class FutureConverter {

    private FutureConverter() {
    }

    /**
     * The Single emits the future's value, or its failure, on the executor; disposing the
     * subscription cancels the future.
     */
    public static <V> Single<V> toSingle(final ListenableFuture<V> future, final Executor executor) {
        return Single.create(emitter -> {
            emitter.setCancellable(() -> future.cancel(true));
            FutureUtils.addCallback(future, new FutureCallback<V>() {
                @Override
                public void onSuccess(V result) {
                    if (result == null) {
                        emitter.onError(new NullPointerException("The future returned null"));
                    } else {
                        emitter.onSuccess(result);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // A future cancelled by disposing has no one left to tell.
                    emitter.tryOnError(t);
                }
            }, executor);
        });
    }
}
