/*
 * Checks which entry PackLocaleResolver picks from a map of names keyed by code, for the locale
 * that is the JVM's default list.
 */
package com.torletro.youcammakeup.database.ymk.effect;

import static org.junit.Assert.assertEquals;

import android.os.LocaleList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PackLocaleResolverTest {

    /**
     * Captured when the test object is built, so tearDown can restore the process-wide default
     * locale list that each lookup changes.
     */
    private final LocaleList saved = LocaleList.getDefault();

    @After
    public void tearDown() {
        LocaleList.setDefault(saved);
    }

    /**
     * The default list is set to this single tag before the resolver is built, so getLocalized
     * sees that locale.
     */
    private static String localizedFor(String languageTag, Map<String, String> names) {
        LocaleList.setDefault(new LocaleList(Locale.forLanguageTag(languageTag)));
        return new PackLocaleResolver(names).getLocalized();
    }

    @Test
    public void countryAliasesComeFirstThenTheLanguageThenTheDefault() {
        Map<String, String> names = new HashMap<>();
        names.put("ptr", "Pacote BR");
        names.put("deu", "Paket");
        names.put("def", "Pack");
        // The enu entry is null, so en-US must get the def entry: a null value counts as no entry.
        names.put("enu", null);
        assertEquals("Pacote BR", localizedFor("pt-BR", names));
        assertEquals("Paket", localizedFor("de", names));
        assertEquals("Pack", localizedFor("en-US", names));
        // With only ptr present, pt-PT finds nothing of its own and falls back to def.
        assertEquals("Pack", localizedFor("pt-PT", names));

        names.put("ptb", "Pacote");
        // Once ptb exists it wins over ptr for pt-BR, and pt-PT now picks it up as well.
        assertEquals("Pacote", localizedFor("pt-BR", names));
        assertEquals("Pacote", localizedFor("pt-PT", names));
        // A null map gives null rather than throwing.
        assertEquals(null, localizedFor("en-US", null));
    }
}
