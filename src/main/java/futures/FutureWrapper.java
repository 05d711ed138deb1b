package futures;

import com.google.common.util.concurrent.ListenableFuture;

/** Wraps a Guava future so that steps can be chained on it (see FutureChain). */
public final class FutureWrapper {
    private FutureWrapper() {
    }

    public static <V> FutureChain<V> wrap(ListenableFuture<V> future) {
        return FutureChain.from(future);
    }
}
