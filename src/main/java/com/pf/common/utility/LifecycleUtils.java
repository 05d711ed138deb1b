package com.pf.common.utility;

import android.app.Activity;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/** Whether an activity or fragment can still be used (see ConditionalGuards). */
public final class LifecycleUtils {
    private LifecycleUtils() {
    }

    public static boolean isActivityAlive(@Nullable Activity activity) {
        return ConditionalGuards.isActivityAlive(activity);
    }

    public static boolean isFragmentAlive(@Nullable Fragment fragment) {
        return ConditionalGuards.isFragmentAlive(fragment);
    }
}
