package com.pf.common.utility;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/** Whether a fragment can still be used (see ConditionalGuards.isFragmentAlive). */
public final class FragmentUtils {
    private FragmentUtils() {
    }

    public static boolean isAlive(@Nullable Fragment fragment) {
        return ConditionalGuards.isFragmentAlive(fragment);
    }
}
