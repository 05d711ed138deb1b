package com.google.android.ads.gms.common.api.internal;

import com.google.android.ads.gms.common.annotation.KeepForSdk;
import com.google.android.ads.gms.common.api.Result;
import com.google.android.ads.gms.common.api.Status;

/**
 * A pending result whose result is the status itself.
 */
@KeepForSdk
public class StatusPendingResult extends BasePendingResult {
    /**
     * {@inheritDoc}
     */
    @Override
    protected Result b(Status status) {
        // A Status is itself a Result, so it serves as the result, including failures.
        return status;
    }
}
