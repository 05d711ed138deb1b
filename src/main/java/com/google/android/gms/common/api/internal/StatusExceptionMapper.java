package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.api.Status;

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
    Exception getException(Status status);
}
