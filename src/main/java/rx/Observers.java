package rx;

import com.pf.common.rx.RxObservers;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

/** Observers that take one callback (see RxObservers). */
public final class Observers {
    private Observers() {
    }

    /** Runs the action when the work completes. */
    public static <T> RxObservers.CallbackObserver<T> onComplete(Action onComplete) {
        return RxObservers.a(onComplete);
    }

    /** Same as {@link #ofSuccess}. */
    public static <T> RxObservers.CallbackObserver<T> fromConsumer(Consumer<? super T> onSuccess) {
        return RxObservers.fromConsumer(onSuccess);
    }

    /** Ignores the outcome but hands an error to the consumer. */
    public static <T> RxObservers.CallbackObserver<T> onError(Consumer<? super Throwable> onError) {
        return new RxObservers.CallbackObserver<>(null, null, onError, null);
    }

    /** Ignores the outcome; an error goes to ErrorHandler.DEFAULT. */
    public static <T> RxObservers.CallbackObserver<T> completableObserver() {
        return RxObservers.defaultObserver();
    }
}
