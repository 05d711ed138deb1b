package com.google.android.gms.common.api.internal;

import android.os.RemoteException;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * A method that registers a listener held in a {@link ListenerHolder} with a client.
 *
 * @param <A> Client type
 * @param <L> Listener type
 */
@KeepForSdk
public abstract class RegisterListenerMethod<A extends Api.AnyClient, L> {
    private ListenerHolder<L> a;
    private Feature[] b;
    private boolean c;

    /**
     * Gets the key of the held listener.
     */
    @KeepForSdk
    public ListenerHolder.ListenerKey<L> getListenerKey() {
        // Throws if no ListenerHolder was assigned; the key comes straight from the holder.
        return this.a.getListenerKey();
    }

    /**
     * Clears the held listener.
     */
    @KeepForSdk
    public void clearListener() {
        // Only clears the holder's listener reference; the holder and its key stay in place.
        a.clear();
    }

    @KeepForSdk
    public Feature[] getRequiredFeatures() {
        // Returns the array itself, not a copy.
        return this.b;
    }

    public final boolean zab() {
        return this.c;
    }

    @KeepForSdk
    protected abstract void registerListener(A client, TaskCompletionSource<Void> taskCompletionSource) throws RemoteException;
}
