/*
 * Picks the localized string for the current device locale from a map keyed by the pack data's own
 * language codes. The constructor copies the non-null entries into an immutable map. getLocalized
 * tries the language_country key, then the language alone, then the "def" entry. Each try goes
 * through LOCALE_ALIASES, whose codes are checked in listed order. For pt_BR it checks "ptb" then
 * "ptr", then "ptb" again via "pt", and finally "def".
 */
package com.torletro.youcammakeup.database.ymk.effect;

import androidx.annotation.Nullable;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ListMultimap;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.LocaleDefaults;

import java.util.Locale;
import java.util.Map;

public final class PackLocaleResolver {

    // maps a device locale to the language codes used by the pack data
    public static final ListMultimap<String, String> LOCALE_ALIASES = ImmutableListMultimap.<String, String> builder()
            .put("zh_CN", "chs")
            .putAll("pt_BR", "ptb", "ptr")
            .put("pt_PT", "ptg")
            .put("zh", "cht")
            .put("de", "deu")
            .put("en", "enu")
            .put("es", "esp")
            .put("fr", "fra")
            .put("it", "ita")
            .put("ja", "jpn")
            .put("ko", "kor")
            .put("nl", "nld")
            .put("ru", "rus")
            .put("in", "ind")
            .putAll("ms", "msl", "mys")
            .put("pt", "ptb")
            .put("th", "tha")
            .putAll("tr", "trk", "tur")
            .put("fa", "fas")
            .put("pl", "plk")
            .put("iw", "heb")
            .put("he", "heb")
            .put("fil", "fil")
            .build();
    /**
     * Immutable and free of null keys or values.
     */
    public final Map<String, String> valuesByLocale;

    public PackLocaleResolver(@Nullable Map<String, String> map) {
        ImmutableMap.Builder<String, String> builder = ImmutableMap.builder();
        // Null entries are skipped because ImmutableMap rejects nulls; a null map counts as empty.
        for (Map.Entry<String, String> pair : CollectionUtils.nullToEmptyMap(map).entrySet()) {
            final String key = pair.getKey();
            final String value = pair.getValue();
            if (key == null || value == null) {
                continue;
            }
            builder.put(key, value);
        }
        valuesByLocale = builder.build();
    }

    public String getDefault() {
        // Null when the map has no "def" entry.
        return valuesByLocale.get("def");
    }

    public String getLocalized() {
        Locale locale = LocaleDefaults.getCurrentLocale();
        String language = locale.getLanguage();
        String countryCode = locale.getCountry();
        // With no country this tries a key such as "en_", which has no alias and falls through to
        // the language.
        String value = findValue(language + "_" + countryCode);
        if (value != null) {
            return value;
        }
        value = findValue(language);
        if (value != null) {
            return value;
        }
        return getDefault();
    }

    @Nullable
    public final String findValue(String locale) {
        // ListMultimap.get returns an empty list for an unmapped locale, giving null. For example,
        // "zh_TW" has no alias, so the later "zh" lookup finds "cht".
        for (String localeAlias : LOCALE_ALIASES.get(locale)) {
            final String value = valuesByLocale.get(localeAlias);
            if (value != null) {
                return value;
            }
        }
        return null;
    }
}
