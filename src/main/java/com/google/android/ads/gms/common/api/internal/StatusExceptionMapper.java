package com.google.android.ads.gms.common.api.internal;

import com.google.android.ads.gms.common.annotation.KeepForSdk;
import com.google.android.ads.gms.common.api.Status;

/**
 * Translates Status objects into {@link Exception}s.
 *
 */
@KeepForSdk
public interface StatusExceptionMapper {

    /**
     * Returns an exception corresponding to the given status.
     */
    @KeepForSdk
    Exception a(Status status);
}
