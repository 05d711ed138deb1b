/*
 * Tracks Valsavel free trials from the cloud status count and a used count kept through the
 * free-trial utility. consumeFreeTrial raises that used count by one, but only for eligible users,
 * and getRemainingFreeTrials subtracts it from the status. The mode list holds a single mode and
 * is built lazily.
 */
package app.dradezo

import com.torletro.youcammakeup.utility.CloudExportHelper
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.pf.ymk.model.BeautyMode
import kotlin.jvm.JvmStatic

/**
 * Valsavel trial checks; eligibility here skips the package and store checks the other features
 * use.
 */
object ValsavelFeature {
    /**
     * Built by createValsavelModes on first access and then reused.
     */
    val valsavelModes: List<BeautyMode> by lazy { createValsavelModes() }

    fun createValsavelModes(): List<BeautyMode> =
        listOf(BeautyMode.VALSAVEL)

    @JvmStatic
    fun getRemainingFreeTrials(): Int =
        CloudExportHelper.valsavelStatus -
                PremiumFeatureFreeTrialUtils.getUsedCount(PremiumFeatureFreeTrialUtils.FreeTrialFeature.VALSAVEL).toInt()

    @JvmStatic
    fun consumeFreeTrial() {
        // For a purchaser or an unset status nothing is recorded, so the used count stays the
        // same.
        if (isEligible()) {
            val feature = PremiumFeatureFreeTrialUtils.FreeTrialFeature.VALSAVEL
            // Read, add one, then store the result as a string: a used count of 2 becomes "3".
            PremiumFeatureFreeTrialUtils.setUsedCount(
                feature,
                (PremiumFeatureFreeTrialUtils.getUsedCount(feature).toInt() + 1).toString()
            )
        }
    }

    @JvmStatic
    fun isEligible(): Boolean =
        !CloudExportHelper.isValsavelUnset && !IAPInfo.getInstance().hasPurchased()

    /**
     * Uses only the status, so status 3 still passes after three consumeFreeTrial calls.
     */
    @JvmStatic
    fun hasCloudQuota(): Boolean = isEligible() && CloudExportHelper.valsavelStatus > 0
}
