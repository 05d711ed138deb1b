/*
 * Tracks free-trial use for two features chosen by a string key. "aging" selects the aging counter
 * and limit, and any other key, null included, selects the image-to-image ones. Usage counts are
 * stored as strings in PremiumFeatureFreeTrialUtils, and limits come from CloudExportHelper.
 */
package com.torletro.youcammakeup.utility

import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils.FreeTrialFeature
import com.torletro.youcammakeup.utility.iap.IAPInfo

object FreeTrialUsageUtils {
    @JvmStatic
    fun incrementFreeTrialUsage(function: String?) {
        val mappedFunction = toFreeTrialFeature(function)
        // Reads, parses, adds one and writes back, so a stored "2" becomes "3". A value that does
        // not parse as an integer throws.
        PremiumFeatureFreeTrialUtils.apply {
            val currentValue = getValue(mappedFunction).toInt()
            this.setValue(mappedFunction, (currentValue + 1).toString())
        }
    }

    @JvmStatic
    fun getFreeTrialLimit(function: String?): Int = resolveFeatureLimit(function)

    @JvmStatic
    fun canUseFeature(function: String?): Boolean {
        return if (function == "aging") {
            !CloudExportHelper.isAgingUnset && !IAPInfo.getInstance().hasPurchased()
        } else {
            !CloudExportHelper.isAiTextToImageUnset && !IAPInfo.getInstance().hasPurchased()
        }
    }

    fun resolveFeatureLimit(function: String?): Int {
        return if (function == "aging") {
            CloudExportHelper.agingStatus
        } else {
            CloudExportHelper.aiTextToImageStatus
        }
    }

    fun getFeatureUsageCount(function: String?): Int =
        PremiumFeatureFreeTrialUtils.getValue(toFreeTrialFeature(function)).toInt()

    fun toFreeTrialFeature(function: String?): FreeTrialFeature = when (function) {
        "aging" -> FreeTrialFeature.AGING
        else -> FreeTrialFeature.IMAGE_TO_IMAGE
    }
}
