/*
 * Adds one to the object removal trial count, which is stored as a string and parsed with toInt,
 * so a non-numeric value throws. Also exposes the cloud export removal status.
 */
package com.torletro.youcammakeup.utility

object FreeTrialHelper {
    @JvmStatic
    fun useObjectRemovalTrial() {
        val curCloudRemoval = PremiumFeatureFreeTrialUtils.getTrialCount(PremiumFeatureFreeTrialUtils.FreeTrialFeature.OBJECT_REMOVAL).toInt()
        PremiumFeatureFreeTrialUtils.setTrialCount(PremiumFeatureFreeTrialUtils.FreeTrialFeature.OBJECT_REMOVAL, (curCloudRemoval + 1).toString())
    }

    @JvmStatic
    fun getCloudExportCount() = CloudExportHelper.removalStatus
}
