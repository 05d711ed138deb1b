package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

/**
 * A result made of a status and a data holder; releasing it closes the data holder.
 */
@KeepForSdk
public class DataHolderResult implements Releasable, Result {

    /**
     * Both fields are protected and set by no code in this class.
     */
    @KeepForSdk
    protected Status mStatus;
    @KeepForSdk
    protected DataHolder mDataHolder;

    /**
     * {@inheritDoc}
     */
    @Override
    @KeepForSdk
    public Status getStatus() {
        return mStatus;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @KeepForSdk
    public void release() {
        // A result without a data holder has nothing to release, so this call is then a no-op.
        if (mDataHolder != null) {
            mDataHolder.close();
        }
    }
}
