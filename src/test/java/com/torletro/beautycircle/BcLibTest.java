/*
 * Tests BcLib's stored server mode, its server switcher dialog and its launch count. Before each
 * test, the context is set and the preferences are cleared, so every test starts from the
 * defaults.
 */
package com.torletro.beautycircle;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.context.PfCommon;

@RunWith(RobolectricTestRunner.class)
public class BcLibTest {

    @Before
    public void setUp() {
        PfCommon.setContext(RuntimeEnvironment.getApplication());
        BcLib.clearPreferences();
    }

    @Test
    public void storedServerModeOverridesTheDefault() {
        // With nothing stored, the mode is "PRODUCTION".
        assertEquals("PRODUCTION", BcLib.getServerMode());

        BcLib.setServerMode("DEMO");

        assertEquals("DEMO", BcLib.getServerMode());
    }

    @Test
    public void serverSwitcherStoresThePickedModeAndRefreshes() {
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        java.util.concurrent.atomic.AtomicInteger refreshes = new java.util.concurrent.atomic.AtomicInteger();

        BcLib.showServerSwitcher(activity, refreshes::incrementAndGet);
        // Item 1 of the switcher's list must be "TEST_ENV" and item 0 "PRODUCTION", so the test
        // depends on the list order.
        org.robolectric.Shadows.shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("TEST_ENV", BcLib.getServerMode());

        BcLib.showServerSwitcher(activity, refreshes::incrementAndGet);
        org.robolectric.Shadows.shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("PRODUCTION", BcLib.getServerMode());
        // The refresh callback ran once per pick, for a count of 2.
        assertEquals(2, refreshes.get());
    }

    @Test
    public void launchCountStartsAtOneUntilStored() {
        // With nothing stored, the count reads 1; a stored value replaces it.
        assertEquals(1, BcLib.getLaunchCount());
        BcLib.setLaunchCount(7);
        assertEquals(7, BcLib.getLaunchCount());
    }
}
