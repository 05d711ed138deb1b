package errors;

import com.pf.common.rx.RxObservers;

/** An observer that ignores the result and hands an error to ErrorHandler.DEFAULT (which logs it). */
public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static <T> RxObservers.CallbackObserver<T> create() {
        return RxObservers.defaultObserver();
    }
}
