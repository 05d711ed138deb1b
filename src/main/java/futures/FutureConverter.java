package futures;

import com.google.common.util.concurrent.AbstractFuture;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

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

    /**
     * Emits the values of all the singles, in their order, once each has succeeded; the first
     * failure fails the whole.
     */
    public static Single<List<Object>> zipAll(final Iterable<? extends Single<?>> singles) {
        return Single.zip(singles, values -> Arrays.asList(values));
    }

    /**
     * Emits the values of the singles that succeed, in their order; a failed one is left out, so
     * the list can be shorter than the singles.
     */
    @SuppressWarnings("unchecked")
    public static <T> Single<List<T>> successfulAsList(final Iterable<? extends Single<?>> singles) {
        return Observable.fromIterable(singles)
                .concatMapEager(single -> ((Single<T>) single).toObservable().onErrorResumeNext(Observable.<T>empty()))
                .toList();
    }

    /**
     * The other way round (Single.as(SingleFuture::new)): a future that subscribes to the Single at
     * once and takes its value or failure; cancelling the future disposes the subscription.
     */
    public static final class SingleFuture<V> extends AbstractFuture<V> {
        private final Disposable disposable;

        public SingleFuture(Single<V> single) {
            disposable = single.subscribe(this::set, this::setException);
        }

        @Override
        protected void afterDone() {
            if (isCancelled()) {
                disposable.dispose();
            }
        }
    }
}
