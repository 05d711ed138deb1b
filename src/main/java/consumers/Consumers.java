package consumers;

import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

/** Ready-made rx consumers. */
public final class Consumers {
    private Consumers() {
    }

    /** A consumer that ignores what it gets. */
    public static <T> Consumer<T> ignore() {
        return Functions.emptyConsumer();
    }
}
