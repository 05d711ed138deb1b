package rxutil;

import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

/** Error consumers for subscribe calls: one that drops the error (the shared one that logs it is ErrorHandler.DEFAULT). */
public final class ErrorConsumers {
    private ErrorConsumers() {
    }

    /** Drops the error. */
    public static Consumer<Throwable> emptyConsumer() {
        return Functions.emptyConsumer();
    }
}
