/*
 * Checks LanguageCode.codeFor, which maps a Locale to a three-letter code. Chinese splits into chs
 * and cht by script or country, Portuguese into ptb for Brazil and ptg for Portugal, and the other
 * listed languages get their own codes. An unlisted language or null gives enu.
 */
package locale;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Locale;

public class LanguageCodeTest {

    @Test
    public void chineseSplitsByScriptOrCountry() {
        assertEquals("chs", LanguageCode.codeFor(Locale.SIMPLIFIED_CHINESE));
        // zh-Hans-HK gives chs while zh-HK gives cht, so the Hans script is expected to outweigh
        // the country.
        assertEquals("chs", LanguageCode.codeFor(Locale.forLanguageTag("zh-Hans-HK")));
        assertEquals("cht", LanguageCode.codeFor(Locale.TRADITIONAL_CHINESE));
        assertEquals("cht", LanguageCode.codeFor(new Locale("zh", "HK")));
    }

    @Test
    public void portugueseSplitsBrazil() {
        assertEquals("ptb", LanguageCode.codeFor(new Locale("pt", "BR")));
        assertEquals("ptg", LanguageCode.codeFor(new Locale("pt", "PT")));
    }

    @Test
    public void otherLanguagesMapToTheirCode() {
        assertEquals("deu", LanguageCode.codeFor(Locale.GERMANY));
        assertEquals("jpn", LanguageCode.codeFor(Locale.JAPAN));
        assertEquals("ind", LanguageCode.codeFor(Locale.forLanguageTag("id-ID")));
        assertEquals("mal", LanguageCode.codeFor(new Locale("ms", "MY")));
        assertEquals("trk", LanguageCode.codeFor(new Locale("tr", "TR")));
    }

    @Test
    public void unknownOrMissingLocaleIsEnglish() {
        assertEquals("enu", LanguageCode.codeFor(new Locale("sv", "SE")));
        // null is accepted and falls back to enu, the same as an unlisted language.
        assertEquals("enu", LanguageCode.codeFor(null));
    }
}
