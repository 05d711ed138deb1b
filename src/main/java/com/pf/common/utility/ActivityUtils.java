package com.pf.common.utility;

import android.app.Activity;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pf.common.rx.hangup.HangUpConditions.HangUpCondition;

/**
 * Checks whether an activity or fragment can still be used (not finishing, not destroyed; a
 * fragment added and not being removed), and the check types that the AccessChecker helpers hand
 * out. Each check is a ConditionalGuards.Condition, so it also gates rx hang-ups and the
 * ConditionalGuards wrappers.
 */
public final class ActivityUtils {
    private ActivityUtils() {
    }

    /** A check that is read again on every pass(), because the screen can close meanwhile. */
    public interface AliveCheck extends ConditionalGuards.Condition {
        boolean pass();
    }

    public interface AccessResult extends AliveCheck {
    }

    public interface Guard extends AliveCheck {
    }

    public interface AccessGate extends AliveCheck {
    }

    public interface Checker extends AliveCheck {
    }

    public static boolean isAlive(@Nullable Activity activity) {
        return ConditionalGuards.isActivityAlive(activity);
    }

    public static boolean isActivityAlive(@Nullable Activity activity) {
        return isAlive(activity);
    }

    public static boolean b(@Nullable Activity activity) {
        return isActivityAlive(activity);
    }

    /** The fragment is added, not being removed, and its activity is alive. */
    public static boolean isFragmentAlive(@Nullable Fragment fragment) {
        return ConditionalGuards.isFragmentAlive(fragment);
    }

    public static AccessChecker a(Activity activity) {
        return AccessChecker.of(activity);
    }

    public static AccessChecker aliveChecker(Activity activity) {
        return AccessChecker.of(activity);
    }

    /** Hang-up condition of an activity: the work is dropped once the activity is gone. */
    public static HangUpCondition wrap(Activity activity) {
        return AccessChecker.of(activity);
    }

    public static HangUpCondition lifecycleOf(Activity activity) {
        return AccessChecker.of(activity);
    }
}
