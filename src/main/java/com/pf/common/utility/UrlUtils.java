package com.pf.common.utility;

import android.net.Uri;

import androidx.annotation.Nullable;

/** What kind of address a text is. */
public final class UrlUtils {
    private UrlUtils() {
    }

    /** True for an http or https address (a SKU guid or a deep link is not one). */
    public static boolean isWebUrl(@Nullable String text) {
        if (text == null) {
            return false;
        }
        String scheme = Uri.parse(text.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
