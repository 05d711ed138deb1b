/*
 * Reads and writes the app's stored locale setting, a string such as "en_US" kept in AppSettings,
 * and derives the country, language, display name and Locale from it. getPreferredCountry lets an
 * enabled test config country override the stored one, and putLocale adds that country to HTTP
 * requests. ensureAccountLocale fills in the setting only when there is neither upgrade history
 * nor a stored country. It takes the account's locale when that parses, and otherwise builds one
 * from LocaleDefaults and the store region, then writes the result to both AppSettings and the
 * account.
 */
package com.torletro.youcammakeup.utility;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.setting.StoreProvider;
import com.google.common.base.CharMatcher;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.LocaleDefaults;

import app.preferences.AppSettings;

import country.CountryInfo;

import java.util.Locale;

public class LocaleUtils {

    private LocaleUtils() {
    }

    public static String getCountryCode() {
        // getSettingLocaleCode() should return a string in the format of "en_US", "zh_TW" and so on.
        String settingLocaleCode = getLocaleString();
        // "en_US" yields "US", while "en" or "zh_Hant_TW" yield "" because they do not split into
        // exactly two parts.
        String[] parts = settingLocaleCode.split("_");

        if (parts.length != 2 || TextUtils.isEmpty(parts[1])) {
            return "";
        }
        return parts[1];
    }

    /** Whether the stored locale's country is China ("CN"). */
    public static boolean isChinaLocale() {
        return "CN".equalsIgnoreCase(getCountryCode());
    }

    public static String getPreferredCountry() {
        // The override applies only when it is enabled and its country is non-empty; otherwise the
        // stored country is used.
        if (TestConfigHelper.getInstance().isCountryOverrideEnabled()) {
            String country = TestConfigHelper.getInstance().getCountry();
            if (!country.isEmpty()) {
                return country;
            }
        }
        return getCountryCode();
    }

    /** getPreferredCountry (the test config's country first) under the name the launcher uses. */
    public static String getCountryCodeTestConfigFirst() {
        return getPreferredCountry();
    }

    /** getLocaleDisplayName under the name the settings page's country row uses. */
    public static String getCountryDisplayName() {
        return getLocaleDisplayName();
    }

    public static String getLocaleDisplayName() {
        String languageCode = getLocaleString();
        // The whole locale code is matched case-insensitively against the catalog; "" comes back
        // when no entry matches.
        for (CountryInfo info : CountryInfo.COUNTRIES) {
            if (languageCode.equalsIgnoreCase(info.getLocaleCode())) {
                return info.getLabel();
            }
        }
        return "";
    }

    /**
     * Returns part 1 of the locale string, e.g., the 'en' in 'en_US'.
     */
    public static String getLanguage() {
        String locale = getLocaleString();
        if (locale.isEmpty()) {
            return locale;
        }
        // A locale without "_" comes back whole, so "en" stays "en".
        return locale.split("_")[0];
    }

    private static String getLocaleString() {
        return AppSettings.getSettingLocaleCode();
    }

    /** The app's locale setting as stored, e.g. "en_US". */
    public static String getLocaleCode() {
        return getLocaleString();
    }

    /** The app's locale setting as a Locale; the device's locale when none is set. */
    public static java.util.Locale getLocale() {
        String locale = getLocaleString();
        if (TextUtils.isEmpty(locale)) {
            return java.util.Locale.getDefault();
        }
        String[] parts = locale.split("_");
        // "en_US" becomes Locale("en", "US"), and parts beyond the second are ignored.
        return parts.length > 1 ? new java.util.Locale(parts[0], parts[1]) : new java.util.Locale(parts[0]);
    }

    @Nullable
    public static String[] parseLocaleParts(String localeString) {
        if (TextUtils.isEmpty(localeString)) {
            return null;
        }
        String[] parts = localeString.split("_");
        // Only exactly two non-empty parts pass, so "_US" or "en" give null.
        if (parts.length != 2 || parts[0].isEmpty() || parts[1].isEmpty()) {
            return null;
        }
        return parts;
    }

    private static boolean needsLocaleSetup() {
        // History counts only if it holds a ';', so a lone version entry with no separator counts
        // as no history.
        boolean hasUpgradeHistory = AppSettings.getVersionUpgradeHistory().indexOf(';') >= 0;
        boolean hasLocale = !TextUtils.isEmpty(getCountryCode());

        return !hasUpgradeHistory && !hasLocale;
    }

    public static void saveLocale(CountryInfo info) {
        saveRegionCode(info.getLocaleCode());
    }

    static public void ensureAccountLocale() {
        if (!needsLocaleSetup()) {
            return;
        }

        final String[] parts = parseLocaleParts(AccountManager.getAccountLocale());

        CountryInfo localeInfo = null;
        if (parts != null) {
            for (CountryInfo info : CountryInfo.COUNTRIES) {
                // A catalog entry matching both language and country is preferred; otherwise a
                // CountryInfo is built from the parts, with the country code passed twice.
                if (info.getLanguageCode().equalsIgnoreCase(parts[0])
                        && info.getCountryCode().equalsIgnoreCase(parts[1])) {
                    localeInfo = info;
                    break;
                }
            }
            if (localeInfo == null) {
                localeInfo = new CountryInfo(parts[0], parts[1], parts[1]);
            }
        } else {
            // With no usable account locale, the device locale is combined with Locale.CHINA or
            // Locale.US depending on the store.
            localeInfo = new CountryInfo(LocaleDefaults.getCurrentLocale(), StoreProvider.CURRENT.isChina() ? Locale.CHINA : Locale.US);
        }
        // saveLocale goes through saveRegionCode's length check, while the account receives the
        // locale code as it is.
        saveLocale(localeInfo);
        AccountManager.setAccountLocale(localeInfo.getLocaleCode());
    }

    public static void saveRegionCode(String regionCode) {
        // Region code should be 5 characters, like "pt_PT"
        if (CharMatcher.invisible().trimFrom(regionCode).length() != 5) {
            return;
        }
        AppSettings.setSettingLocaleCode(regionCode);
    }


    public static void putLocale(HttpRequest httpRequest, String paramName) {
        String preferredCountry = getPreferredCountry();
        // No parameter is added when no country is known.
        if (!TextUtils.isEmpty(preferredCountry)) {
            httpRequest.addParam(paramName, preferredCountry);
        }
    }

    /** putLocale under the name other callers use: the preferred country, when one is known. */
    public static void addCountry(HttpRequest httpRequest, String paramName) {
        putLocale(httpRequest, paramName);
    }
}
