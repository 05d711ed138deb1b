/*
 * Tracks the photo repair free trial. The used count is stored as a string in
 * PremiumFeatureFreeTrialUtils, and the total quota comes from CloudExportHelper.
 */
package com.torletro.youcammakeup.utility

import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils.FreeTrialFeature
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.pf.common.android.PackageUtils

object PhotoRepairUtils {
    @JvmStatic
    fun incrementPhotoRepairTrial() {
        PremiumFeatureFreeTrialUtils.apply {
            val currentValue = getValue(FreeTrialFeature.PHOTO_REPAIR).toInt()
            this.setValue(FreeTrialFeature.PHOTO_REPAIR, (currentValue + 1).toString())
        }
    }

    @JvmStatic
    fun getTotalPhotoRepairQuota(): Int {
        return CloudExportHelper.photoRepairStatus
    }

    @JvmStatic
    fun getRemainingPhotoRepairQuota(): Int {
        // Quota minus used, for example 5 - 2 = 3; the result goes negative once use exceeds the
        // quota.
        return CloudExportHelper.photoRepairStatus - getUsedPhotoRepairCount()
    }

    @JvmStatic
    fun canUsePhotoRepair(): Boolean {
        // All four conditions must hold: the quota is set, nothing has been purchased, the package
        // check passes and the store is not China.
        return !CloudExportHelper.isPhotoRepairUnset
                && !IAPInfo.getInstance().hasPurchased()
                && PackageUtils.isYmk()
                && !StoreProvider.CURRENT.isChina
    }

    @JvmStatic
    fun isPhotoRepairTrialExhausted(): Boolean {
        // Users outside the trial are never reported as exhausted; trial users are exhausted once
        // 0 or fewer uses remain.
        if (!canUsePhotoRepair()) {
            return false
        }
        return getRemainingPhotoRepairQuota() <= 0
    }

    fun getUsedPhotoRepairCount(): Int {
        return PremiumFeatureFreeTrialUtils.getValue(FreeTrialFeature.PHOTO_REPAIR).toInt()
    }
}
