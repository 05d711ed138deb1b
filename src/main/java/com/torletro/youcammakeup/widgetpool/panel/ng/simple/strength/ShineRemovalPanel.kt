/*
 * Drives the shine-removal strength slider. The strength is stored as the MakeupState shine level,
 * and panelContainer is shown only while the strength is above zero and the user is eligible for
 * shine. The panel extends the base slider panel directly, so it provides its own seek bar unit, a
 * nested listener that applies each user drag to the edit state and beautifier. It also caches the
 * toast and value text views on first lookup. It registers as a free-trial usage listener once the
 * activity is created on a supported device and unregisters in onDestroy, and that callback only
 * logs. After a preview finishes, it runs the purchase-preview check and then flashes the toast.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.dradezo.PoreRemovalFeature
import app.dradezo.ShineFeature
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.skincare.emulationremoval.BasePanel as BeautySliderPanel
import com.torletro.youcammakeup.unit.SeekBarUnit
import com.torletro.youcammakeup.utility.CloudExportHelper
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils
import com.torletro.youcammakeup.utility.ViewAnimations
import com.torletro.youcammakeup.utility.FreeTrialToastHelper
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.iap.IAPStruct
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.android.PackageUtils
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKFeatures

class ShineRemovalPanel : BeautifierSliderPanel(), PremiumFeatureFreeTrialUtils.FreeTrialUsageListener{

    override fun applyProgress(makeupState: MakeupState, progress: Int) {
        makeupState.setShineLevel(progress)
        // With shine eligibility, a progress of 30 shows the container; a progress of 0 hides it
        // even for an eligible user.
        panelContainer?.visibility = if (progress > 0 && ShineFeature.isEligible()) View.VISIBLE else View.GONE
    }

    override fun onPreviewFinished() {
        // The purchase-preview check runs before the toast flash.
        this.onPreviewUpdated()
        ViewAnimations.flashView(customToastView)
    }

    override fun onUsageCountChange(feature: PremiumFeatureFreeTrialUtils.FreeTrialFeature, count: String) {
        // Only logs the feature and count; the displayed trial text is not refreshed here.
        Log.debug(LOG_TAG, "onUsageCountChange(): feature = " + feature.name + ", count = " + count)
    }

    override fun getBeautyMode(): BeautyMode {
        return BeautyMode.SHINE_REMOVAL
    }

    override fun onPreviewUpdated() {
        // Only unpurchased users on this package outside the China store get the payload.
        if (!IAPInfo.getInstance().hasPurchased() && PackageUtils.isYmk() && !StoreProvider.CURRENT.isChina) {
            IAPStruct.PayloadPreviewInfo().let { info ->
                info.type = "ShineRemoval"
                info.sourceType = "photoedit_shine_removal_panel"
                info.backAction = "hide"
                // The preview limit comes from the shine status.
                info.limit_times = CloudExportHelper.shineStatus
                editActivity.handleIapPreview(info)
            }
        }
    }

    /**
     * Beauty mode changes are ignored by this panel.
     */
    override fun onBeautyModeChanged(beautyMode: BeautyMode) {}

    override fun getEditState(): MakeupState? {
        // Full strength is a shine level of 100.
        return MakeupState().apply { setShineLevel(100) }
    }

    override fun getTaskOptions(): Stylist.StylistFeature {
        return Stylist.getInstance().shineRemovalFeature
    }

    override fun getShareText(): String {
        return IAPWebStoreHelper.getFreeTryMessage("photoedit_shine_removal_free_try_message") ?: ""
    }

    override val seekBarUnit: SeekBarUnit
        get() = shineSeekBarUnit

    override fun getProgressValue(makeupState: MakeupState): Float {
        // Negative shine levels read as 0.
        return if (makeupState.shineLevel >= 0) makeupState.shineLevel.toFloat() else 0f
    }

    override fun initSubItems() {
        // Auto apply beautify with default strength while first time using
        if (!hasNoFace() && edit().shineLevel <= 0) {
            // The default of 70 replaces only a level of 0 or below, and only when a face was
            // found.
            edit().setShineLevel(70)
            busyIndicatorEnabled = true
        }
        Stylist.resetSession(beautyMode)
    }

    override fun initPanel() {
        super.initPanel()
        if (!ShineFeature.isEligible()) {
            panelContainer?.visibility = View.GONE
        } else {
            // The remaining shine trials are read fresh on each init rather than cached.
            showValueText(ShineFeature.getRemainingFreeTrials())
        }
    }

    private fun showValueText(num: Int) {
        toastView?.text = FreeTrialToastHelper.getTryoutToastText(num)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The device check uses PoreRemovalFeature. previewReady is set before the superclass
        // call, so that call already sees it.
        if (!PoreRemovalFeature.isDeviceSupported()) {
            previewReady = true
        }
        super.onActivityCreated(savedInstanceState)
        if (!PoreRemovalFeature.isDeviceSupported()) {
            editActivity.showToastMessage(getString(R.string.Message_Dialog_Unsupport_Device))
            view?.post { editActivity.closeFeaturePanel() }
            // Returning early skips listener registration, so an unsupported device never
            // registers, although onDestroy still calls remove.
            return
        }
        // Registered only after the superclass setup and only on a supported device.
        PremiumFeatureFreeTrialUtils.addFreeTrialUsageListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.panel_beautifier_slider_shine_removal, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistered after the superclass teardown, pairing with the registration in
        // onActivityCreated.
        PremiumFeatureFreeTrialUtils.removeFreeTrialUsageListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Unlike applyProgress, resume reads the seek bar's progress rather than the edit state.
        panelContainer?.visibility = if (ShineFeature.isEligible() && seekBarUnit.progress > 0) View.VISIBLE else View.GONE
    }

    override fun onReset() {
        // Reset only sends a page-view event for shine removal in the beautify tab.
        YMKPageViewFeatureRoomEvent
                .Builder()
                .feature(YMKFeatures.EventFeature.ShineRemoval)
                .lobbyTab(YMKPageViewFeatureRoomEvent.LobbyTab.beautify)
                .send()
    }

    /**
     * Looked up once on first access and then reused, as is valueTextView below.
     */
    val customToastView: TextView by lazy { findViewById(R.id.customToast) as TextView }
    val valueTextView: TextView by lazy { findViewById(R.id.seekBarValueText) as TextView }
    /**
     * Built on first access with the panel's view at that moment.
     */
    private val shineSeekBarUnit: SeekBarUnit by lazy { ShineRemovalSeekBarListener(this, view) }

    private class ShineRemovalSeekBarListener (
        private val mPanel: ShineRemovalPanel,
        view: View?
    ) : SeekBarUnit.SeekBarUnit1(view){

        override fun onProgressApplied(progress: Int, fromUser: Boolean, isTracking: Boolean) {
            // Programmatic updates, and updates arriving after the panel is no longer attached,
            // change nothing.
            if (fromUser && mPanel.isAttachedAlive) {
                mPanel.userChanged = true
                BeautySliderPanel.logApplyEvent()

                mPanel.applyProgress(mPanel.edit(), progress)
                // Passes !isTracking, so the call made during a drag and the one made on release
                // differ in that flag.
                mPanel.applyBeautifier(false, !isTracking)

                // The purchase preview runs once per release, not on every drag step.
                if (!isTracking) mPanel.onPreviewUpdated()

                // A strength above 0 marks the dialog dismissed; dragging back to 0 clears the
                // key.
                if (progress > 0) {
                    mPanel.editActivity?.markDialogDismissed()
                } else {
                    mPanel.editActivity?.clearDismissedKey()
                }
            }
        }

        override fun onStartTracking() {
            // The premium check is skipped once the user has changed the strength.
            if (!mPanel.userChanged) {
                mPanel.checkPremiumFromState()
            }
        }

        override fun setEnabled(enabled: Boolean) {
            super.setEnabled(enabled)
            // A disabled bar dims the value text to half opacity.
            mPanel.valueTextView.alpha = if(enabled) 1f else 0.5f
        }

        override fun updateProgressText(progress: Int) {
            // The cached value view is set before the base update runs.
            mPanel.valueTextView.text = progress.toString()
            super.updateProgressText(progress)
        }

        override fun isBusy(): Boolean {
            // Reports busy whenever userChanged is set, whatever the base reports.
            return super.isBusy() || mPanel.userChanged
        }
    }

    companion object {
        private const val LOG_TAG = "ShineRemovalPanel"
    }
}
