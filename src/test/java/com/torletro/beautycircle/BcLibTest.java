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
        assertEquals("PRODUCTION", BcLib.getServerMode());

        BcLib.setServerMode("DEMO");

        assertEquals("DEMO", BcLib.getServerMode());
    }

    @Test
    public void launchCountStartsAtOneUntilStored() {
        assertEquals(1, BcLib.getLaunchCount());
        BcLib.setLaunchCount(7);
        assertEquals(7, BcLib.getLaunchCount());
    }
}
