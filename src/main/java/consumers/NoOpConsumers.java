/*
 * Supplies rx consumers that accept any value and discard it, built on RxJava's empty consumer.
 */
package consumers;

import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

/** Consumers that do nothing. */
public final class NoOpConsumers {
    private NoOpConsumers() {
    }

    /**
     * The type parameter is inferred at each call, so one method serves consumers of any element
     * type.
     */
    public static <T> Consumer<T> empty() {
        return Functions.emptyConsumer();
    }
}
