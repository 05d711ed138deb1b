/*
 * Constant-free enum of Reference helpers: a shared weak reference to null serves as the empty
 * reference, and getOrNull accepts a null reference.
 */
package com.pf.common.utility;

import androidx.annotation.Nullable;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public enum References {
    ;
    public static final Reference EMPTY_REFERENCE = new WeakReference(null);

    @Nullable
    public static <T> T getOrNull(@Nullable final Reference<T> ref) {
        return ref == null ? null : ref.get();
    }

    public static <T> Reference<T> emptyReference() {
        return EMPTY_REFERENCE;
    }
}
