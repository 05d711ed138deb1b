/*
 * Runs the eye-bag removal panel. It supplies the beauty mode, event feature, mask colour and a
 * full-strength preset state, and stores slider intensity as the eye-bag value. Every intensity
 * write, resume and finished animation recomputes whether the toast container shows. The panel
 * registers as a free-trial usage listener in onActivityCreated and unregisters in onDestroy.
 * After a drag ends it may open a payload preview for users who have not purchased.
 */
package com.torletro.youcammakeup.skincare.emulationremoval

import android.graphics.Color
import android.os.Bundle
import android.view.View
import app.dradezo.EyeBagFeature
import app.state.BeautifierCommitHelper
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.utility.CloudExportHelper
import com.torletro.youcammakeup.utility.FreeTrialToastHelper
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.iap.IAPStruct.PayloadPreviewInfo
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.android.PackageUtils
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKFeatures

class EyeBagRemovalPanel : BaseRemovalPanel2(), PremiumFeatureFreeTrialUtils.FreeTrialUsageListener {

    /**
     * Read once per panel instance on first access, so later changes to the trial count are not
     * reflected here.
     */
    val remainingFreeTrials: Int by lazy {
        EyeBagFeature.getRemainingFreeTrials()
    }

    /**
     * Returns a new state on each read, with the eye bag set to 100.
     */
    override val makeupState: MakeupState? get() {
        val makeupState = MakeupState()
        makeupState.setEyeBag(100f)
        return makeupState
    }

    override val stylistStage: Stylist.StylistFeature get() {
        return Stylist.getInstance().eyeBagRemovalFeature
    }

    override fun onAnimationFinished() {
        updateEyeBagView(getIntensity(BeautifierCommitHelper.getLatestMakeupState()).toInt())
    }

    /**
     * Empty string when the store has no text for the key.
     */
    override val shareText: String
        get() = run {
            IAPWebStoreHelper.getStringByKey("removal_eyeBagRemoval_free_try_message") ?: ""
        }

    override fun onUsageCountChange(feature: PremiumFeatureFreeTrialUtils.FreeTrialFeature, count: String) {
        Log.debug(TAG, "onUsageCountChange(): feature = " + feature.name + ", count = " + count)
    }

    /**
     * Negative stored values count as zero, so -5 gives 0 while 35 gives 35.
     */
    override fun getIntensity(makeupState: MakeupState): Float {
        return if (makeupState.eyeBagRemoval >= 0) makeupState.eyeBagRemoval else 0f
    }

    override val maskColor: Int get() {
        return Color.rgb(255, 167, 192)
    }

    override fun getBeautyMode(): BeautyMode {
        return BeautyMode.EYE_BAG_REMOVAL
    }

    override fun getEventFeature(): YMKFeatures.EventFeature {
        return YMKFeatures.EventFeature.EyeBagRemoval
    }

    /**
     * An unset or zero value is seeded to 70 with the busy indicator on, and the current beauty
     * mode is set before base initialisation. Ineligible users have the toast container hidden;
     * eligible users see the remaining trial count.
     */
    override fun initViews() {
        if (edit().eyeBagRemoval <= 0f) {
            edit().setEyeBag(70f)
            setWithBusyIndicator(true)
        }
        Stylist.setCurrentBeautyMode(beautyMode)
        super.initViews()
        val isEligible = EyeBagFeature.isEligible()
        if (!isEligible) {
            val toastContainer = toastContainer
            if (toastContainer != null) {
                toastContainer.visibility = View.GONE
            }
        } else {
            updateFreeTrialText(remainingFreeTrials)
        }
        customToast.text = getString(R.string.eyebag_removal_hint)
    }

    /**
     * Writes the value and refreshes the toast container, so an intensity of 0 hides it.
     */
    override fun applyIntensity(makeupState: MakeupState, intensity: Int) {
        makeupState.setEyeBag(intensity.toFloat())
        updateEyeBagView(intensity)
    }

    override fun onBeautyModeSet(beautyMode: BeautyMode) {

    }

    /**
     * Opens a preview only for unpurchased installs that are YMK and not on the China store,
     * passing the cloud eye-bag status as the limit.
     */
    override fun onSeekBarStopped() {
        if (!IAPInfo.getInstance().hasPurchased() && PackageUtils.isYmk() && !StoreProvider.CURRENT.isChina) {
            val previewInfo = PayloadPreviewInfo()
            previewInfo.type = "EyeBag"
            previewInfo.sourceType = "removal_eyeBagRemoval_panel"
            previewInfo.backAction = "hide"
            previewInfo.limit_times = CloudExportHelper.eyebagStatus
            emulationActivity.onPayloadPreview(previewInfo)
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

    override fun onResume() {
        super.onResume()
        updateEyeBagView(getIntensity(BeautifierCommitHelper.getLatestMakeupState()).toInt())
    }

    /**
     * The container shows only when intensity is above zero, cloud quota remains and animationDone
     * is set; any failing condition hides it.
     */
    fun updateEyeBagView(intensity: Int) {
        val toastContainer = toastContainer
        if (toastContainer != null) {
            toastContainer.visibility = if (intensity > 0 && EyeBagFeature.hasCloudQuota() && animationDone) View.VISIBLE else View.GONE
        }
    }

    fun updateFreeTrialText(num: Int) {
        val toastTextView = freeTrialToastTextView
        if (toastTextView != null) {
            toastTextView.text = FreeTrialToastHelper.getTryoutToastText(num)
        }
    }

    companion object {
        private const val TAG = "ER_EyeBagRemovalPanel"
    }
}
