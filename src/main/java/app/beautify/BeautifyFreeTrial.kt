/*
 * Works out the blemish-removal trial state from the cloud export status, the stored usage count,
 * purchase state, package and store region. Each check after the first starts with
 * isBlemishFeatureAvailable, so a purchased or China-store install reports neither a trial nor an
 * exhausted one.
 */
package app.beautify

import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.utility.CloudExportHelper
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.pf.common.android.PackageUtils

object BeautifyFreeTrial {
    /**
     * The result is the allowance minus the used count. A status of 3 with a stored count of "1"
     * gives 2, and a non-numeric count makes parseInt throw NumberFormatException.
     */
    @JvmStatic
    val remainingFreeTrials: Int
        get() = CloudExportHelper.blemishStatus - Integer.parseInt(PremiumFeatureFreeTrialUtils.usageCount(PremiumFeatureFreeTrialUtils.FreeTrialFeature.BLEMISH))

    @JvmStatic
    fun isBlemishFeatureAvailable(): Boolean {
        return !CloudExportHelper.isBlemishUnset
                && !IAPInfo.getInstance().hasPurchased()
                && PackageUtils.isYmk()
                && !StoreProvider.CURRENT.isChina
    }

    /** Another version's name (as WrinkleRemovalFeature.isSupported): a trial can exist. */
    @JvmStatic
    fun isSupported(): Boolean = isBlemishFeatureAvailable()

    @JvmStatic
    fun isFreeTrialExhausted(): Boolean {
        return isBlemishFeatureAvailable() && remainingFreeTrials <= 0
    }

    @JvmStatic
    fun hasRemainingCloudExports(): Boolean {
        return isBlemishFeatureAvailable() && CloudExportHelper.blemishStatus > 0
    }
}
