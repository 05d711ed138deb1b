/*
 * Gates and counts free trials of the eyeliner beauty mode in live makeup. shouldShowTrial
 * combines isEligibleForTrial with the live setting's lock and file for that mode and with the
 * trial store's used-up flag. recordTrial increments the stored use count only when that check
 * passes, and getRemainingCount subtracts that count from the allowance in
 * CloudExportHelper.eyelinerStatus. clearSelection locks or unlocks the mode depending on the
 * selected SKU.
 */
package app.eyeliner.trial

import android.text.TextUtils
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager
import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.utility.CloudExportHelper
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.pf.common.android.PackageUtils
import com.pf.makeupcam.camera.LiveSettingCtrl
import com.pf.ymk.model.BeautyMode
import live.fragment.MakeupStateFactory

object EyeLinerTrialHelper {

    @JvmStatic
    fun recordTrial() {
        if (shouldShowTrial()) {
            val freeTrialStore = PremiumFeatureFreeTrialUtils
            val featureFor = freeTrialStore.featureFor(BeautyMode.EYE_LINES)
            val oldCount: Int
            // Counting restarts from zero when the store reports unlimited or has no record yet;
            // otherwise the stored string is parsed, so a non-numeric value throws
            // NumberFormatException.
            if (freeTrialStore.isUnlimited() || !freeTrialStore.hasUsageRecord(featureFor)) {
                oldCount = 0
            } else {
                oldCount = freeTrialStore.get(featureFor).toInt()
            }
            freeTrialStore.set(featureFor, "" + (oldCount + 1))
        }
    }

    @JvmStatic
    fun getRemainingCount(): Int {
        // Example: an allowance of 3 with 1 recorded use gives 2; the result goes negative if
        // recorded uses exceed the allowance.
        return CloudExportHelper.eyelinerStatus - PremiumFeatureFreeTrialUtils
            .get(PremiumFeatureFreeTrialUtils.FreeTrialFeature.EYE_LINER).toInt()
    }

    @JvmStatic
    fun shouldShowTrial(): Boolean {
        val beautyMode = BeautyMode.EYE_LINES
        // The file is read only while the mode is active, so an inactive mode counts as empty and
        // blocks the trial.
        val fileFor = if (LiveSettingCtrl.getCurrent().isActive(beautyMode))
            LiveSettingCtrl.getCurrent().getFileFor(beautyMode)
        else
            null
        val freeTrialStore = PremiumFeatureFreeTrialUtils
        val featureFor = freeTrialStore.featureFor(beautyMode)
        val isModelLocked = LiveSettingCtrl.getCurrent().isLocked(BeautyMode.EYE_LINES)
        return (isEligibleForTrial()
                && !isModelLocked
                && !TextUtils.isEmpty(fileFor)
                && !freeTrialStore.isUsedUp(featureFor))
    }

    /** shouldShowTrial under the name the camera's eyeliner panel calls (re-tapping during a trial). */
    @JvmStatic
    fun isTrialEnabled(): Boolean = shouldShowTrial()

    @JvmStatic
    fun isEligibleForTrial(): Boolean {
        return (!CloudExportHelper.isEyelinerUnset
                && !IAPInfo.getInstance().hasPurchased()
                && PackageUtils.isYmk()
                && !StoreProvider.CURRENT.isChina)
    }

    @JvmStatic
    fun hasFreeUses(): Boolean {
        return isEligibleForTrial() && CloudExportHelper.eyelinerStatus > 0
    }

    @JvmStatic
    fun clearSelection() {
        val beautyMode = BeautyMode.EYE_LINES
        val fileFor = if (LiveSettingCtrl.getCurrent().isActive(beautyMode))
            LiveSettingCtrl.getCurrent().getFileFor(beautyMode)
        else
            null
        // Locks the mode when a file is selected and its SKU metadata equals
        // SkuManager.perfectSkuMetadata; every other case unlocks it.
        if (!TextUtils.isEmpty(fileFor) &&
            MakeupStateFactory.getSkuMetadata(BeautyMode.EYE_LINES) == SkuManager.perfectSkuMetadata
        ) {
            LiveSettingCtrl.getCurrent().lockMode(BeautyMode.EYE_LINES)
        } else {
            LiveSettingCtrl.getCurrent().unlock(BeautyMode.EYE_LINES)
        }
    }
}
