/*
 * Wraps a BasePendingResult held in field a and forwards each overridden method to it, returning
 * its values unchanged. Cancellation, callbacks, status listeners and zam all act on the wrapped
 * object, so field a must be non-null before any of these calls.
 */
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

/**
 * An {@link OptionalPendingResult} that delegates every call to a wrapped pending result.
 */

@KeepForSdk
public final class OptionalPendingResultImpl<R extends Result> extends OptionalPendingResult<R> {
    private BasePendingResult<R> a;

    @Override
    public final void cancel() {
        a.cancel();
    }

    @Override
    public final boolean isCanceled() {
        return a.isCanceled();
    }

    @Override
    public final void setResultCallback(ResultCallback<? super R> callback) {
        a.setResultCallback(callback);
    }

    @Override
    public final void addStatusListener(PendingResult.StatusListener statusListener) {
        a.addStatusListener(statusListener);
    }

    @Override
    public final Integer zam() {
        // Passes the wrapped result's Integer through as is.
        return a.zam();
    }
}
