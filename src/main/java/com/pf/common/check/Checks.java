package com.pf.common.check;

import androidx.annotation.Nullable;

import validation.Preconditions2;

/** Null checks that hand back the checked value (see Preconditions2). */
public final class Checks {
    private Checks() {
    }

    public static <T> T checkNotNull(@Nullable T reference) {
        return Preconditions2.checkNotNull(reference);
    }

    public static <T> T b(@Nullable T reference) {
        return Preconditions2.checkNotNull(reference);
    }
}
