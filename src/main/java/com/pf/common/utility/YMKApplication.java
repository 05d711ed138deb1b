package com.pf.common.utility;

import android.content.Context;

import com.google.android.play.core.splitcompat.SplitCompatApplication;

/**
 * Uses SplitCompatApplication as the base so split install support is set up from
 * attachBaseContext.
 */
public class YMKApplication extends SplitCompatApplication {
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
