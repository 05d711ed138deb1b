/*
 * Data model that Model's reflection parser fills: a list of Translation entries and a list of
 * CreditDetailModel entries. Each Translation pairs a key with an I18nTranslation, which holds one
 * string per language field. Field names double as JSON keys because none of them carries
 * ReservedWord. I18nTranslation.getLocalizedString selects the field that matches the device's
 * default locale and falls back to enu when that field is null or empty.
 */
package com.renvivel.cloudconfig;

import androidx.annotation.Nullable;

import com.renvivel.model.Model;
import com.pf.common.utility.Log;

import java.util.List;
import java.util.Locale;

@SuppressWarnings("FieldCanBeLocal")
public class CreditDetailHistoryModel extends Model {
    @SuppressWarnings("unused")
    public static class I18nTranslation extends Model {
        /**
         * Fallback value: orDefault returns it when the chosen field is null or empty, and it is
         * the answer for every language the switch does not list.
         */
        public String enu;
        public String ara;
        public String bul;
        public String chs;
        public String cht;
        public String dan;
        public String deu;
        public String ell;
        public String esp;
        public String fra;
        public String grn;
        public String heb; 
        public String hrv; 
        public String hun; 
        public String idn;
        public String ita;
        public String jpn;
        public String kor;
        public String mys;
        public String nld;
        public String pol;
        public String prt;
        public String ron;
        public String rus;
        public String swe;
        public String tha;
        public String tur;
        public String ukr;

        /**
         * Reads Locale.getDefault on each call, so a locale change applies without re-parsing.
         * Example: zh_HK returns cht, zh_CN or plain zh returns chs, and en_US reaches default and
         * returns enu.
         */
        @Nullable
        public String getLocalizedString() {
            try {
                final Locale locale = Locale.getDefault();
                final String language = locale.getLanguage().toLowerCase();
                final String country = locale.getCountry().toUpperCase();
                // Chinese is checked before the switch because the choice between cht and chs
                // depends on the country as well as the language.
                if ("zh".equals(language)) {
                    if ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
                        return orDefault(cht);
                    } else {
                        return orDefault(chs);
                    }
                }
                switch (language) {
                    case "es":
                        return orDefault(esp);
                    case "fr":
                        return orDefault(fra);
                    case "de":
                        return orDefault(deu);
                    case "it":
                        return orDefault(ita);
                    case "ja":
                        return orDefault(jpn);
                    case "ko":
                        return orDefault(kor);
                    case "pl":
                        return orDefault(pol);
                    case "pt":
                        return orDefault(prt);
                    case "ru":
                        return orDefault(rus);
                    case "ar":
                        return orDefault(ara);
                    case "tr":
                        return orDefault(tur);
                    case "el":
                        return orDefault(ell);
                    // Both legacy and current ISO codes are listed, here and for Hebrew below,
                    // because Java runtimes that keep the legacy codes report in and iw from
                    // Locale.getLanguage.
                    case "in":
                    case "id":
                        return orDefault(idn);
                    case "ms":
                        return orDefault(mys);
                    case "ro":
                        return orDefault(ron);
                    case "th":
                        return orDefault(tha);
                    case "nl":
                        return orDefault(nld);
                    case "bg":
                        return orDefault(bul);
                    case "sv":
                        return orDefault(swe);
                    case "da":
                        return orDefault(dan);
                    case "hu":
                        return orDefault(hun);
                    case "gn":
                        return orDefault(grn);
                    case "hr":
                        return orDefault(hrv);
                    case "iw":
                    case "he":
                        return orDefault(heb);
                    case "uk":
                        return orDefault(ukr);
                    default:
                        break;
                }
                return orDefault(enu);
            } catch (Exception e) {
                Log.error("CreditDetailHistoryModel", "getLocalizedString error: " + e.getMessage());
                return null;
            }
        }

        /**
         * Empty counts as missing, so orDefault("") returns enu, and if enu is itself null the
         * result is null.
         */
        @Nullable
        public final String orDefault(String name) {
            return name == null || name.isEmpty() ? enu : name;
        }
    }

    @SuppressWarnings("unused")
    public static class Translation extends Model {
        /**
         * Renaming a field here changes the JSON key it is read from, unless it is given a
         * ReservedWord annotation.
         */
        public String key;
        public I18nTranslation i18n;
    }

    @SuppressWarnings("unused")
    public static class CreditDetailModel extends Model {
        public String credit_detail_name_key;
        public String feature_name;
        public List<String> action_name;
    }

    /**
     * Filled element by element through parseList, so an element that fails to parse is left out
     * rather than failing the whole model.
     */
    public List<Translation> translation;
    public List<CreditDetailModel> credit_detail;
}
