package com.google.android.ads.gms.common.api.internal;

import com.google.android.ads.gms.common.annotation.KeepForSdk;
import com.google.android.ads.gms.common.api.Releasable;
import com.google.android.ads.gms.common.api.Result;
import com.google.android.ads.gms.common.api.Status;
import com.google.android.ads.gms.common.data.DataHolder;

/**
 * A result made of a status and a data holder; releasing it closes the data holder.
 */
@KeepForSdk
public class DataHolderResult implements Releasable, Result {

    /**
     * Both fields are protected and set by no code in this class.
     */
    @KeepForSdk
    protected Status a;
    @KeepForSdk
    protected DataHolder b;

    /**
     * {@inheritDoc}
     */
    @Override
    @KeepForSdk
    public Status a() {
        return a;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @KeepForSdk
    public void b() {
        // A result without a data holder has nothing to release, so this call is then a no-op.
        if (b != null) {
            b.close();
        }
    }
}
