package com.pf.common.utility;

import android.app.Activity;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.common.util.concurrent.FutureCallback;

/**
 * Whether an activity or fragment can still be used, and callbacks that run only while it can
 * (see ConditionalGuards).
 */
public final class ComponentStates {
    private ComponentStates() {
    }

    public static boolean isActivityAlive(@Nullable Activity activity) {
        return ConditionalGuards.isActivityAlive(activity);
    }

    /** The fragment is added, not being removed, and its activity is alive. */
    public static boolean isFragmentAlive(@Nullable Fragment fragment) {
        return ConditionalGuards.isFragmentAlive(fragment);
    }

    /** The activity's lifetime as a condition, read again each time. */
    public static ConditionalGuards.Condition lifecycleOf(Activity activity) {
        return ConditionalGuards.activityCondition(activity);
    }

    /** The callback, dropped while the condition does not hold. */
    public static <V> FutureCallback<V> bindCallback(ConditionalGuards.Condition condition, FutureCallback<V> callback) {
        return ConditionalGuards.guardFutureCallback(condition, callback);
    }
}
