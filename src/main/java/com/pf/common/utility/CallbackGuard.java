package com.pf.common.utility;

import android.app.Activity;

import com.google.common.util.concurrent.FutureCallback;

/** Future callbacks that run only while their screen can still be used (see ConditionalGuards). */
public final class CallbackGuard {
    private CallbackGuard() {
    }

    public static ConditionalGuards.Condition ofActivity(Activity activity) {
        return ConditionalGuards.activityCondition(activity);
    }

    public static <V> FutureCallback<V> wrap(ConditionalGuards.Condition condition, FutureCallback<V> callback) {
        return ConditionalGuards.guardFutureCallback(condition, callback);
    }
}
