package com.pf.common.checks;

import androidx.annotation.Nullable;

import validation.Preconditions2;

/**
 * Null checks that hand back the checked value, throwing NullPointerException (with the message,
 * when one is given) for null; the checks are Preconditions2's.
 */
public final class NonNullChecks {
    private NonNullChecks() {
    }

    public static <T> T checkNotNull(@Nullable T reference) {
        return Preconditions2.checkNotNull(reference);
    }

    public static <T> T checkNotNull(@Nullable T reference, Object errorMessage) {
        return Preconditions2.checkNotNull(reference, errorMessage);
    }

    public static <T> T check(@Nullable T reference) {
        return checkNotNull(reference);
    }
}
