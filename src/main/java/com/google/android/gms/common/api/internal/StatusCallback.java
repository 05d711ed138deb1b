package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.api.Status;

/**
 * Implementation of {@link IStatusCallback} that passes the received status on to its
 * result holder.
 *
 */
@KeepForSdk
public class StatusCallback extends IStatusCallback.Stub {
    @KeepForSdk
    private BaseImplementation.ResultHolder<Status> mResultHolder;

    @Override
    @KeepForSdk
    public void onResult(Status status) {
        // Passes the status to the result holder unchanged; a null holder throws a
        // NullPointerException.
        mResultHolder.setResult(status);
    }
}
