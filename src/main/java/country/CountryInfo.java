/*
 * Describes one country by language code, country code, name in a display language and name in its
 * own language, plus a label built from the two names. A static initializer loads each line of the
 * country_list.csv asset into the immutable COUNTRIES list when the class is first used. Ordering
 * compares only the country names.
 */
package country;

import androidx.annotation.NonNull;

import app.context.PfCommon;

import com.google.common.collect.ImmutableList;
import com.pf.common.annotation.FieldsAreNullableByDefault;
import com.pf.common.utility.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import com.google.common.base.Charsets;

@FieldsAreNullableByDefault
public class CountryInfo implements Comparable<CountryInfo> {

    public static final CountryInfo EMPTY = new CountryInfo();

    public static List<CountryInfo> COUNTRIES;

    static {
        List<CountryInfo> countries = new LinkedList<>();
        try (InputStreamReader is = new InputStreamReader(
                PfCommon.getContext().getAssets().open("country_list.csv"), Charsets.UTF_8);
             BufferedReader br = new BufferedReader(is)) {
            int lineNumber = 0;
            for (String line; (line = br.readLine()) != null; ) {
                ++lineNumber;
                // Fields are language, country, name and an optional local name. split drops
                // trailing empty fields, so a line like en,US, yields two fields and fails, and an
                // empty line yields one. Columns past the fourth are ignored.
                String[] data = line.split(",");
                if (data.length == 3) {
                    countries.add(new CountryInfo(data[0], data[1], data[2]));
                } else if (data.length >= 4) {
                    countries.add(new CountryInfo(data[0], data[1], data[2], data[3]));
                } else {
                    // A malformed line aborts class initialization, though the finally block still
                    // assigns COUNTRIES first.
                    throw new IllegalArgumentException(
                            "asset file country_list.csv at line " + lineNumber + " with wrong format: " + line);
                }
            }
        } catch (IOException e) {
            // On a read failure the error is logged, and the entries read so far are kept.
            Log.errorCallSite(e);
        } finally {
            // Runs on every path, so COUNTRIES gets an immutable copy even when the asset cannot
            // be opened, which leaves the list empty.
            COUNTRIES = ImmutableList.copyOf(countries);
        }
    }

    public final String countryCode;
    public final String languageCode;
    public final String countryName;
    public final String localName;
    public final String label;

    public CountryInfo() {
        countryCode = "";
        languageCode = "";
        countryName = "";
        localName = "";
        label = "";
    }

    /**
     * Uses the name as shown in displayLocale and the local name as shown in the country's own
     * locale; for a German locale with an English display locale, the label becomes Germany
     * (Deutschland).
     */
    public CountryInfo(Locale languageLocale, Locale displayLocale) {
        this.countryCode = languageLocale.getCountry();
        this.languageCode = languageLocale.getLanguage();
        this.countryName = languageLocale.getDisplayCountry(displayLocale);
        this.localName = languageLocale.getDisplayCountry(languageLocale);
        this.label = buildLabel();
    }

    /**
     * @param languageCode language code
     * @param countryCode  country code
     * @param countryName  country name, also used as the local name
     */
    public CountryInfo(String languageCode, String countryCode, String countryName) {
        this(languageCode, countryCode, countryName, countryName);
    }

    /**
     * @param languageCode language code
     * @param countryCode  country code
     * @param countryName  country name
     * @param localName    country name shown locally
     */
    public CountryInfo(String languageCode, String countryCode, String countryName, String localName) {
        this.languageCode = languageCode;
        this.countryCode = countryCode;
        this.countryName = countryName;
        this.localName = localName;
        // label is assigned after the names because buildLabel reads them.
        this.label = buildLabel();
    }

    public String getLocaleCode() {
        // e.g. en_US, fr_FR
        return languageCode + "_" + countryCode;
    }

    /**
     * @return the country code
     */
    public String getCountryCode() {
        return countryCode;
    }

    public String getLabel() {
        return label;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    /**
     * Builds the label: the country name, followed by the local name in parentheses when they differ.
     *
     * @return Label to be displayed
     */
    public final String buildLabel() {
        // A null country name yields an empty label whatever the local name is.
        return countryName != null
                ? countryName.equals(localName)
                ? countryName
                : countryName + " (" + localName + ")"
                : "";
    }

    @NonNull
    @Override
    public String toString() {
        return languageCode + "_" + countryCode + "_" + label;
    }

    /**
     * Orders by country name, one UTF-16 code unit at a time, with nulls first, and returns only
     * -1, 0 or 1. A prefix sorts before the longer name, so Niger precedes Nigeria, and uppercase
     * letters sort before lowercase. Entries with equal names compare as 0 even when their codes
     * differ.
     */
    @Override
    public int compareTo(@NonNull CountryInfo o) {
        String s1 = this.countryName;
        String s2 = o.countryName;

        if (s1 == null && s2 == null) {
            return 0;
        } else if (s2 == null) {
            return 1;
        } else if (s1 == null) {
            return -1;
        }

        for (int i = 0; i < s1.length(); ++i) {
            if (s2.length() <= i || s1.charAt(i) > s2.charAt(i)) {
                return 1;
            } else if (s1.charAt(i) < s2.charAt(i)) {
                return -1;
            }
        }
        if (s2.length() > s1.length()) {
            return -1;
        }
        return 0;
    }
}
