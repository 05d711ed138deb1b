package observers;

import com.pf.common.rx.RxObservers;

import io.reactivex.functions.Consumer;

/** Observers for a Single whose value needs at most a callback (see RxObservers). */
public final class SingleObservers {
    private SingleObservers() {
    }

    public static <T> RxObservers.CallbackObserver<T> onSuccess(Consumer<? super T> onSuccess) {
        return RxObservers.fromConsumer(onSuccess);
    }

    public static <T> RxObservers.CallbackObserver<T> ignoreResult() {
        return RxObservers.defaultObserver();
    }
}
