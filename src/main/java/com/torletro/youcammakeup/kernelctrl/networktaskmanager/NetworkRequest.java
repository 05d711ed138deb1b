package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * What the app's network requests wait on before they run.
 */
public final class NetworkRequest {

    private NetworkRequest() {
    }

    /** The network manager's init (the same wait its submitted requests take). */
    public static ListenableFuture<?> getConstraint() {
        return NetworkScheduler.get().fetchToken();
    }
}
