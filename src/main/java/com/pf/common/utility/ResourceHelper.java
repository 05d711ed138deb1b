/*
 * Static-only holder whose getString passes the resource id unchanged to ResourceUtils.getString
 * and returns that text.
 */
package com.pf.common.utility;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

/** The app's strings (see ResourceUtils). */
public final class ResourceHelper {
    /**
     * Private, so no instance can be made outside this class.
     */
    private ResourceHelper() {
    }

    @NonNull
    public static String getString(@StringRes int resId) {
        return ResourceUtils.getString(resId);
    }
}
