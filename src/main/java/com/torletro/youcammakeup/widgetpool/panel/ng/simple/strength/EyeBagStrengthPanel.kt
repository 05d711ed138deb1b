/*
 * Drives the eye bag strength panel, which keeps its strength in the state's eyeBagRemoval field
 * as a Float. The visibility of panelContainer follows the same rule as the concealer panel and
 * uses EyeBagFeature's quota. Instead of overriding applyRemoval, it supplies the mask colour
 * through maskColor. The panel registers as a free trial usage listener in onActivityCreated and
 * unregisters in onDestroy, so each registration has a matching removal.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength

import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.utility.CloudExportHelper
import com.torletro.youcammakeup.utility.FreeTrialToastHelper
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.iap.IAPStruct
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.android.PackageUtils
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKFeatures
import app.dradezo.EyeBagFeature
import app.state.BeautifierCommitHelper

class EyeBagStrengthPanel : RemovalStrengthPanel(), PremiumFeatureFreeTrialUtils.FreeTrialUsageListener {
    /**
     * Computed lazily, once, so the toast keeps the count read when initPanel first asks for it.
     */
    private val maxProgress: Int by lazy { EyeBagFeature.getRemainingFreeTrials() }

    private fun updateVisibility(progress: Int) {
        // For example, a strength of 70 with quota but not applied still hides the container.
        val visibility = if (progress > 0 && EyeBagFeature.hasCloudQuota() && isApplied) View.VISIBLE else View.GONE
        panelContainer?.visibility = visibility
    }

    private fun updateValueLabel(maxProgress: Int) {
        toastView?.text = FreeTrialToastHelper.getTryoutToastText(maxProgress)
    }

    override fun applyProgress(makeupState: MakeupState, progress: Int) {
        // The slider's Int is stored as a Float, so 70 becomes 70f.
        makeupState.eyeBagRemoval = progress.toFloat()
        updateVisibility(progress)
    }

    override fun getBeautyMode(): BeautyMode = BeautyMode.EYE_BAG_REMOVAL

    override fun onPreviewUpdated() {
        if (!IAPInfo.getInstance().hasPurchased() && PackageUtils.isYmk() && !StoreProvider.CURRENT.isChina) {
            val infoStruct = IAPStruct.PayloadPreviewInfo()
            infoStruct.type = "EyeBag"
            infoStruct.sourceType = "photoedit_eyebag_panel"
            infoStruct.backAction = "hide"
            // The payload's usage limit comes from the eye bag export status.
            infoStruct.limit_times = CloudExportHelper.eyebagStatus
            editActivity.handleIapPreview(infoStruct)
        }
    }

    override fun onUsageCountChange(feature: PremiumFeatureFreeTrialUtils.FreeTrialFeature, count: String) {
        // The callback only logs the feature name and count; no UI is updated here.
        Log.debug("EyeBagRemovalPanel", "onUsageCountChange(): feature = ${feature.name}, count = $count")
    }

    override fun getEditState(): MakeupState? {
        val makeupState = MakeupState()
        makeupState.eyeBagRemoval = 100f
        return makeupState
    }

    override fun getTaskOptions(): Stylist.StylistFeature = Stylist.getInstance().eyeBagRemovalFeature

    override fun getShareText(): String = IAPWebStoreHelper.getStringByKey("photoedit_eyebag_free_try_message").orEmpty()

    override fun onPrepareRemoval() {
        updateVisibility(getProgressValue(BeautifierCommitHelper.getLatestMakeupState()).toInt())
    }

    override fun getProgressValue(makeupState: MakeupState): Float {
        // Negative strength reads as 0; otherwise the Float is returned unchanged, so 42.5f stays
        // 42.5f.
        return if (makeupState.eyeBagRemoval >= 0) makeupState.eyeBagRemoval else 0f
    }

    override val maskColor: Int
        get() = Color.rgb(255, 167, 192)

    override fun initSubItems() {
        // Zero or negative strength on a detected face is replaced by 70f, and the busy indicator
        // is enabled.
        if(!hasNoFace() && dataEditState.eyeBagRemoval <= 0) {
            dataEditState.eyeBagRemoval = 70f
            busyIndicatorEnabled = true
        }
        Stylist.setCurrentBeautyMode(beautyMode)
    }

    override fun initPanel() {
        super.initPanel()
        if (!EyeBagFeature.isEligible()) {
            panelContainer?.visibility = View.GONE
        } else {
            updateValueLabel(maxProgress)
        }
        // Set after the eligibility branch, so the hint text is applied whether or not the
        // container was hidden.
        customToast.text = getString(R.string.eyebag_removal_hint)
    }

    override fun onBeautyModeChanged(beautyMode: BeautyMode) {
        // Nothing to do for this panel.
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Registered after the base setup; the matching removal in onDestroy runs after
        // super.onDestroy().
        PremiumFeatureFreeTrialUtils.addFreeTrialUsageListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        PremiumFeatureFreeTrialUtils.removeFreeTrialUsageListener(this)
    }

    override fun onResume() {
        super.onResume()
        updateVisibility(getProgressValue(BeautifierCommitHelper.getLatestMakeupState()).toInt())
    }

    override fun onReset() {
        YMKPageViewFeatureRoomEvent.create()
            .setFeature(YMKFeatures.EventFeature.EyeBagRemoval)
            .setLobbyTab(YMKPageViewFeatureRoomEvent.LobbyTab.beautify)
            .send()
    }

    companion object
}
