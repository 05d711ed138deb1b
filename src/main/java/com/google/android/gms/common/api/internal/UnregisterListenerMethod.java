/*
 * Abstract base whose single method receives a client of type A and a Boolean TaskCompletionSource
 * and may throw RemoteException; subclasses implement it.
 */
package com.google.android.gms.common.api.internal;

import android.os.RemoteException;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.tasks.TaskCompletionSource;

@KeepForSdk
public abstract class UnregisterListenerMethod<A extends Api.AnyClient, L> {

    @KeepForSdk
    protected abstract void unregisterListener(A client, TaskCompletionSource<Boolean> taskCompletionSource) throws RemoteException;
}
