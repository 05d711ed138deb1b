package com.pf.common.utility;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Suppresses the warnings from the deprecated methods calling each other.
 */
@SuppressWarnings("deprecation")
public final class LocaleTags {

    @Deprecated
    public static String getLocaleTag() {
        return getDefaultLocaleTag();
    }

    @Deprecated
    public static String getDefaultLocaleTag() {
        return normalizeLocaleTag(toLocaleTag(LocaleDefaults.getDefaultLocale()));
    }

    @Deprecated
    public static String getLocaleTagFor(Locale locale) {
        return normalizeLocaleTag(toLocaleTag(locale));
    }

    /**
     * Leaves out the separator when there is no country, for example "en" instead of "en_"; a null
     * locale throws.
     */
    public static String toLocaleTag(Locale locale) {
        String language = locale.getLanguage();
        String country = locale.getCountry();
        StringBuilder sb = new StringBuilder(language);
        if (!TextUtils.isEmpty(country)) {
            sb.append("_");
            sb.append(country);
        }
        return sb.toString();
    }

    /*
     * A special handling for Locale "id_ID" and "in_ID". Returns "id_ID" if the
     * input is "in_ID". Returns the input on the other cases.
     */
    public static String normalizeLocaleTag(String localeTag) {
        // Only the exact string "in_ID" is rewritten; "in" alone or other cases pass through
        // unchanged.
        return "in_ID".equals(localeTag) ? "id_ID" : localeTag;
    }
}
