/*
 * Tests CacheInvalidator, which keeps a saved value and its save time in a preferences store under
 * a given key. A value counts as stale until saved, fresh after saving, and stale again once
 * update clears it. The expiry rule compares the stored time with now, so an old timestamp makes
 * the value stale.
 */
package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pf.common.utility.ModelPathDecoders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import app.context.PfCommon;

@RunWith(RobolectricTestRunner.class)
public class CacheInvalidatorTest {

    @Before
    public void setUp() {
        // Set before each test, ahead of building any store.
        PfCommon.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void savedValueIsFreshUntilUpdated() {
        CacheInvalidator cache = new CacheInvalidator.CacheInvalidatorBuilder(new ModelPathDecoders("CacheInvalidatorTest"), "KEY")
                .addLanguageRule()
                .addExpiryRuleWithUnit(1, TimeUnit.HOURS)
                .build();
        // Nothing saved yet, so the cache counts as stale.
        assertTrue(cache.isStale());

        cache.save("{\"a\":1}");
        assertEquals("{\"a\":1}", cache.getSavedKey());
        assertFalse(cache.isStale());

        // update clears the saved value to an empty string and makes it stale again.
        cache.update();
        assertEquals("", cache.getSavedKey());
        assertTrue(cache.isStale());
    }

    @Test
    public void expiredTimestampIsStale() {
        ModelPathDecoders prefs = new ModelPathDecoders("CacheInvalidatorTest");
        CacheInvalidator cache = new CacheInvalidator.CacheInvalidatorBuilder(prefs, "KEY").addExpiryRule(1000).build();
        cache.save("v");
        // The save time is kept under the key plus "_TIMESTAMP"; moving it 5000 ms back puts it
        // well past the 1000 ms expiry.
        prefs.putLongIfChanged("KEY_TIMESTAMP", System.currentTimeMillis() - 5000);
        assertTrue(cache.isStale());
    }
}
