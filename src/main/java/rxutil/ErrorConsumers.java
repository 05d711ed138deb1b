package rxutil;

import com.pf.common.rx.ErrorHandler;

import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

/** Error consumers for subscribe calls: the shared handler that logs the error, or one that drops it. */
public final class ErrorConsumers {
    /** Logs the error (network errors and interruptions are dropped, fatal ones rethrown; see ErrorHandler). */
    public static final ErrorHandler LOG = ErrorHandler.DEFAULT;

    private ErrorConsumers() {
    }

    public static Consumer<Throwable> defaultHandler() {
        return ErrorHandler.DEFAULT;
    }

    /** Drops the error. */
    public static Consumer<Throwable> emptyConsumer() {
        return Functions.emptyConsumer();
    }
}
