/*
 * Tracks animation free trials against the allowance in CloudExportHelper.animationStatus, using a
 * use count stored through PremiumFeatureFreeTrialUtils. Consuming a trial raises that count, so
 * the remaining figure drops by one each time until it reaches zero. Separate checks decide
 * premium export and trial availability.
 */
package app.feature

import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.utility.CloudExportHelper
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.pf.common.android.PackageUtils
import kotlin.jvm.JvmStatic

object FeatureTrialHelper {
    @JvmStatic
    fun getRemainingAnimationTrials(): Int {
        val usedCount = PremiumFeatureFreeTrialUtils.getTrialCount(PremiumFeatureFreeTrialUtils.FreeTrialFeature.ANIMATION).toInt()
        // The result is clamped at zero: an allowance of 3 with 5 uses gives 0, not -2.
        return Math.max(CloudExportHelper.animationStatus - usedCount, 0)
    }

    @JvmStatic
    fun useAnimationTrial() {
        val feature = PremiumFeatureFreeTrialUtils.FreeTrialFeature.ANIMATION
        // Reads the stored count, adds one and writes it back as a string, so 2 becomes "3".
        PremiumFeatureFreeTrialUtils.setTrialCount(feature, (PremiumFeatureFreeTrialUtils.getTrialCount(feature).toInt() + 1).toString())
    }

    @JvmStatic
    fun isPremiumExportAllowed(): Boolean {
        return !CloudExportHelper.isAnimationUnset && !IAPInfo.getInstance().isSubscribed() && PackageUtils.isYmk() && !StoreProvider.CURRENT.isChina()
    }

    @JvmStatic
    fun isFreeTrialAvailable(): Boolean {
        return PremiumFeatureFreeTrialUtils.isFreeTrialEnabled()
    }
}
