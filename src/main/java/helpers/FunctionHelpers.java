package helpers;

import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

/** Ready-made rx functions. */
public final class FunctionHelpers {
    private FunctionHelpers() {
    }

    /** A consumer that does nothing with what it gets. */
    public static <T> Consumer<T> emptyConsumer() {
        return Functions.emptyConsumer();
    }
}
