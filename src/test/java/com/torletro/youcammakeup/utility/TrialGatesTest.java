package com.torletro.youcammakeup.utility;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torletro.youcammakeup.utility.iap.IAPInfo;

import app.eyeliner.trial.EyeLinerTrialHelper;
import peltarel.PeltaRelTrialUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrialGatesTest {

    @Test
    public void noTrialOpensOrCountsBeforeTheServerGivesItsAllowance() {
        // The eyeliner and hair colour trials need the cloud allowance (CloudExportHelper, unset until the server
        // sends it); the user is unpaid, so the premium items stay locked.
        assertTrue(IAPInfo.getInstance().isFreeTier());
        assertFalse(EyeLinerTrialHelper.hasFreeUses());
        assertFalse(EyeLinerTrialHelper.isTrialEnabled());
        assertFalse(PeltaRelTrialUtils.isTrialEligibleWithQuota());
        assertFalse(PeltaRelTrialUtils.isTrialAvailable());
        EyeLinerTrialHelper.recordTrial();
        PeltaRelTrialUtils.incrementFreeTrialCount();
        assertFalse(PremiumFeatureFreeTrialUtils.hasUsageRecord(PremiumFeatureFreeTrialUtils.FreeTrialFeature.EYE_LINER));
        assertFalse(PremiumFeatureFreeTrialUtils.hasUsageRecord(PremiumFeatureFreeTrialUtils.FreeTrialFeature.PELTAREL));
    }
}
