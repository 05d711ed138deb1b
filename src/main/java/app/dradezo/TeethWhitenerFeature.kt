/*
 * Teeth whitener trial checks: the remaining trials are the cloud status less the stored used
 * count. Eligibility requires the unset flag clear, no purchase, the package check and a non-China
 * store. The exhaustion and quota checks each start from isEligible, and the quota check compares
 * only the status to zero.
 */
package app.dradezo

import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.utility.CloudExportHelper
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.pf.common.android.PackageUtils

object TeethWhitenerFeature {
    @JvmStatic
    fun getRemainingFreeTrials(): Int =
        CloudExportHelper.teethWhitenStatus -
                PremiumFeatureFreeTrialUtils.getUsedCount(PremiumFeatureFreeTrialUtils.FreeTrialFeature.TEETH_WHITENER).toInt()

    @JvmStatic
    fun isEligible(): Boolean =
        !CloudExportHelper.isTeethWhitenUnset && !IAPInfo.getInstance().hasPurchased() && PackageUtils.isYmk() && !StoreProvider.CURRENT.isChina()

    @JvmStatic
    fun isTrialExhausted(): Boolean = isEligible() && getRemainingFreeTrials() <= 0

    /**
     * Ignores the used count entirely: status 1 passes even with 3 used.
     */
    @JvmStatic
    fun hasCloudQuota(): Boolean = isEligible() && CloudExportHelper.teethWhitenStatus > 0
}
