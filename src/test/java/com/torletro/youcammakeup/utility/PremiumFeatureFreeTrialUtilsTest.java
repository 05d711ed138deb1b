/*
 * Checks PremiumFeatureFreeTrialUtils' trial counting. useFreeTrial maps a BeautyMode to its
 * FreeTrialFeature, adds one to that feature's count and calls each registered
 * FreeTrialUsageListener with the feature and its new count. get returns a count as a string, and
 * a mode with no feature is refused with IllegalArgumentException. getTrialLimit for PELTAREL
 * follows CloudExportHelper.getHairColorStatus().
 */
package com.torletro.youcammakeup.utility;

import static org.junit.Assert.assertEquals;

import com.pf.ymk.model.BeautyMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.context.PfCommon;

@RunWith(RobolectricTestRunner.class)
public class PremiumFeatureFreeTrialUtilsTest {

    @Before
    public void setUp() {
        PfCommon.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void useFreeTrialCountsOneUseOfTheModesFeatureAndTellsListeners() {
        List<String> told = new ArrayList<>();
        // Records each notice as "FEATURE=count" in call order.
        PremiumFeatureFreeTrialUtils.FreeTrialUsageListener listener =
                (feature, count) -> told.add(feature.name() + "=" + count);
        PremiumFeatureFreeTrialUtils.addFreeTrialUsageListener(listener);
        // The listener is registered statically, so finally removes it even if a call throws,
        // keeping it out of later tests.
        try {
            PremiumFeatureFreeTrialUtils.useFreeTrial(BeautyMode.TEETH_WHITENER);
            PremiumFeatureFreeTrialUtils.useFreeTrial(BeautyMode.TEETH_WHITENER);
            // LIP_STICK counts toward the LIP_COLOR feature, as the second assertion below shows.
            PremiumFeatureFreeTrialUtils.useFreeTrial(BeautyMode.LIP_STICK);
        } finally {
            PremiumFeatureFreeTrialUtils.removeFreeTrialUsageListener(listener);
        }

        assertEquals("2", PremiumFeatureFreeTrialUtils.get(PremiumFeatureFreeTrialUtils.FreeTrialFeature.TEETH_WHITENER));
        assertEquals("1", PremiumFeatureFreeTrialUtils.get(PremiumFeatureFreeTrialUtils.FreeTrialFeature.LIP_COLOR));
        // A feature never used reads "0", not null or empty.
        assertEquals("0", PremiumFeatureFreeTrialUtils.get(PremiumFeatureFreeTrialUtils.FreeTrialFeature.EYE_LINER));
        assertEquals(3, told.size());
        // Three uses give three notices; the second is TEETH_WHITENER=2, so listeners receive the
        // count after the increment.
        assertEquals("TEETH_WHITENER=2", told.get(1));
    }

    @Test
    public void trialLimitIsTheServersAllowance() {
        // The limit is the string form of the value CloudExportHelper holds, whatever it currently
        // is.
        assertEquals(String.valueOf(CloudExportHelper.getHairColorStatus()),
                PremiumFeatureFreeTrialUtils.getTrialLimit(PremiumFeatureFreeTrialUtils.FreeTrialFeature.PELTAREL));
    }

    @Test(expected = IllegalArgumentException.class)
    public void useFreeTrialRefusesAModeWithoutACounter() {
        // WIG has no trial feature, so the call throws instead of counting.
        PremiumFeatureFreeTrialUtils.useFreeTrial(BeautyMode.WIG);
    }
}
