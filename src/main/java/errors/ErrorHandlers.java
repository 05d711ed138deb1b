package errors;

import com.pf.common.rx.ErrorHandler;
import com.pf.common.rx.RxObservers;

import io.reactivex.functions.Action;

/** The shared rx error handler, and observers that deal with an error themselves. */
public final class ErrorHandlers {
    public static final ErrorHandler DEFAULT = ErrorHandler.DEFAULT;
    public static final ErrorHandler LOG = ErrorHandler.DEFAULT;

    private ErrorHandlers() {
    }

    /**
     * Runs the action once the work has ended, well or not; an error is first handed to
     * ErrorHandler.DEFAULT.
     */
    public static <T> RxObservers.CallbackObserver<T> withCompletion(Action onEnd) {
        return new RxObservers.CallbackObserver<>(null, null, ErrorHandler.DEFAULT, onEnd);
    }

    /** Ignores the outcome, an error included. */
    public static <T> RxObservers.CallbackObserver<T> ignoreErrors() {
        return new RxObservers.CallbackObserver<>(null, null, null, null);
    }
}
