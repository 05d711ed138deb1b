package com.google.android.gms.common.api.internal;

import android.os.RemoteException;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * A call on a client whose outcome is set on a {@link TaskCompletionSource}.
 *
 */
@KeepForSdk
public abstract class TaskApiCall<A extends Api.AnyClient, ResultT> {
    /**
     * Always null, so zab() returns null and callers must handle a missing feature list.
     */
    private final Feature[] a = null;
    private final boolean b;

    @Deprecated
    @KeepForSdk
    public TaskApiCall() {
        // Always false here, so shouldAutoResolveMissingFeatures() returns false unless a subclass overrides it.
        b = false;
    }

    @KeepForSdk
    protected abstract void doExecute(A client, TaskCompletionSource<ResultT> taskCompletionSource) throws RemoteException;

    public final Feature[] zab() {
        return this.a;
    }

    @KeepForSdk
    public boolean shouldAutoResolveMissingFeatures() {
        return this.b;
    }

    /**
     * Builder for {@link TaskApiCall}.
     *
     * @param <A>      Client type
     * @param <ResultT> Result type
     */
    @KeepForSdk
    public static class Builder<A extends Api.AnyClient, ResultT> {
        /**
         * Starts true; only code in TaskApiCall can create a Builder.
         */
        private boolean a = true;

        private Builder() {
        }
    }
}
