/*
 * Decides whether the skin-care free trial applies and records one use of it. Both functions share
 * the eligibility check, so usage is stored only for users who pass it.
 */
package com.torletro.youcammakeup.skincare

import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.utility.CloudExportHelper
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils.FreeTrialFeature
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.pf.common.android.PackageUtils

object SkinCareTrialHelper {
    @JvmStatic
    fun isFreeTrialEligible(): Boolean {
        // Every condition must hold: skin care is not unset, nothing has been purchased,
        // `PackageUtils.isYmk()` is true and the current store is not China.
        return !CloudExportHelper.isSkinCareUnset && !IAPInfo.getInstance().hasPurchased() && PackageUtils.isYmk() && !StoreProvider.CURRENT.isChina()
    }

    @JvmStatic
    fun applyFreeTrialUsage() {
        if (isFreeTrialEligible()) {
            val feature: FreeTrialFeature = FreeTrialFeature.SKIN_CARE
            val freeTrialStore = PremiumFeatureFreeTrialUtils
            // The count is kept as a string. A stored "2" becomes "3". When trials are unlimited
            // or no record exists yet, the value is written as "1" instead of being incremented.
            if (!freeTrialStore.isUnlimited() && freeTrialStore.hasUsageRecord(feature)) {
                val count = freeTrialStore.get(feature).toInt() + 1
                freeTrialStore.set(feature, count.toString())
            } else {
                freeTrialStore.set(feature, "1")
            }
        }
    }
}
