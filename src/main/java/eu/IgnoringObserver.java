package eu;

import com.pf.common.rx.RxObservers;

/** An observer that ignores the outcome, an error included. */
public final class IgnoringObserver {
    private IgnoringObserver() {
    }

    public static <T> RxObservers.CallbackObserver<T> create() {
        return new RxObservers.CallbackObserver<>(null, null, null, null);
    }
}
