package com.google.android.ads.gms.common.util;

import com.google.android.ads.gms.common.annotation.KeepForSdk;

/**
 * A BiConsumer for SDK use.
 */
@KeepForSdk
public interface BiConsumer<T, U> {
}
