/*
 * Pore removal trial checks, combined with a device filter that matches the running hardware model
 * name against a fixed exclusion set. The trial math is the cloud status count minus the locally
 * stored used count. Eligibility requires the unset flag clear, no purchase, the package check and
 * a store other than China. Exhaustion and quota both require eligibility.
 */
package app.dradezo

import android.os.Build
import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.utility.CloudExportHelper
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.pf.common.android.PackageUtils

object PoreRemovalFeature {
    @JvmStatic
    fun getRemainingFreeTrials(): Int =
        CloudExportHelper.poreStatus -
                PremiumFeatureFreeTrialUtils.getUsedCount(PremiumFeatureFreeTrialUtils.FreeTrialFeature.PORE_REMOVAL).toInt()

    // Device models on which pore removal is not offered.
    private val excludedDeviceModels = setOf(
        "Redmi A3",
        "Infinix X6532",
        "Infinix X6532C",
        "Infinix X6525B",
        "TECNO KL4h",
        "moto e15",
        "moto g play - 2023",
        "2312BPC51X"
    )

    /**
     * Uses an exact, case-sensitive string match on Build.MODEL, so a model name differing only in
     * case or spacing counts as supported. No other check in this object calls it, so callers must
     * test it on their own.
     */
    @JvmStatic
    fun isDeviceSupported(): Boolean = Build.MODEL !in excludedDeviceModels

    @JvmStatic
    fun isEligible(): Boolean =
        !CloudExportHelper.isPoreUnset && !IAPInfo.getInstance().hasPurchased() && PackageUtils.isYmk() && !StoreProvider.CURRENT.isChina()

    @JvmStatic
    fun isTrialExhausted(): Boolean = isEligible() && getRemainingFreeTrials() <= 0

    /**
     * Status 4 with 4 used still returns true here, even though getRemainingFreeTrials gives 0.
     */
    @JvmStatic
    fun hasCloudQuota(): Boolean = isEligible() && CloudExportHelper.poreStatus > 0
}
