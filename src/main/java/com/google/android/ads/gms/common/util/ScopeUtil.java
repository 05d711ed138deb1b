package com.google.android.ads.gms.common.util;

import com.google.android.ads.gms.common.annotation.KeepForSdk;

/**
 * Private constructor and no members, so no instance is ever created.
 */
@KeepForSdk
public final class ScopeUtil {
  private ScopeUtil() {}
}
