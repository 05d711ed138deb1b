package com.google.android.gms.common.util;

/**
 * Denotes that the class, method or field has its visibility relaxed so that it is more visible than otherwise necessary to
 * make code testable.
 */
public @interface VisibleForTesting {
}
