/*
 * Decides whether a free trial of the HAIR_DYE live-camera mode can start, and counts the trials
 * used. isPeltaRelTrialSupported checks purchase, store and package. canStartFreeTrial also needs
 * the mode to be active with a non-empty file and not locked, and a usage record in
 * PremiumFeatureFreeTrialUtils that isn't used up. updatePeltaRelState locks or unlocks the mode.
 * incrementFreeTrialCount writes only after canStartFreeTrial passes, so while the mode is locked
 * no trial is counted.
 */
package peltarel

import android.text.TextUtils
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager
import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.utility.CloudExportHelper
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.pf.common.android.PackageUtils
import com.pf.makeupcam.camera.LiveSettingCtrl
import com.pf.ymk.model.BeautyMode
import kotlin.jvm.JvmStatic
import live.fragment.MakeupStateFactory

object PeltaRelTrialUtils {

    @JvmStatic
    fun isPeltaRelTrialSupported(): Boolean {
        // All four checks must hold, so a purchase or a China store turns the trial off whatever
        // else is set.
        return !CloudExportHelper.isHairColorUnset && !IAPInfo.getInstance().hasPurchased() && PackageUtils.isYmk() && !StoreProvider.CURRENT.isChina
    }

    @JvmStatic
    fun updatePeltaRelState() {
        val cameraSettingCtrl = LiveSettingCtrl.getInstance()
        // The file is read only while HAIR_DYE is active, so an inactive mode gives null and
        // counts as having no pattern.
        val defaultPattern: String? = if (cameraSettingCtrl.isActive(BeautyMode.HAIR_DYE)) {
            LiveSettingCtrl.getInstance().getFileFor(BeautyMode.HAIR_DYE)
        } else {
            null
        }

        // The mode is locked only when a pattern is set and the hair-dye SKU metadata equals
        // SkuManager.perfectSkuMetadata. In every other case, an inactive mode included, it is
        // unlocked.
        val isPatternSetFree = !TextUtils.isEmpty(defaultPattern) &&
                MakeupStateFactory.getSkuMetadata(BeautyMode.HAIR_DYE) == SkuManager.perfectSkuMetadata

        if (isPatternSetFree) {
            LiveSettingCtrl.getInstance().lockMode(BeautyMode.HAIR_DYE)
        } else {
            LiveSettingCtrl.getInstance().unlock(BeautyMode.HAIR_DYE)
        }
    }

    @JvmStatic
    fun canStartFreeTrial(): Boolean {
        val cameraSettingCtrl = LiveSettingCtrl.getInstance()
        val defaultPattern: String? = if (cameraSettingCtrl.isActive(BeautyMode.HAIR_DYE)) {
            LiveSettingCtrl.getInstance().getFileFor(BeautyMode.HAIR_DYE)
        } else {
            null
        }

        val freeTrialUtils = PremiumFeatureFreeTrialUtils
        // featureFor gives the same key that incrementFreeTrialCount writes, so isUsedUp sees the
        // counts it stores.
        val newFeature = freeTrialUtils.featureFor(BeautyMode.HAIR_DYE)

        val isModeLocked = LiveSettingCtrl.getInstance().isLocked(BeautyMode.HAIR_DYE)

        return isPeltaRelTrialSupported() && !isModeLocked
                && !TextUtils.isEmpty(defaultPattern)
                && !freeTrialUtils.isUsedUp(newFeature)
    }

    /** canStartFreeTrial under the name the camera's hair panel calls (re-tapping during a trial). */
    @JvmStatic
    fun isTrialAvailable(): Boolean = canStartFreeTrial()

    @JvmStatic
    fun getRemainingFreeTrials(): Int {
        val freeTrialUtils = PremiumFeatureFreeTrialUtils
        // Subtracts the stored PELTAREL count from hairColorStatus: a status of 3 and a stored "1"
        // give 2. The stored value must parse as an Int, or toInt throws.
        return CloudExportHelper.hairColorStatus - freeTrialUtils.get(PremiumFeatureFreeTrialUtils.FreeTrialFeature.PELTAREL).toInt()
    }

    @JvmStatic
    fun isTrialEligibleWithQuota(): Boolean {
        return isPeltaRelTrialSupported() && CloudExportHelper.hairColorStatus > 0
    }

    @JvmStatic
    fun incrementFreeTrialCount() {
        if (canStartFreeTrial()) {
            val freeTrialUtils = PremiumFeatureFreeTrialUtils
            val newFeature = freeTrialUtils.featureFor(BeautyMode.HAIR_DYE)

            // In unlimited mode the record stays at "1" however often this runs.
            if (freeTrialUtils.isUnlimited()) {
                freeTrialUtils.set(newFeature, "1")
            } else {
                if (freeTrialUtils.hasUsageRecord(newFeature)) {
                    // An existing record grows by one, so "2" becomes "3".
                    var count = freeTrialUtils.get(newFeature).toInt()
                    freeTrialUtils.set(newFeature, (++count).toString())
                } else {
                    freeTrialUtils.set(newFeature, "1")
                }
            }
        }
    }
}
