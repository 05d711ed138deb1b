/*
 * Computes lip plumper trial state from the cloud status and the local used count. Eligibility
 * depends on the unset flag, purchase state, package check and store check. Exhaustion and quota
 * both start from eligibility, and isSupported and isEnabled forward to them unchanged.
 */
package app.dradezo

import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.utility.CloudExportHelper
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.pf.common.android.PackageUtils

object LipPlumperFeature {
    @JvmStatic
    fun getRemainingFreeTrials(): Int =
        CloudExportHelper.lipPlumperStatus -
                PremiumFeatureFreeTrialUtils.getUsedCount(PremiumFeatureFreeTrialUtils.FreeTrialFeature.LIP_PLUMPER).toInt()

    @JvmStatic
    fun isEligible(): Boolean =
        !CloudExportHelper.isLipPlumperUnset && !IAPInfo.getInstance().hasPurchased() && PackageUtils.isYmk() && !StoreProvider.CURRENT.isChina()

    @JvmStatic
    fun isTrialExhausted(): Boolean = isEligible() && getRemainingFreeTrials() <= 0

    /**
     * True only when eligible and the status is above zero; status 0 fails even when nothing has
     * been used.
     */
    @JvmStatic
    fun hasCloudQuota(): Boolean = isEligible() && CloudExportHelper.lipPlumperStatus > 0

    /** Other versions' names: isSupported = isEligible, isEnabled = hasCloudQuota. */
    @JvmStatic
    fun isSupported(): Boolean = isEligible()

    /**
     * Goes through hasCloudQuota, so it depends on the raw status and not on the remaining trials.
     */
    @JvmStatic
    fun isEnabled(): Boolean = hasCloudQuota()
}
