/*
 * Wrinkle removal trial state plus membership tests for a fixed group of four modes:
 * WRINKLE_REMOVAL and three sub-modes. The trial math and eligibility work as in the other feature
 * objects: cloud status minus the stored used count, gated by the unset flag, purchase state,
 * package check and store check. contains, isSubMode and isPremiumModeActive all read the same
 * lazily built list. isPremiumModeActive also reads the current mode from the shared status
 * manager.
 */
package app.dradezo

import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.utility.CloudExportHelper
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.pf.common.android.PackageUtils
import com.pf.ymk.model.BeautyMode

object WrinkleRemovalFeature {
    /**
     * Status 2 with 3 used gives -1, which isTrialExhausted treats as exhausted.
     */
    @JvmStatic
    fun getRemainingFreeTrials(): Int =
        CloudExportHelper.wrinkleStatus -
                PremiumFeatureFreeTrialUtils.getUsedCount(PremiumFeatureFreeTrialUtils.FreeTrialFeature.WRINKLE_REMOVAL).toInt()

    @JvmStatic
    fun isEligible(): Boolean =
        !CloudExportHelper.isWrinkleUnset && !IAPInfo.getInstance().hasPurchased() && PackageUtils.isYmk() && !StoreProvider.CURRENT.isChina()

    @JvmStatic
    fun isTrialExhausted(): Boolean = isEligible() && getRemainingFreeTrials() <= 0

    /**
     * Ignores the used count, so status 2 with 3 used still passes.
     */
    @JvmStatic
    fun hasCloudQuota(): Boolean = isEligible() && CloudExportHelper.wrinkleStatus > 0

    /**
     * Built on first access by createWrinkleModes and then shared. Kotlin's default lazy
     * synchronizes that first build.
     */
    val wrinkleModes: List<BeautyMode> by lazy { createWrinkleModes() }

    /** Other versions' names: isSupported = isEligible, isEnabled = hasCloudQuota. */
    @JvmStatic
    fun isSupported(): Boolean = isEligible()

    /**
     * Forwards to hasCloudQuota, so it reflects the raw status rather than the remaining trials.
     */
    @JvmStatic
    fun isEnabled(): Boolean = hasCloudQuota()

    /** The mode is one of the wrinkle group's (WRINKLE_REMOVAL and its sub-modes). */
    @JvmStatic
    fun contains(mode: BeautyMode?): Boolean = mode != null && wrinkleModes.contains(mode)

    /**
     * Same list as contains, so WRINKLE_REMOVAL itself also returns true here, and null returns
     * false.
     */
    @JvmStatic
    fun isSubMode(mode: BeautyMode?): Boolean = contains(mode)

    /**
     * Adding a mode here changes the results of contains, isSubMode and isPremiumModeActive
     * together.
     */
    fun createWrinkleModes(): List<BeautyMode> =
        listOf(
            BeautyMode.WRINKLE_REMOVAL,
            BeautyMode.FOREHEAD_LINES,
            BeautyMode.EYE_WRINKLES,
            BeautyMode.NASOLABIAL_FOLDS
        )

    // True when both the current mode and the given premium effect belong to the wrinkle group.
    @JvmStatic
    fun isPremiumModeActive(premiumEffectBeautyMode: BeautyMode): Boolean {
        // Reads the mode currently held by the shared status manager each time the check is
        // called.
        val current = StatusManager.getSharedInstance().beautyMode
        // Both modes must be in the group: a current FOREHEAD_LINES with effect EYE_WRINKLES gives
        // true, while a current mode outside the group gives false.
        return wrinkleModes.contains(current) && wrinkleModes.contains(premiumEffectBeautyMode)
    }
}
