/*
 * Drives a shine-removal slider panel: slider moves become a shine value on the edited MakeupState
 * and are previewed. When a drag ends, the state may be handed to the host activity as a payload
 * preview for users who have not purchased. The inner ShineSeekListener receives slider events and
 * calls back into applyIntensity and onSeekBarStopped, and reports busy while the inherited
 * preview flag is set. A toast area shows only while cloud quota exists and progress is above
 * zero, rechecked on init, on resume and for each applied value.
 */
package com.torletro.youcammakeup.skincare.emulationremoval

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.dradezo.ShineFeature
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.unit.SeekBarUnit
import com.torletro.youcammakeup.utility.CloudExportHelper
import com.torletro.youcammakeup.utility.FreeTrialToastHelper
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.iap.IAPStruct
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper
import com.torletro.youcammakeup.utility.ViewAnimations
import com.pf.common.android.PackageUtils
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKFeatures
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R

class ShineRemovalPanel : BasePanel(), PremiumFeatureFreeTrialUtils.FreeTrialUsageListener {

    val customToast: TextView by lazy { findView(R.id.customToast) as TextView }
    val seekBarValueText: TextView by lazy { findView(R.id.seekBarValueText) as TextView }
    /**
     * Lazy, so it binds to the panel's root view on first use; reading seekBarUnit before the view
     * exists would bind it to a null root.
     */
    private val seekListener: SeekBarUnit by lazy { ShineSeekListener(view) }

    /**
     * Despite its name, this writes the remaining-trial text into freeTrialToastTextView, not into
     * seekBarValueText.
     */
    private fun showValueText(remainingTrialQuota: Int) {
        freeTrialToastTextView?.text = FreeTrialToastHelper.getTryoutToastText(remainingTrialQuota)
    }

    /**
     * Progress maps one to one onto shine, so a slider value of 40 sets shine 40f; a value of 0
     * also hides the toast area.
     */
    override fun applyIntensity(makeupState: MakeupState, progress: Int) {
        makeupState.setShine(progress.toFloat())

        toastContainer?.visibility = if (progress > 0 && ShineFeature.hasCloudQuota()) View.VISIBLE else View.GONE
    }

    override fun getBeautyMode(): BeautyMode = BeautyMode.SHINE_REMOVAL

    override fun getEventFeature(): YMKFeatures.EventFeature {
        return YMKFeatures.EventFeature.ShineRemoval
    }

    /**
     * Negative stored values are reported as 0f, so the slider never starts below zero.
     */
    override fun getIntensity(makeupState: MakeupState) = if (makeupState.getSaturation() >= 0f) makeupState.getSaturation() else 0f

    /**
     * Each read builds a fresh MakeupState with shine at 100f; callers never share one instance.
     */
    override val makeupState: MakeupState? get() {
        return MakeupState().apply {
            setShine(100f)
        }
    }

    override val seekBarUnit: SeekBarUnit get() = seekListener

    override val shareText: String get() {
        val shareDetailText = "removal_shineRemoval_free_try_message"
        // Falls back to an empty string when the store has no text for this key.
        return IAPWebStoreHelper.getStringByKey(shareDetailText) ?: ""
    }

    override val stylistStage: Stylist.StylistFeature get() {
        return Stylist.getInstance().shineRemovalFeature
    }

    override fun initViews() {
        // Start from a default strength when nothing is applied yet
        if (edit().getSaturation() <= 0f) {
            edit().setShine(70f)
            setWithBusyIndicator(true)
        }
        // The beauty mode is set before the base initialization runs.
        Stylist.setCurrentBeautyMode(getBeautyMode())
        super.initViews()
        // Checked after super.initViews(), so the base setup cannot undo the toast visibility
        // chosen here.
        if (!ShineFeature.hasCloudQuota()) {
            toastContainer?.visibility = View.GONE
        } else {
            showValueText(ShineFeature.getRemainingFreeTrials())
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Paired with the removal in onDestroy, so the listener stays registered for the rest of
        // the fragment's life.
        PremiumFeatureFreeTrialUtils.addFreeTrialUsageListener(this)
    }

    override fun onBeautyModeChanged(beautyMode: BeautyMode) {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.panel_beautifier_slider_shine_removal_emulation, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        PremiumFeatureFreeTrialUtils.removeFreeTrialUsageListener(this)
    }

    override fun onPreviewUpdated() {
        // A finished preview is treated like a released slider, so it can trigger the payload
        // preview too.
        onSeekBarStopped()
        ViewAnimations.flashView(customToast)
    }

    override fun onResume() {
        super.onResume()

        toastContainer?.visibility = if (ShineFeature.hasCloudQuota() && seekBarUnit.progress > 0) View.VISIBLE else View.GONE
    }

    override fun onSeekBarStopped() {
        // The payload goes out only to users who have not purchased, in the YMK package, outside
        // the China store.
        if (!IAPInfo.getInstance().hasPurchased() && PackageUtils.isYmk() && !StoreProvider.CURRENT.isChina) {
            val payloadInfo = IAPStruct.PayloadPreviewInfo().apply {
                type = "ShineRemoval"
                sourceType = "removal_shineRemoval_panel"
                backAction = "hide"
                limit_times = CloudExportHelper.shineStatus
            }
            emulationActivity.onPayloadPreview(payloadInfo)
        }
    }

    override fun onUsageCountChange(feature: PremiumFeatureFreeTrialUtils.FreeTrialFeature, count: String) {
        Log.debug("ER_ShineRemovalPanel", "onUsageCountChange(): feature = ${feature.name}, count = $count")
    }

    inner class ShineSeekListener(rootView: View?) : SeekBarUnit.SeekBarUnit1(rootView) {

        /**
         * Reports busy while a preview is still running, on top of the base unit's own busy state.
         */
        override fun isBusy() = super.isBusy() || isPreviewInProgress

        override fun onProgressApplied(progress: Int, fromUser: Boolean, isTracking: Boolean) {
            // Ignores programmatic progress changes and events while the panel is inactive.
            if (fromUser && isActive) {
                setPreviewInProgress(true)
                BasePanel.logApplyEvent()
                val makeupState = edit()
                applyIntensity(makeupState, progress)
                // While dragging, isTracking is true, so onSeekBarStopped is skipped. On release
                // at, say, 60, shine becomes 60f and the payload check runs once.
                applyPreview(false, !isTracking)
                if (!isTracking) {
                    onSeekBarStopped()
                }
            }
        }

        override fun onStartTracking() {
            // Reapplies the stored makeup state at drag start unless a preview is still pending.
            if (!isPreviewInProgress) applyMakeupState()
        }

        override fun updateProgressText(progress: Int) {
            // Mirrors the value into this panel's own label before the base unit updates its text.
            seekBarValueText.text = progress.toString()
            super.updateProgressText(progress)
        }
    }

    companion object
}
