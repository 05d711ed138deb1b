/*
 * Gives the eye bag trial state: the remaining trials are the cloud status less the stored used
 * count. Eligibility needs the unset flag clear, no purchase, the package check and a store that
 * is not China. The exhaustion and quota checks each call isEligible before reading any counts.
 */
package app.dradezo

import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.utility.CloudExportHelper
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.pf.common.android.PackageUtils

object EyeBagFeature {
    @JvmStatic
    fun getRemainingFreeTrials(): Int =
        CloudExportHelper.eyebagStatus -
                PremiumFeatureFreeTrialUtils.getUsedCount(PremiumFeatureFreeTrialUtils.FreeTrialFeature.EYE_BAG).toInt()

    @JvmStatic
    fun isEligible(): Boolean =
        !CloudExportHelper.isEyebagUnset && !IAPInfo.getInstance().hasPurchased() && PackageUtils.isYmk() && !StoreProvider.CURRENT.isChina()

    @JvmStatic
    fun isTrialExhausted(): Boolean = isEligible() && getRemainingFreeTrials() <= 0

    /**
     * Tests the status alone: status 1 passes even when the used count has reached 1 and remaining
     * is 0.
     */
    @JvmStatic
    fun hasCloudQuota(): Boolean = isEligible() && CloudExportHelper.eyebagStatus > 0
}
