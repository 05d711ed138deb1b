/*
 * Derives the concealer trial state from the cloud status count and the stored used count, gated
 * by the unset flag, purchase state, package check and store check. Both isTrialExhausted and
 * hasCloudQuota require isEligible first. The first compares the remaining count, while the second
 * looks only at the raw status.
 */
package app.dradezo

import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.utility.CloudExportHelper
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.pf.common.android.PackageUtils

object ConcealerFeature {
    @JvmStatic
    fun getRemainingFreeTrials(): Int =
        CloudExportHelper.concealerStatus -
                PremiumFeatureFreeTrialUtils.getUsedCount(PremiumFeatureFreeTrialUtils.FreeTrialFeature.CONCEALER).toInt()

    @JvmStatic
    fun isEligible(): Boolean =
        !CloudExportHelper.isConcealerUnset && !IAPInfo.getInstance().hasPurchased() && PackageUtils.isYmk() && !StoreProvider.CURRENT.isChina()

    @JvmStatic
    fun isTrialExhausted(): Boolean = isEligible() && getRemainingFreeTrials() <= 0

    /**
     * Ignores the used count, so with status 2 and 5 used this returns true while isTrialExhausted
     * is also true.
     */
    @JvmStatic
    fun hasCloudQuota(): Boolean = isEligible() && CloudExportHelper.concealerStatus > 0
}
