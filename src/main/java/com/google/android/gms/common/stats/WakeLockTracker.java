/*
 * Holds one eagerly created shared instance in a static field and a static debug flag that starts
 * as false.
 */
package com.google.android.gms.common.stats;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.util.VisibleForTesting;

@KeepForSdk
public class WakeLockTracker {
  private static WakeLockTracker instance = new WakeLockTracker();
  @VisibleForTesting private static boolean debugEnabled = false;
}
