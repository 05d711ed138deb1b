package com.pf.common.utility;

import android.app.Activity;

import com.pf.common.rx.hangup.HangUpConditions.HangUpCondition;

/** Hang-up conditions: rx work whose screen has gone is dropped (see ConditionalGuards). */
public final class HangUpUtils {
    private HangUpUtils() {
    }

    public static HangUpCondition fromActivity(Activity activity) {
        return ConditionalGuards.activityCondition(activity);
    }
}
