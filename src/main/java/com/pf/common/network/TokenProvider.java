package com.pf.common.network;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Gives NetworkTaskManager the value a request waits for before it is queued (the app's init
 * domain handler); it may send its own requests through the submitter.
 */
public interface TokenProvider {
    ListenableFuture<String> fetchToken(NetworkTaskManager.TaskSubmitter submitter);
}
