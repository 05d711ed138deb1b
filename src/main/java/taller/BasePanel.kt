package taller

import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.utility.CloudExportHelper
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.pf.common.android.PackageUtils

/**
 * The taller feature's trial state, read by its menu item. The rules are those of the other
 * features' trial objects: the cloud quota less the recorded uses, and only for a user who has
 * bought nothing, in the Ymk package and outside the China store.
 */
object BasePanel {
    /** The menu item's try badge: the free uses of an eligible user are spent (zero or fewer left). */
    @JvmStatic
    fun isEnabled(): Boolean =
        !CloudExportHelper.isTallerUnset && !IAPInfo.getInstance().hasPurchased() && PackageUtils.isYmk() &&
                !StoreProvider.CURRENT.isChina() &&
                CloudExportHelper.tallerStatus -
                PremiumFeatureFreeTrialUtils.getUsedCount(PremiumFeatureFreeTrialUtils.FreeTrialFeature.TALLER).toInt() <= 0
}
