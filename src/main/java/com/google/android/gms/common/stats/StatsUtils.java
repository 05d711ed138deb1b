/*
 * Empty class carrying only the KeepForSdk annotation, with no members.
 */
package com.google.android.gms.common.stats;

import com.google.android.gms.common.annotation.KeepForSdk;

@KeepForSdk
public class StatsUtils {
}
