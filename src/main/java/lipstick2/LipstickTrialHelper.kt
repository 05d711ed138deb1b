/*
 * Decides whether the free trial for the lipstick pattern applies, and records each use of it.
 * Eligibility combines the cloud lip-color setting, purchase state, package and store region. The
 * granted count comes from CloudExportHelper.lipColorStatus, and the used count is stored as a
 * string in PremiumFeatureFreeTrialUtils. updateLipstickPatternState locks the lipstick mode while
 * a pattern is active and unlocks it otherwise.
 */
package lipstick2

import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.utility.CloudExportHelper
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.pf.common.android.PackageUtils
import com.pf.makeupcam.camera.LiveSettingCtrl
import com.pf.ymk.model.BeautyMode

object LipstickTrialHelper {
    private val PATTERN_GUIDS: List<String> = listOf("patten_lipstick_01", "patten_lipstick_02")

    @JvmStatic
    fun isLipstickPattern(patternGuid: String): Boolean {
        return PATTERN_GUIDS.contains(patternGuid)
    }
    @JvmStatic
    fun hasRemainingFreeTrial(): Boolean {
        // Returns true only when lipColorStatus is positive; zero or below means no trial is
        // granted.
        return isRegionAndPurchaseEligible() && CloudExportHelper.lipColorStatus > 0
    }

    @JvmStatic
    fun updateLipstickPatternState() {
        val activeModeName = if (LiveSettingCtrl.getInstance().isActive(BeautyMode.LIP_STICK))
            LiveSettingCtrl.getInstance().getModeName(BeautyMode.LIP_STICK)
        else
            null
        if (activeModeName != null && isLipstickPattern(activeModeName)) {
            LiveSettingCtrl.getInstance().lockMode(BeautyMode.LIP_STICK)
        } else {
            LiveSettingCtrl.getInstance().unlock(BeautyMode.LIP_STICK)
        }
    }

    @JvmStatic
    fun isRegionAndPurchaseEligible(): Boolean {
        return !CloudExportHelper.isLipColorUnset &&
                !IAPInfo.getInstance().hasPurchased() &&
                PackageUtils.isYmk() &&
                !StoreProvider.CURRENT.isChina
    }

    @JvmStatic
    fun shouldShowLipstickPattern(): Boolean {
        val activeModeName = if (LiveSettingCtrl.getInstance().isActive(BeautyMode.LIP_STICK))
            LiveSettingCtrl.getInstance().getModeName(BeautyMode.LIP_STICK)
        else
            null
        val store = PremiumFeatureFreeTrialUtils
        val feature = store.featureFor(BeautyMode.LIP_STICK)
        val isModeLocked = LiveSettingCtrl.getInstance().isLocked(BeautyMode.LIP_STICK)

        // Returns false whenever the mode is locked, so after updateLipstickPatternState has
        // locked an active pattern, this returns false.
        return isRegionAndPurchaseEligible() &&
                !isModeLocked &&
                activeModeName != null &&
                isLipstickPattern(activeModeName) &&
                !store.isUsedUp(feature)
    }

    @JvmStatic
    fun recordFreeTrialUse() {
        if (shouldShowLipstickPattern()) {
            val store = PremiumFeatureFreeTrialUtils
            val feature = store.featureFor(BeautyMode.LIP_STICK)
            // Increments the stored count, for example from "2" to "3". When the store is
            // unlimited or has no record, the count is reset to "1".
            if (!store.isUnlimited() && store.hasUsageRecord(feature)) {
                // A stored value that is not an integer makes toInt throw NumberFormatException.
                val currentCount = store.get(feature).toInt()
                store.set(feature, (currentCount + 1).toString())
            } else {
                store.set(feature, "1")
            }
        }
    }

    @JvmStatic
    fun getRemainingFreeTrials(): Int {
        val store = PremiumFeatureFreeTrialUtils
        // Example: with a status of 5 and a stored LIP_COLOR count of "2", the method returns 3.
        return CloudExportHelper.lipColorStatus -
                store.get(PremiumFeatureFreeTrialUtils.FreeTrialFeature.LIP_COLOR).toInt()
    }
}
