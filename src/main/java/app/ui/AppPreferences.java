/*
 * Reads and writes one shared ModelPathDecoders store, created with the tag "PREF_KEY_GDPR",
 * holding the locale tag last saved for the privacy policy and for the terms, plus two
 * content-changed flags. Every static getter goes through getPrefs(), which returns the single
 * instance from SingletonHolder. Each save method records the current locale tag, so the matching
 * is…LanguageChanged check stays false until the locale changes again.
 */
package app.ui;

import android.content.Context;

import com.pf.common.utility.LocaleDefaults;
import com.pf.common.utility.ModelPathDecoders;

public class AppPreferences extends ModelPathDecoders {
    public static final String PREF_KEY_PP_LANGUAGE = "PREF_KEY_PP_LANGUAGE";
    public static final String PREF_KEY_TERMS_LANGUAGE = "PREF_KEY_TERMS_LANGUAGE";
    public static final String PREF_KEY_CONTENT_CHANGED_PRIVACY = "PREF_KEY_CONTENT_CHANGED_PRIVACY";
    public static final String PREF_KEY_CONTENT_CHANGED_TERMS = "PREF_KEY_CONTENT_CHANGED_TERMS";

    public AppPreferences(final String tag) {
        super(tag);
    }

    public AppPreferences(final Context context, final String name, final int mode) {
        super(context, name, mode);
    }

    public static ModelPathDecoders getPrefs() {
        return AppPreferences.SingletonHolder.get();
    }

    public static String getPpLanguage() {
        return getPrefs().getString(PREF_KEY_PP_LANGUAGE, "");
    }

    public static String getTermsLanguage() {
        return getPrefs().getString(PREF_KEY_TERMS_LANGUAGE, "");
    }

    public static boolean isPrivacyContentChanged() {
        return getPrefs().getBoolean(PREF_KEY_CONTENT_CHANGED_PRIVACY, false);
    }

    /**
     * Compares ignoring case, so a saved "en-us" and a current "en-US" count as the same language.
     */
    public static boolean isPpLanguageChanged() {
        return !LocaleDefaults.getCurrentLocaleTag().equalsIgnoreCase(getPpLanguage());
    }

    public static boolean isTermsLanguageChanged() {
        return !LocaleDefaults.getCurrentLocaleTag().equalsIgnoreCase(getTermsLanguage());
    }

    public static boolean isTermsContentChanged() {
        return getPrefs().getBoolean(PREF_KEY_CONTENT_CHANGED_TERMS, false);
    }

    public static void savePpLanguage() {
        getPrefs().putStringIfChanged(PREF_KEY_PP_LANGUAGE,
                LocaleDefaults.getCurrentLocaleTag());
    }

    public static void saveTermsLanguage() {
        getPrefs().putStringIfChanged(PREF_KEY_TERMS_LANGUAGE, LocaleDefaults.getCurrentLocaleTag());
    }

    /**
     * INSTANCE is created when this class is first initialized, on first use, under the JVM's
     * class-initialization locking.
     */
    public static class SingletonHolder {
        public static final AppPreferences INSTANCE = new AppPreferences("PREF_KEY_GDPR");

        public static AppPreferences get() {
            return INSTANCE;
        }
    }
}
