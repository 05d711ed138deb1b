package eu;

import com.pf.common.rx.RxObservers;

/** An observer for work whose outcome needs nothing: an error goes to ErrorHandler.DEFAULT. */
public final class EmptyObserver {
    private EmptyObserver() {
    }

    public static <T> RxObservers.CallbackObserver<T> create() {
        return RxObservers.defaultObserver();
    }
}
