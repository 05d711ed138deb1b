/*
 * Tracks the expansion free trial: a stored use count, a limit from CloudExportHelper, and whether
 * the trial is offered at all.
 */
package com.torletro.youcammakeup.utility

import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils.FreeTrialFeature
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.pf.common.android.PackageUtils

object ExpansionTrialHelper {
    @JvmStatic
    fun incrementExpansionCount() {
        // Reads the stored count, adds one and writes it back as text.
        PremiumFeatureFreeTrialUtils.set(FreeTrialFeature.EXPANSION, (PremiumFeatureFreeTrialUtils.get(FreeTrialFeature.EXPANSION).toInt() + 1).toString())
    }

    /**
     * Get the expansion trial limit count.
     */
    @JvmStatic
    val expansionLimit: Int
    get() {
            return CloudExportHelper.expansionStatus
        }
    @JvmStatic
    val expansionAvailableStatus: Boolean
        get() = !CloudExportHelper.isExpansionUnset
                && !IAPInfo.getInstance().hasPurchased()
                && PackageUtils.isYmk()
                && !StoreProvider.CURRENT.isChina()

    /**
     * Get the stored expansion trial count.
     */
    val expansionCount: Int
        get() {
            return PremiumFeatureFreeTrialUtils.get(FreeTrialFeature.EXPANSION).toInt()
        }
}
