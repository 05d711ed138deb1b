package com.google.android.gms.common.util;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.ShowFirstParty;

/**
 * A clock to provide access to the current time.
 */
@KeepForSdk
@ShowFirstParty
public interface Clock {
  /**
   * Each method returns a long reading; implementations choose the source.
   */
  @KeepForSdk
  long currentTimeMillis();

  @KeepForSdk
  long elapsedRealtime();

  @KeepForSdk
  long nanoTime();
}
