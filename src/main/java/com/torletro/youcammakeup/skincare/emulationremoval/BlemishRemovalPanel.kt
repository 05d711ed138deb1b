/*
 * Adds blemish removal to the base switch panel by storing the on/off choice as the `MakeupState`
 * flag. Whenever the switch changes, becomes active or the panel resumes, the free-trial toast
 * container is shown only if the switch is on and cloud exports remain. Turning the switch on for
 * users who haven't purchased shows a payload preview through the emulation activity. The panel
 * registers for free-trial usage changes in `onActivityCreated` and unregisters in `onDestroy`;
 * changes are only logged.
 */
package com.torletro.youcammakeup.skincare.emulationremoval

import android.os.Bundle
import android.view.View
import app.beautify.BeautifyFreeTrial
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.utility.CloudExportHelper
import com.torletro.youcammakeup.utility.FreeTrialToastHelper
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.iap.IAPStruct
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper
import com.pf.common.android.PackageUtils
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKFeatures

class BlemishRemovalPanel : BaseRemovalPanel(), PremiumFeatureFreeTrialUtils.FreeTrialUsageListener {

    companion object {}

    override fun getBeautyMode(): BeautyMode {
        return BeautyMode.BLEMISH_REMOVAL
    }

    override fun getEventFeature(): YMKFeatures.EventFeature {
        return YMKFeatures.EventFeature.BlemishRemoval
    }

    override val disabledVisibility: Int
        get() {
            return View.INVISIBLE
        }

    override val freeTrialMessage: String?
        get() {
            return IAPWebStoreHelper.getStringByKey("removal_blemishRemoval_free_try_message")
        }

    override val effectFeature: Stylist.StylistFeature
        get() {
            return Stylist.getInstance().blemishRemovalFeature
        }

    /**
     * Without remaining cloud exports the toast is hidden; otherwise it shows the remaining count.
     */
    override fun setupViews() {
        super.setupViews()
        if (!BeautifyFreeTrial.hasRemainingCloudExports()) {
            if (switchContainer != null) {
                switchContainer!!.visibility = View.GONE
            }
        } else {
            showCount(BeautifyFreeTrial.remainingFreeTrials)
        }
    }

    private fun showCount(count: Int) {
        // The toast view may be null when no container was attached.
        if (freeTrialToastView != null) {
            freeTrialToastView!!.text = FreeTrialToastHelper.getTryoutToastText(count)
        }
    }

    override fun buildTaskInfo(): BeautifierTaskInfo {
        return BeautifierTaskInfo.builder().withViewEngineUpdate().withHistory().withThumbnail().build()
    }

    /**
     * Writes the flag first, then applies the same toast rule as `setPanelActivated`, but only
     * when a state exists.
     */
    override fun applyMakeupState(makeupState: MakeupState?, bApply: Boolean) {
        if (makeupState != null) {
            makeupState.setFlagged(bApply)
        }
        if (makeupState != null && switchContainer != null) {
            switchContainer!!.visibility =
                if (bApply && BeautifyFreeTrial.hasRemainingCloudExports()) View.VISIBLE else View.GONE
        }
    }

    public override fun setPanelActivated(activated: Boolean) {
        super.setPanelActivated(activated)
        if (switchContainer != null) {
            switchContainer!!.visibility =
                if (activated && BeautifyFreeTrial.hasRemainingCloudExports()) View.VISIBLE else View.GONE
        }
    }

    /**
     * Same purchase, package and store checks as the free-trial helper, without the
     * skin-care-unset check. The preview carries the current blemish status as its limit and asks
     * to hide on back.
     */
    public override fun onSwitchOn() {
        if (!IAPInfo.getInstance().hasPurchased() && PackageUtils.isYmk() && !StoreProvider.CURRENT
                .isChina()
        ) {
            val payloadPreviewInfo: IAPStruct.PayloadPreviewInfo = IAPStruct.PayloadPreviewInfo()
            payloadPreviewInfo.type = "Blemish"
            payloadPreviewInfo.limit_times = CloudExportHelper.blemishStatus
            payloadPreviewInfo.sourceType = "removal_blemishRemoval_panel"
            payloadPreviewInfo.backAction = "hide"
            emulationActivity.onPayloadPreview(payloadPreviewInfo)
        }
    }

    public override fun isEffectActive(makeupState: MakeupState?): Boolean {
        // False only for a null state or a null flag. The flag's true or false value is applied
        // afterwards by `syncSwitchState`.
        return makeupState?.getFlagged() != null
    }

    /**
     * Clears the flag and turns the switch off, which also hides the toast.
     */
    override fun disableEffect(makeupState: MakeupState?) {
        if (makeupState != null) {
            makeupState.setFlagged(false)
        }
        setPanelActivated(false)
    }

    override fun syncSwitchState(makeupState: MakeupState?) {
        if (makeupState != null) {
            setPanelActivated(makeupState.getFlagged())
        }
    }

    override fun onBeautyModeChanged(mode: BeautyMode) {
        // Reselecting this panel's own mode resets the switch to off.
        if (mode === getBeautyMode()) {
            setPanelActivated(false)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        PremiumFeatureFreeTrialUtils.addFreeTrialUsageListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        PremiumFeatureFreeTrialUtils.removeFreeTrialUsageListener(this)
    }

    override fun onUsageCountChange(feature: PremiumFeatureFreeTrialUtils.FreeTrialFeature, count: String) {
        Log.debug(
            "ER_BlemishRemovalPanel",
            "onUsageCountChange(): feature = " + feature.name + ", count = " + count
        )
    }

    override fun onResume() {
        super.onResume()
        if (switchContainer != null) {
            // Recomputes toast visibility on return, since remaining exports may have changed
            // while the panel was paused.
            switchContainer!!.visibility = if (BeautifyFreeTrial.hasRemainingCloudExports() && switchPanel.isOn())
                View.VISIBLE
            else
                View.GONE
        }
    }
}
