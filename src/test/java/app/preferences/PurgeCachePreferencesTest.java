/*
 * Checks that PurgeCachePreferences reads 0 before a purge time is stored, stores a purge time
 * given as a decimal string, and keeps that value when a later string isn't a number.
 */
package app.preferences;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.context.PfCommon;

@RunWith(RobolectricTestRunner.class)
public class PurgeCachePreferencesTest {

    @Before
    public void setUp() {
        PfCommon.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void storesDecimalTimeAndKeepsItOnBadInput() {
        PurgeCachePreferences prefs = new PurgeCachePreferences();
        assertEquals(0L, prefs.getPurgeCacheTime());

        prefs.setPurgeCacheTime("1700000000");
        assertEquals(1700000000L, prefs.getPurgeCacheTime());

        // "12a" and an empty string both fail to parse, and each leaves 1700000000 in place.
        prefs.setPurgeCacheTime("12a");
        prefs.setPurgeCacheTime("");
        assertEquals(1700000000L, prefs.getPurgeCacheTime());
    }
}
