/*
 * Holds only a private constructor, so the class cannot be instantiated.
 */
package com.google.android.gms.common.util;

import com.google.android.gms.common.annotation.KeepForSdk;

@KeepForSdk
public final class GmsVersion {
  private GmsVersion() {}
}
