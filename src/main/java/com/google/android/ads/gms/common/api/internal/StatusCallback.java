package com.google.android.ads.gms.common.api.internal;

import com.google.android.ads.gms.common.annotation.KeepForSdk;
import com.google.android.ads.gms.common.api.Status;

/**
 * Implementation of {@link IStatusCallback} that passes the received status on to its
 * result holder.
 *
 */
@KeepForSdk
public class StatusCallback extends IStatusCallback.Stub {
    @KeepForSdk
    private BaseImplementation.ResultHolder<Status> a;

    @Override
    @KeepForSdk
    public void a(Status status) {
        // Passes the status to the result holder unchanged; a null holder throws a
        // NullPointerException.
        a.a(status);
    }
}
