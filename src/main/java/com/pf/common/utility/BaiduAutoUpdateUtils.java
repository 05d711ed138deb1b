/*
 * Enum singleton whose only constant, INSTANCE, carries the checkUpdate entry point, which takes
 * an Activity.
 */
package com.pf.common.utility;

import android.app.Activity;

public enum BaiduAutoUpdateUtils {
    INSTANCE;

    public void checkUpdate(final Activity activity) {
    }
}
