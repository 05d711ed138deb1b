package com.google.android.ads.gms.common.api.internal;

import android.os.RemoteException;

import com.google.android.ads.gms.common.Feature;
import com.google.android.ads.gms.common.annotation.KeepForSdk;
import com.google.android.ads.gms.common.api.Api;
import com.google.android.ads.gms.tasks.TaskCompletionSource;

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
    public ListenerHolder.ListenerKey<L> a() {
        // Throws if no ListenerHolder was assigned; the key comes straight from the holder.
        return this.a.b();
    }

    /**
     * Clears the held listener.
     */
    @KeepForSdk
    public void b() {
        // Only clears the holder's listener reference; the holder and its key stay in place.
        a.a();
    }

    @KeepForSdk
    public Feature[] c() {
        // Returns the array itself, not a copy.
        return this.b;
    }

    public final boolean d() {
        return this.c;
    }

    @KeepForSdk
    protected abstract void a(A client, TaskCompletionSource<Void> taskCompletionSource) throws RemoteException;
}
