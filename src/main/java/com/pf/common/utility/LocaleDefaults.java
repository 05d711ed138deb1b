package com.pf.common.utility;

import android.os.LocaleList;

import com.pf.common.android.PackageUtils;

import java.util.Locale;

public abstract class LocaleDefaults {

    /**
     * Returns the default locale as a tag.
     *
     * @return Language tag in format {language}_{country}
     */
    public static String getDefaultLocaleTag() {
        return formatLocale(getDefaultLocale());
    }

    public static String getCurrentLocaleTag(){
        return formatLocale(getCurrentLocale());
    }

    public static String getChineseLocaleTag(){
        return formatLocale(Locale.CHINA);
    }

    /**
     * Always adds the separator, so a locale without a country gives "fr_" rather than "fr"; null
     * gives null.
     */
    public static String formatLocale(Locale locale) {
        if (locale != null) {
            return locale.getLanguage() + "_" + locale.getCountry();
        }
        return null;
    }

    /**
     * Parse a locale tag into a Locale object
     * @param localeTag Language tag in format {language}_{country}
     * @return The Locale object
     */
    public static Locale parseLocale(String localeTag) {
        if (localeTag == null) {
            return null;
        }
        // Limit -1 keeps trailing empty parts, so "fr_" parses as language "fr" with an empty
        // country; parts after the second are ignored.
        final String[] split = localeTag.split("_", -1);
        if (split.length == 1) {
            return new Locale(split[0]);
        }
        else if (split.length > 1) {
            return new Locale(split[0], split[1]);
        }
        else {
            return null;
        }
    }

    /**
     * Languages not listed keep their empty country.
     */
    public static Locale getDefaultLocale(){ //first locale of the default list; a few bare languages get a default country.
        Locale locale = LocaleList.getDefault().get((0));
        if (locale.getCountry().isEmpty()) {
            switch (locale.getLanguage()) {
                case "it":
                    locale = Locale.ITALY;
                    break;
                case "fr":
                    locale = Locale.FRANCE;
                    break;
                case "de":
                    locale = Locale.GERMANY;
                    break;
                case "ja":
                    locale = Locale.JAPAN;
                    break;
                case "ko":
                    locale = Locale.KOREA;
                    break;
            }
        }
        return locale;
    }

    public static Locale getCurrentLocale(){
        // China builds always report Locale.CHINA, whatever the device locale is.
        return (PackageUtils.isChinaBuild()) ?Locale.CHINA : getDefaultLocale();
    }
}
