/*
 * Declares a single-method callback, onComplete, taking no arguments and returning nothing.
 */
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.annotation.KeepForSdk;

@KeepForSdk
public interface SignInConnectionListener {
    @KeepForSdk
    void onComplete();
}
