package com.pf.common.utility;

import java.util.Locale;

/** The device's language. */
public final class LanguageUtils {
    private LanguageUtils() {
    }

    /** The ISO language code of the default locale, such as "en" or "zh". */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
