/*
 * Slim free-trial state built from the cloud status count, the locally stored used count, the
 * purchase state, the package check and the store check. The remaining trials are the status minus
 * the used count, and exhaustion requires eligibility first.
 */
package app.dradezo

import com.torletro.youcammakeup.activity.EditViewActivity
import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.utility.CloudExportHelper
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.pf.common.android.PackageUtils
import com.pf.ymk.model.BeautyMode

object SlimFeature {
    @JvmStatic
    fun getRemainingFreeTrials(): Int =
        CloudExportHelper.slimStatus -
                PremiumFeatureFreeTrialUtils.getUsedCount(PremiumFeatureFreeTrialUtils.FreeTrialFeature.SLIM).toInt()

    /**
     * Unlike isEligible, this skips the unset flag. It passes when the edit view's mode list holds
     * SLIM or the status is exactly 0, with no purchase, the package check and a store other than
     * China. For example, status 0 with SLIM absent still passes.
     */
    @JvmStatic
    fun isActiveInEditView(): Boolean =
        (EditViewActivity.getBeautyModes().contains(BeautyMode.SLIM)
                || CloudExportHelper.slimStatus == 0) && !IAPInfo.getInstance().hasPurchased() && PackageUtils.isYmk() && !StoreProvider.CURRENT.isChina()

    @JvmStatic
    fun isEligible(): Boolean =
        !CloudExportHelper.isSlimUnset && !IAPInfo.getInstance().hasPurchased() && PackageUtils.isYmk() && !StoreProvider.CURRENT.isChina()

    /**
     * Status 5 with 6 used gives -1 remaining, which counts as exhausted for an eligible user.
     */
    @JvmStatic
    fun isTrialExhausted(): Boolean = isEligible() && getRemainingFreeTrials() <= 0
}
