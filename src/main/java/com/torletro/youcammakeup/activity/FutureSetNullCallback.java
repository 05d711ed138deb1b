/*
 * Completes a void future with null when the watched task completes, whatever the task's result
 * type, so callers waiting on the future learn only that the task ended.
 */
package com.torletro.youcammakeup.activity;

import com.google.common.util.concurrent.SettableFuture;

import futures.TaskCallback;

public class FutureSetNullCallback extends TaskCallback<Object> {
    final EditViewActivity activity;
    final SettableFuture<Void> future;

    FutureSetNullCallback(EditViewActivity editViewActivity, SettableFuture<Void> settableFuture) {
        activity = editViewActivity;
        future = settableFuture;
    }

    @Override
    public void onComplete() {
        future.set(null);
    }
}
