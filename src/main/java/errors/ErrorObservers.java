package errors;

import com.pf.common.rx.RxObservers;

/** Observers that ignore the outcome and hand an error to ErrorHandler.DEFAULT. */
public final class ErrorObservers {
    private ErrorObservers() {
    }

    public static RxObservers.CallbackObserver<Object> completableObserver() {
        return RxObservers.defaultObserver();
    }
}
