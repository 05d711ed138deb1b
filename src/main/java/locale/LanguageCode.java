package locale;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pf.common.utility.LocaleDefaults;

import java.util.Locale;

/**
 * The app's three-letter language code of the current locale, the code set its localized strings
 * are keyed by (e.g. the lobby FAQ label: chs, cht, deu, enu, esp, fra, ind, ita, jpn, kor, mal,
 * nld, ptb, ptg, rus, tha, trk). A language outside the set gives "enu".
 */
public final class LanguageCode {
    public static final String DEFAULT = "enu";

    private LanguageCode() {
    }

    /** The code of the app's current locale (LocaleDefaults.getCurrentLocale). */
    @NonNull
    public static String getCode() {
        return codeFor(LocaleDefaults.getCurrentLocale());
    }

    /**
     * Chinese splits by script: Simplified (zh-Hans, mainland China, Singapore) is "chs", the rest
     * "cht"; Portuguese splits Brazil ("ptb") from the rest ("ptg"). Indonesian has two language
     * tags (old "in", new "id").
     */
    @NonNull
    public static String codeFor(@Nullable Locale locale) {
        if (locale == null) {
            return DEFAULT;
        }
        final String language = locale.getLanguage().toLowerCase(Locale.US);
        final String country = locale.getCountry().toUpperCase(Locale.US);
        switch (language) {
            case "zh":
                if ("Hans".equalsIgnoreCase(locale.getScript()) || "CN".equals(country) || "SG".equals(country)) {
                    return "chs";
                }
                return "cht";
            case "pt":
                return "BR".equals(country) ? "ptb" : "ptg";
            case "de":
                return "deu";
            case "en":
                return "enu";
            case "es":
                return "esp";
            case "fr":
                return "fra";
            case "in":
            case "id":
                return "ind";
            case "it":
                return "ita";
            case "ja":
                return "jpn";
            case "ko":
                return "kor";
            case "ms":
                return "mal";
            case "nl":
                return "nld";
            case "ru":
                return "rus";
            case "th":
                return "tha";
            case "tr":
                return "trk";
            default:
                return DEFAULT;
        }
    }
}
