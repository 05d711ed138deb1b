/*
 * Keeps the stored use count for the custom AI hairstyle trial and exposes its limit from
 * CloudExportHelper. No remaining or availability check is made here.
 */
package com.torletro.youcammakeup.utility

import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils.FreeTrialFeature

object AiHairstyleCustomTrialHelper {
    @JvmStatic
    fun incrementAiHairstyleCustomCount() {
        // Reads the stored count, adds one and stores it back as text.
        PremiumFeatureFreeTrialUtils.set(FreeTrialFeature.AI_HAIRSTYLE_CUSTOM, (PremiumFeatureFreeTrialUtils.get(FreeTrialFeature.AI_HAIRSTYLE_CUSTOM).toInt() + 1).toString())
    }

    /**
     * Get the AiHairstyle trial limit count.
     */
    @JvmStatic
    val aiHairstyleCustomLimit: Int
    get() {
            return CloudExportHelper.hairstyleCustomStatus
        }

    val aiHairstyleCustomCount: Int
        get() {
            return PremiumFeatureFreeTrialUtils.get(FreeTrialFeature.AI_HAIRSTYLE_CUSTOM).toInt()
        }
}
