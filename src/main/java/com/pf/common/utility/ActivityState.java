package com.pf.common.utility;

import android.app.Activity;

import androidx.annotation.Nullable;

/**
 * Whether an activity can still be used: it exists, is not finishing and not destroyed. The
 * condition form holds the activity weakly and is read again on every call.
 */
public final class ActivityState implements ConditionalGuards.Condition {
    private final ConditionalGuards.Condition condition;

    private ActivityState(ConditionalGuards.Condition condition) {
        this.condition = condition;
    }

    public static ActivityState activityCondition(Activity activity) {
        return new ActivityState(ConditionalGuards.activityCondition(activity));
    }

    public static boolean isActivityAlive(@Nullable Activity activity) {
        return ConditionalGuards.isActivityAlive(activity);
    }

    public static boolean isAlive(@Nullable Activity activity) {
        return isActivityAlive(activity);
    }

    @Override
    public boolean isActive() {
        return condition.isActive();
    }

    public boolean isAlive() {
        return isActive();
    }
}
