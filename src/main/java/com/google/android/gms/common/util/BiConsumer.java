package com.google.android.gms.common.util;

import com.google.android.gms.common.annotation.KeepForSdk;

/**
 * A BiConsumer for SDK use.
 */
@KeepForSdk
public interface BiConsumer<T, U> {
}
