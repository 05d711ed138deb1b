/*
 * Drives the concealer strength panel, which keeps its strength in the state's filterLayer as a
 * LevelState. The progress value is written through applyProgress and read back through
 * getProgressValue, with negative levels read as 0. updateVisibility shows panelContainer only
 * while the strength is above zero, a cloud quota exists and isApplied is true. It is rerun on
 * every progress change, before removal and on resume. Devices that fail
 * PoreRemovalFeature.isDeviceSupported() get a toast and the panel closes.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength

import android.graphics.Color
import android.graphics.LightingColorFilter
import android.os.Bundle
import android.view.View
import androidx.annotation.MainThread
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.utility.CloudExportHelper
import com.torletro.youcammakeup.utility.FreeTrialToastHelper
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.iap.IAPStruct
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.android.PackageUtils
import com.pf.common.utility.ConditionalGuards
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKFeatures
import app.dradezo.ConcealerFeature
import app.dradezo.PoreRemovalFeature
import app.state.BeautifierCommitHelper

class ConcealerStrengthPanel : RemovalStrengthPanel() {
    /**
     * Evaluated once, on first access, so the label keeps the trial count from that moment even if
     * trials are used later.
     */
    private val maxProgress: Int by lazy { ConcealerFeature.getRemainingFreeTrials() }

    private fun updateVisibility(progress: Int) {
        // For example, progress 0 hides the container even with quota left, and a missing quota
        // hides it at any strength.
        val visibility = if (progress > 0 && ConcealerFeature.hasCloudQuota() && isApplied) View.VISIBLE else View.GONE
        panelContainer?.visibility = visibility
    }

    private fun updateValueLabel(maxProgress: Int) {
        toastView?.text = FreeTrialToastHelper.getTryoutToastText(maxProgress)
    }

    override fun applyProgress(makeupState: MakeupState, progress: Int) {
        makeupState.filterLayer = AbstractMakeupState.LevelState(progress)
        updateVisibility(progress)
    }

    override fun applyRemoval() {
        // Stops here if the fragment is no longer alive, so no result is shown and no filter is
        // applied.
        if (!ConditionalGuards.isFragmentAlive(this)) return
        if (shouldSkipRemoval()) {
            showResult()
            return
        }
        // With a black multiply factor, every source colour channel becomes zero, so the mask is
        // painted in the added colour alone.
        applyMaskColorFilter(LightingColorFilter(Color.BLACK, Color.rgb(253, 218, 29)))
    }

    override fun getBeautyMode(): BeautyMode = BeautyMode.CONCEALER

    @MainThread
    override fun onPreviewUpdated() {
        // The preview payload is sent only to users without a purchase, in the YMK package and
        // outside the China store.
        if (!IAPInfo.getInstance().hasPurchased() && PackageUtils.isYmk() && !StoreProvider.CURRENT.isChina) {
            val infoStruct = IAPStruct.PayloadPreviewInfo()
            infoStruct.type = "Concealer"
            infoStruct.sourceType = "photoedit_concealer_panel"
            infoStruct.backAction = "hide"
            // Unlike the dark circle panel, this payload carries a usage limit taken from the
            // concealer export status.
            infoStruct.limit_times = CloudExportHelper.concealerStatus
            editActivity.handleIapPreview(infoStruct)
        }
    }

    override fun getEditState(): MakeupState? {
        val makeupState = MakeupState()
        // The edit state holds full strength, 100, regardless of the slider position.
        makeupState.filterLayer = AbstractMakeupState.LevelState(100)
        return makeupState
    }

    override fun getTaskOptions(): Stylist.StylistFeature = Stylist.getInstance().concealerFeature

    override fun getShareText(): String = IAPWebStoreHelper.getStringByKey("photoedit_concealer_free_try_message").orEmpty()

    override fun onPrepareRemoval() {
        updateVisibility(getProgressValue(BeautifierCommitHelper.getLatestMakeupState()).toInt())
    }

    override fun getProgressValue(makeupState: MakeupState): Float {
        val level = makeupState.filterLayer
        // A null layer or a negative level reads as 0, so -1 gives 0f and 35 gives 35f.
        return if (level != null && level.level >= 0) level.level.toFloat() else 0f
    }

    override fun initSubItems() {
        // A null filterLayer also fails this check, so a face with no valid level gets the default
        // of 70 and the busy indicator.
        if (!hasNoFace() && dataEditState.filterLayer?.isValid() != true) {
            dataEditState.filterLayer = AbstractMakeupState.LevelState(70)
            busyIndicatorEnabled = true
        }
        Stylist.setCurrentBeautyMode(beautyMode)
    }

    override fun initPanel() {
        super.initPanel()
        seekBarValueText.visibility = View.GONE
        // Ineligible users never see the container; eligible ones get the remaining-trials toast
        // text.
        if (!ConcealerFeature.isEligible()) {
            panelContainer?.visibility = View.GONE
        } else {
            updateValueLabel(maxProgress)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Set before super.onActivityCreated so the flag is already true while the base setup
        // runs.
        if (!PoreRemovalFeature.isDeviceSupported()) {
            previewReady = true
        }

        super.onActivityCreated(savedInstanceState)

        // Unsupported devices get a message and the panel is closed.
        if (!PoreRemovalFeature.isDeviceSupported()) {
            editActivity.showToastMessage(getString(R.string.Message_Dialog_Unsupport_Device))
            // Posted to the view's queue so the panel closes after this callback returns; if the
            // view is null, nothing is posted.
            view?.post { editActivity.closeFeaturePanel() }
        }
    }

    override fun onResume() {
        super.onResume()
        val makeupState = BeautifierCommitHelper.getLatestMakeupState()
        updateVisibility(getProgressValue(makeupState).toInt())
    }

    override fun onReset() {
        YMKPageViewFeatureRoomEvent.create()
            .setFeature(YMKFeatures.EventFeature.Concealer)
            .setLobbyTab(YMKPageViewFeatureRoomEvent.LobbyTab.beautify)
            .send()
    }

    companion object
}
