package app.dradezo

import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.utility.CloudExportHelper
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.pf.common.android.PackageUtils

/**
 * Double chin removal's helper. Its trial checks follow the rules of the other features' trial
 * objects beside it: the cloud quota less the recorded uses, and only for a user who has bought
 * nothing, in the Ymk package and outside the China store.
 */
class DradeZoRemovalHelper {
    companion object {
        private fun getRemainingFreeTrials(): Int =
            CloudExportHelper.dradeZoStatus -
                    PremiumFeatureFreeTrialUtils.getUsedCount(PremiumFeatureFreeTrialUtils.FreeTrialFeature.DOUBLE_CHIN).toInt()

        private fun isEligible(): Boolean =
            !CloudExportHelper.isDradeZoUnset && !IAPInfo.getInstance().hasPurchased() && PackageUtils.isYmk() && !StoreProvider.CURRENT.isChina()

        /** The menu item's try badge: the free uses of an eligible user are spent (zero or fewer left). */
        @JvmStatic
        fun isFeatureEnabled(): Boolean = isEligible() && getRemainingFreeTrials() <= 0

        /** Whether the room shows its free-trial hint: an eligible user has a cloud quota. */
        @JvmStatic
        fun isFreeTrialActive(): Boolean = isEligible() && CloudExportHelper.dradeZoStatus > 0
    }
}
