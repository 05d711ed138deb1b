package futures;

import com.google.common.util.concurrent.ListenableFuture;

/** A Guava future with steps chained on it (see FutureChain). */
public final class FluentFutures {
    private FluentFutures() {
    }

    public static <V> FutureChain<V> from(ListenableFuture<V> future) {
        return FutureChain.from(future);
    }
}
