package errors;

import com.pf.common.rx.ErrorHandler;
import com.pf.common.rx.RxObservers;

import io.reactivex.functions.Action;

/** Observers that deal with an error themselves (the shared rx error handler is ErrorHandler.DEFAULT). */
public final class ErrorHandlers {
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
