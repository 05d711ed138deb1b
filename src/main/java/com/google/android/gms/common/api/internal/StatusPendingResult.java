package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * A pending result whose result is the status itself.
 */
@KeepForSdk
public class StatusPendingResult extends BasePendingResult {
    /**
     * {@inheritDoc}
     */
    @Override
    protected Result createFailedResult(Status status) {
        // A Status is itself a Result, so it serves as the result, including failures.
        return status;
    }
}
