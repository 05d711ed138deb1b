/*
 * Queues a NetworkTaskManager request, returning a future of a string result.
 */
package com.pf.common.network;

import androidx.annotation.NonNull;

import com.google.common.util.concurrent.ListenableFuture;

public interface TaskSubmitter {
    ListenableFuture<String> enqueue(@NonNull NetworkTaskManager.Request request);
}
