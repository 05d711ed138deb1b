/*
 * Checks when PeriodicCache entries count as expired. NativeAd expires by age against the ad hours
 * from the init response, and uses a day when that setting is negative. FenveBexMakeupItemMetadata
 * expires when the locale setting differs from the one in force when it was saved. setUp gives
 * PfCommon the application context and saves both settings; tearDown clears both caches and
 * restores the settings.
 */
package com.torletro.youcammakeup.utility;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.context.PfCommon;
import app.preferences.AppSettings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/** When a saved server answer is asked for again: each cache's rules (age, the ad hours setting, the country). */
@RunWith(RobolectricTestRunner.class)
public class PeriodicCacheTest {
    private int adHours;
    private String localeCode;

    @Before
    public void setUp() {
        PfCommon.setContext(RuntimeEnvironment.getApplication());
        adHours = AppSettings.getInitResponseAdHours();
        localeCode = AppSettings.getSettingLocaleCode();
    }

    @After
    public void tearDown() {
        PeriodicCache.NativeAd.clearCache();
        PeriodicCache.FenveBexMakeupItemMetadata.clearCache();
        AppSettings.setInitResponseAdHours(adHours);
        AppSettings.setSettingLocaleCode(localeCode);
    }

    @Test
    public void savedAdsLastTheInitResponsesHoursOrElseADay() throws Exception {
        // A negative value selects the one-day fallback.
        AppSettings.setInitResponseAdHours(-1);
        PeriodicCache.NativeAd.setJson(new JSONObject("{\"result\":[]}"));
        // Backdates the saved timestamp through the cache's own preference key, so the entry is 7
        // hours old.
        PeriodicCache.NativeAd.cache.prefs.putLongIfChanged("NATIVE_AD_TIMESTAMP",
                System.currentTimeMillis() - TimeUnit.HOURS.toMillis(7));
        // 7 hours is within the one-day fallback, so the entry is still fresh.
        assertFalse(PeriodicCache.NativeAd.isExpired());

        AppSettings.setInitResponseAdHours(6);
        // Only the setting changes: a limit of 6 hours against an age of 7 makes the same entry
        // expired, so isExpired reads the setting each time it is called.
        assertTrue(PeriodicCache.NativeAd.isExpired());
    }

    @Test
    public void savedLipArtItemsAreAskedForAgainInAnotherCountry() {
        AppSettings.setSettingLocaleCode("en_US");
        // As FenveBexInplaceHelper keeps the items it fetched.
        PeriodicCache.FenveBexMakeupItemMetadata.setContent("[]");
        PeriodicCache.FenveBexMakeupItemMetadata.clear();
        // The entry is still fresh right after clear(), so clear() alone does not mark it expired.
        assertFalse(PeriodicCache.FenveBexMakeupItemMetadata.isExpired());

        // Only the locale changes, from en_US to fr_FR, and that alone makes the saved items
        // expired.
        AppSettings.setSettingLocaleCode("fr_FR");
        assertTrue(PeriodicCache.FenveBexMakeupItemMetadata.isExpired());
    }
}
