package errors;

import com.pf.common.rx.RxObservers;

/** An observer that ignores the outcome and hands an error to ErrorHandler.DEFAULT. */
public final class ErrorObserver {
    private ErrorObserver() {
    }

    public static <T> RxObservers.CallbackObserver<T> create() {
        return RxObservers.defaultObserver();
    }
}
