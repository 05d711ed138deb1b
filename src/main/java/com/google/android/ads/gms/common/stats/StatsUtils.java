package com.google.android.ads.gms.common.stats;

import com.google.android.ads.gms.common.annotation.KeepForSdk;

/**
 * No members; only the default public constructor exists.
 */
@KeepForSdk
public class StatsUtils {
}
