package com.google.android.gms.common.util;

import com.google.android.gms.common.annotation.KeepForSdk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Indicates that the annotated class is a public Dynamite Api.
 */
@Target({ElementType.TYPE})
@KeepForSdk
public @interface DynamiteApi {
}
