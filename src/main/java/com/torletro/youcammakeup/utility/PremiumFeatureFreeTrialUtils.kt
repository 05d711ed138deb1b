package com.torletro.youcammakeup.utility

import com.google.gson.reflect.TypeToken

object PremiumFeatureFreeTrialUtils {

    object PelneVelRepository {
        // Type tokens for the stored free-trial item lists
        class FreeTrialItemsTypeToken : TypeToken<List<PremiumFeatureFreeTrialUtils.FreeTrialItem>>()
        class FreeTrialHistoryTypeToken : TypeToken<List<PremiumFeatureFreeTrialUtils.FreeTrialItem>>()
        class FreeTrialStatusTypeToken : TypeToken<List<PremiumFeatureFreeTrialUtils.FreeTrialItem>>()
        class FreeTrialConfigTypeToken : TypeToken<List<PremiumFeatureFreeTrialUtils.FreeTrialItem>>()
    }


}
