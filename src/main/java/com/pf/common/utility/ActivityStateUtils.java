package com.pf.common.utility;

import android.app.Activity;

import androidx.annotation.Nullable;

/** Whether an activity can still be used (see ActivityState). */
public final class ActivityStateUtils {
    private ActivityStateUtils() {
    }

    public static boolean isAlive(@Nullable Activity activity) {
        return ActivityState.isAlive(activity);
    }
}
