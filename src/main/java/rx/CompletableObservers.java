package rx;

import com.pf.common.rx.RxObservers;

import io.reactivex.functions.Action;

/** Observers for a Completable whose end needs at most a callback (see RxObservers). */
public final class CompletableObservers {
    private CompletableObservers() {
    }

    public static RxObservers.CallbackObserver<Object> empty() {
        return RxObservers.defaultObserver();
    }

    public static RxObservers.CallbackObserver<Object> onComplete(Action onComplete) {
        return RxObservers.a(onComplete);
    }

    /** Ignores completion but hands an error to the consumer. */
    public static RxObservers.CallbackObserver<Object> onError(io.reactivex.functions.Consumer<? super Throwable> onError) {
        return new RxObservers.CallbackObserver<>(null, null, onError, null);
    }

    /** Same as {@link #empty}. */
    public static RxObservers.CallbackObserver<Object> ignoring() {
        return RxObservers.defaultObserver();
    }
}
