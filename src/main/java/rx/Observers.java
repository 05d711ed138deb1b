package rx;

import com.pf.common.rx.RxObservers;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

/** Observers that take one callback (see RxObservers). */
public final class Observers {
    private Observers() {
    }

    /** Hands a Single's value to the consumer. */
    public static <T> RxObservers.CallbackObserver<T> ofSuccess(Consumer<? super T> onSuccess) {
        return RxObservers.fromConsumer(onSuccess);
    }

    /** Runs the action when the work completes. */
    public static <T> RxObservers.CallbackObserver<T> onComplete(Action onComplete) {
        return RxObservers.a(onComplete);
    }
}
