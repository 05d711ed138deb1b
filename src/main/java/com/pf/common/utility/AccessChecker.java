package com.pf.common.utility;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.common.util.concurrent.FutureCallback;
import com.pf.common.utility.access.AccessCheck;

/**
 * A check that an activity or fragment can still be used, read again on every pass(), and the
 * wrappers that let a click, runnable or future callback run only while their checks pass. An
 * activity check fails once the activity finishes or is destroyed; a fragment check once the
 * fragment is not added or is being removed. The screens are held weakly.
 */
public abstract class AccessChecker implements ActivityUtils.AccessResult, ActivityUtils.Guard,
        ActivityUtils.AccessGate, ActivityUtils.Checker, AccessCheck,
        com.pf.common.utility.access.AccessResult {

    @Override
    public boolean pass() {
        return isActive();
    }

    private static AccessChecker from(final ConditionalGuards.Condition condition) {
        return new AccessChecker() {
            @Override
            public boolean isActive() {
                return condition.isActive();
            }
        };
    }

    public static AccessChecker of(Activity activity) {
        return from(ConditionalGuards.activityCondition(activity));
    }

    public static AccessChecker of(Fragment fragment) {
        return from(ConditionalGuards.fragmentCondition(fragment));
    }

    public static AccessChecker forActivity(Activity activity) {
        return of(activity);
    }

    public static AccessChecker forFragment(Fragment fragment) {
        return of(fragment);
    }

    public static AccessChecker check(Activity activity) {
        return of(activity);
    }

    public static AccessChecker a(Activity activity) {
        return of(activity);
    }

    public static AccessChecker a(Fragment fragment) {
        return of(fragment);
    }

    /** Passes while all the checks pass; they are read in order, up to the first that fails. */
    public static AccessChecker allOf(ConditionalGuards.Condition... checks) {
        return from(ConditionalGuards.allOf(checks));
    }

    public static AccessChecker a(ConditionalGuards.Condition first, ConditionalGuards.Condition second) {
        return allOf(first, second);
    }

    public static View.OnClickListener wrap(ConditionalGuards.Condition check, View.OnClickListener listener) {
        return ConditionalGuards.guardViewClickListener(check, listener);
    }

    public static DialogInterface.OnClickListener wrap(ConditionalGuards.Condition check, DialogInterface.OnClickListener listener) {
        return ConditionalGuards.guardDialogClickListener(check, listener);
    }

    public static Runnable wrap(ConditionalGuards.Condition check, Runnable runnable) {
        return ConditionalGuards.guardRunnable(check, runnable);
    }

    /** Success and failure are dropped while the check fails; onComplete of a task callback too. */
    public static <V> FutureCallback<V> wrap(ConditionalGuards.Condition check, FutureCallback<V> callback) {
        return ConditionalGuards.guardFutureCallback(check, callback);
    }

    public static View.OnClickListener a(ConditionalGuards.Condition check, View.OnClickListener listener) {
        return wrap(check, listener);
    }

    public static <V> FutureCallback<V> a(ConditionalGuards.Condition check, FutureCallback<V> callback) {
        return wrap(check, callback);
    }

    public static View.OnClickListener guard(ConditionalGuards.Condition check, View.OnClickListener listener) {
        return wrap(check, listener);
    }

    public static Runnable guard(ConditionalGuards.Condition check, Runnable runnable) {
        return wrap(check, runnable);
    }

    public static <V> FutureCallback<V> guard(ConditionalGuards.Condition check, FutureCallback<V> callback) {
        return wrap(check, callback);
    }

    public static <V> FutureCallback<V> wrapCallback(ConditionalGuards.Condition check, FutureCallback<V> callback) {
        return wrap(check, callback);
    }

    public static Runnable wrapRunnable(ConditionalGuards.Condition check, Runnable runnable) {
        return wrap(check, runnable);
    }
}
