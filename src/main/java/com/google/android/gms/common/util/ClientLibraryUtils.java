/*
 * Queries other installed packages through the wrapped package manager, either reading an integer
 * version from a package's manifest metadata or checking whether it carries the system flag.
 * getClientVersion depends on getPackageInfo, which turns an unknown package name into null. A
 * missing package or missing metadata gives -1 or false rather than an exception.
 */
package com.google.android.gms.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.wrappers.Wrappers;

/**
 * Some utils to help client libraries.
 */
@KeepForSdk
public class ClientLibraryUtils {
  private ClientLibraryUtils() {}

  /**
   * Returns -1 when the package is not found, has no applicationInfo or metadata bundle, or lacks
   * the com.google.android.gms.version key; otherwise returns that stored int.
   */
  @KeepForSdk
  public static int getClientVersion(Context context, String str) {
    PackageInfo packageInfo = getPackageInfo(context, str);
    if (packageInfo == null || packageInfo.applicationInfo == null) {
      return -1;
    }
    Bundle bundle = packageInfo.applicationInfo.metaData;
    if (bundle == null) {
      return -1;
    }
    return bundle.getInt("com.google.android.gms.version", -1);
  }

  /**
   * Catches NameNotFoundException and returns null, so callers must null-check before reading
   * applicationInfo.
   */
  private static PackageInfo getPackageInfo(Context context, String str) {
    try {
      return Wrappers.packageManager(context).getPackageInfo(str, 128);
    } catch (PackageManager.NameNotFoundException e) {
      return null;
    }
  }

  /**
   * An unknown package gives false rather than throwing; a known one is a system package only when
   * the FLAG_SYSTEM bit is set.
   */
  public static boolean isSystemPackage(Context context, String str) {
    "com.google.android.gms".equals(str);
    int flags;
    try {
      flags = Wrappers.packageManager(context).getApplicationInfo(str, 0).flags;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
    return (flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0;
  }

  @KeepForSdk
  public static boolean isPackageSide() {
    return false;
  }
}
