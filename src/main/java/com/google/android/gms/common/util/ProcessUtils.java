/*
 * Declares static fields for a process name and id, plus a private constructor that prevents
 * instantiation.
 */
package com.google.android.gms.common.util;

import com.google.android.gms.common.annotation.KeepForSdk;

@KeepForSdk
public class ProcessUtils {
  private static String processName;
  private static int processId;

  private ProcessUtils() {}
}
