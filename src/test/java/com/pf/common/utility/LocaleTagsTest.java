/*
 * Checks LocaleTags.getLocaleTagFor: language and country joined by an underscore, the language
 * alone when there is no country, and the "in" language code turned into "id".
 */
package com.pf.common.utility;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocaleTagsTest {

    @Test
    public void tagJoinsLanguageAndCountryAndSpellsIndonesianAsId() {
        // Locale.CANADA_FRENCH has language "fr" and country "CA".
        assertEquals("fr_CA", LocaleTags.getLocaleTagFor(Locale.CANADA_FRENCH));
        // No country, so no underscore is added.
        assertEquals("en", LocaleTags.getLocaleTagFor(new Locale("en")));
        // Java reports Indonesian as "in"; the servers know it as "id".
        assertEquals("id_ID", LocaleTags.getLocaleTagFor(new Locale("in", "ID")));
    }
}
