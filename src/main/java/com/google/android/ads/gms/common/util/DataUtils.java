package com.google.android.ads.gms.common.util;

import com.google.android.ads.gms.common.annotation.KeepForSdk;

/**
 * Final with no members, so it cannot be subclassed.
 */
@KeepForSdk
public final class DataUtils {
}
