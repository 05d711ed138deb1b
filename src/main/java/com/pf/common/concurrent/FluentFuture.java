package com.pf.common.concurrent;

import com.google.common.util.concurrent.ListenableFuture;

import futures.FutureChain;

/** A Guava future with steps chained on it (see FutureChain). */
public final class FluentFuture {
    private FluentFuture() {
    }

    public static <V> FutureChain<V> from(ListenableFuture<V> future) {
        return FutureChain.from(future);
    }
}
