package com.google.android.ads.gms.common.api.internal;

import com.google.android.ads.gms.common.annotation.KeepForSdk;
import com.google.android.ads.gms.common.api.OptionalPendingResult;
import com.google.android.ads.gms.common.api.PendingResult;
import com.google.android.ads.gms.common.api.Result;
import com.google.android.ads.gms.common.api.ResultCallback;

/**
 * An {@link OptionalPendingResult} that delegates every call to a wrapped pending result.
 */

@KeepForSdk
public final class OptionalPendingResultImpl<R extends Result> extends OptionalPendingResult<R> {
    /**
     * Every method forwards to this result; if it is null, each call throws a
     * NullPointerException.
     */
    private BasePendingResult<R> a;

    @Override
    public final void a() {
        a.a();
    }

    @Override
    public final boolean b() {
        return a.b();
    }

    @Override
    public final void a(ResultCallback<? super R> callback) {
        a.a(callback);
    }

    @Override
    public final void a(PendingResult.StatusListener statusListener) {
        a.a(statusListener);
    }

    @Override
    public final Integer c() {
        // Returns whatever the wrapped result reports, including null.
        return a.c();
    }
}
