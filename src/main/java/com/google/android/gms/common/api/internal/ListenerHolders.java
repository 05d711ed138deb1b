package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.annotation.KeepForSdk;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A class that stores listener holders.
 */
@KeepForSdk
public class ListenerHolders {
    /**
     * Weak keys let a holder be collected once nothing else refers to it; the set never keeps one
     * alive.
     */
    private final Set<ListenerHolder<?>> a =
            Collections.newSetFromMap(new WeakHashMap<ListenerHolder<?>, Boolean>());

    /**
     * Sets the underlying listener object to `null` in every {@link ListenerHolder}
     * contained in this class.
     */
    public final void zab() {
        for (ListenerHolder<?> listener : a) {
            listener.clear();
        }
        a.clear();
    }
}
