/*
 * Declares only a volatile static int cache, starting at -1, with no methods.
 */
package com.google.android.gms.common.util;

import com.google.android.gms.common.annotation.KeepForSdk;

@KeepForSdk
public class AndroidUtilsLight {
  private static volatile int cachedValue = -1;
}
