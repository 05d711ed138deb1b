package com.torletro.youcammakeup.utility

import typeref.TypeCapture

object PremiumFeatureFreeTrialUtils {

    object PelneVelRepository {
        // Type tokens for the stored free-trial item lists
        class FreeTrialItemsTypeToken : TypeCapture<List<PremiumFeatureFreeTrialUtils.FreeTrialItem>>()
        class FreeTrialHistoryTypeToken : TypeCapture<List<PremiumFeatureFreeTrialUtils.FreeTrialItem>>()
        class FreeTrialStatusTypeToken : TypeCapture<List<PremiumFeatureFreeTrialUtils.FreeTrialItem>>()
        class FreeTrialConfigTypeToken : TypeCapture<List<PremiumFeatureFreeTrialUtils.FreeTrialItem>>()
    }


}
