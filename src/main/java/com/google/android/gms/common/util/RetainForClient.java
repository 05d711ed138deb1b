/*
 * Annotation type with no elements; no Target or Retention is given, so Java's defaults apply.
 */
package com.google.android.gms.common.util;

import com.google.android.gms.common.annotation.KeepForSdk;

@KeepForSdk
public @interface RetainForClient {
}
