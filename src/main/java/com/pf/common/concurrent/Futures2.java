package com.pf.common.concurrent;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;

import futures.FutureUtils;

/**
 * The future helpers of com.pf.common under their own name; the work is FutureUtils': callbacks
 * run on the main thread unless an executor is given, and a task callback also hears onComplete.
 */
public final class Futures2 {
    private Futures2() {
    }

    /** @return the given future, for chaining */
    public static <V> ListenableFuture<V> addCallback(ListenableFuture<V> future, FutureCallback<? super V> callback) {
        return FutureUtils.addCallback(future, callback);
    }

    public static <V> ListenableFuture<V> addCallbackOn(ListenableFuture<V> future, FutureCallback<? super V> callback, Executor executor) {
        return FutureUtils.addCallback(future, callback, executor);
    }
}
