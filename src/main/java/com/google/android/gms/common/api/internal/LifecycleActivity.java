/*
 * Declares an empty public class with no fields or methods.
 */
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.annotation.KeepForSdk;

@KeepForSdk
public class LifecycleActivity {
}
