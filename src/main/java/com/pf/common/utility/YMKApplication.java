package com.pf.common.utility;

import android.content.Context;

import com.google.android.play.core.splitcompat.SplitCompatApplication;

import app.context.PfCommon;

/**
 * Uses SplitCompatApplication as the base so split install support is set up from
 * attachBaseContext, where the app's shared context is also set.
 */
public class YMKApplication extends SplitCompatApplication {
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The app's shared context is set before anything else runs.
        PfCommon.setContext(this);
    }
}
