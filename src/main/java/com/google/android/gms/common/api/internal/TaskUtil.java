/*
 * Declares a public class with no members, kept by annotation.
 */
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.annotation.KeepForSdk;

@KeepForSdk
public class TaskUtil {
}
