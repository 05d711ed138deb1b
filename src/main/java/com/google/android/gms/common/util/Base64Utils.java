/*
 * Wraps android.util.Base64 to turn byte arrays into strings, returning null for null input.
 */
package com.google.android.gms.common.util;

import android.util.Base64;

import com.google.android.gms.common.annotation.KeepForSdk;

@KeepForSdk
public final class Base64Utils {
  @KeepForSdk
  public static String encode(byte[] data) {
    if (data == null) {
      return null;
    }
    return Base64.encodeToString(data, 0);
  }

  @KeepForSdk
  public static String encodeUrlSafe(byte[] data) {
    if (data == null) {
      return null;
    }
    // Differs from encode only in the flag value passed to Base64.encodeToString.
    return Base64.encodeToString(data, 10);
  }
}
