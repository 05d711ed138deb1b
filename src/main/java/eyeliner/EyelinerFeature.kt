package eyeliner

import com.pf.common.android.PackageUtils
import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.utility.CloudExportHelper
import com.torletro.youcammakeup.utility.iap.IAPInfo

/**
 * Free-trial gate for eyeliner, by the same rules as app.eyeliner.trial.EyeLinerTrialHelper
 * (isEligibleForTrial / hasFreeUses), which holds the eyeliner trial's counting.
 */
object EyelinerFeature {
    /** A trial can exist: the server set a status, no purchase, a YMK build outside China. */
    @JvmStatic
    fun isSupported(): Boolean =
        !CloudExportHelper.isEyelinerUnset && !IAPInfo.getInstance().hasPurchased() &&
                PackageUtils.isYmk() && !StoreProvider.CURRENT.isChina()

    /** A supported trial that grants at least one free use. */
    @JvmStatic
    fun isEnabled(): Boolean = isSupported() && CloudExportHelper.eyelinerStatus > 0
}
