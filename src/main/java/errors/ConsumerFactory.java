package errors;

import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

/** Consumers for subscriptions whose values need nothing. */
public final class ConsumerFactory {
    private ConsumerFactory() {
    }

    public static <T> Consumer<T> create() {
        return Functions.emptyConsumer();
    }
}
