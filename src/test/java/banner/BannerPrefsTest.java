/*
 * Checks the banner preferences singleton. A fresh state reports a daily launch count of 1, and
 * each setter's value reads back; the popup time is read straight from the underlying preferences
 * under its key. After clear, the flag, count and popup time return to false, 1 and 0.
 */
package banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerPrefsTest {

    @Test
    public void bannerStateIsWrittenToItsPreferencesFileAndClearedToDefaults() {
        BannerPrefs prefs = BannerPrefs.INSTANCE;
        assertEquals(1, prefs.getDailyAppLaunchCountForBanner());

        prefs.setNextSubscriptionBannerPopupTime(1700000000000L);
        prefs.setShownCreditSaleBannerToday(true);
        prefs.setLastShownSuperHighCreditSaleBannerType("super_high");
        prefs.setDailyAppLaunchCountForBanner(4);

        // Reading the raw preferences rather than the getter pins the stored key name itself.
        assertEquals(1700000000000L, prefs.getPreferences().getLong("next_subscription_banner_popup_time", 0L));
        assertTrue(prefs.getShownCreditSaleBannerToday());
        assertEquals("super_high", prefs.getLastShownSuperHighCreditSaleBannerType());
        assertEquals(4, prefs.getDailyAppLaunchCountForBanner());

        prefs.clear();
        assertFalse(prefs.getShownCreditSaleBannerToday());
        assertEquals(1, prefs.getDailyAppLaunchCountForBanner());
        assertEquals(0L, prefs.getNextSubscriptionBannerPopupTime());
    }
}
