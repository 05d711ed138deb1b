/*
 * Empty final utility class carrying only the KeepForSdk annotation.
 */
package com.google.android.gms.common.util;

import com.google.android.gms.common.annotation.KeepForSdk;

@KeepForSdk
public final class DataUtils {
}
