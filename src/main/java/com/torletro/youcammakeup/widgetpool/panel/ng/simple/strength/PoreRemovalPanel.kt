/*
 * Drives the pore-removal strength slider on top of RemovalStrengthPanel. The strength lives in a
 * MakeupState's contrast level: getProgressValue reads it back, and applyProgress writes it and
 * also decides whether panelContainer is shown. On first use with a detected face, initSubItems
 * presets the level to 50. setupSeekBar then pushes the current level into the seek bar and its
 * value text. Unpurchased users outside the China store get a preview payload after each preview
 * update, and on an unsupported device the panel closes right after creation.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.MainThread
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.unit.WorkUnits
import com.torletro.youcammakeup.utility.CloudExportHelper
import com.torletro.youcammakeup.utility.FreeTrialToastHelper
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.iap.IAPStruct
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.android.PackageUtils
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKFeatures
import app.state.BeautifierCommitHelper
import app.dradezo.PoreRemovalFeature
import w.dialogs.BusyIndicatorDialog

class PoreRemovalPanel : RemovalStrengthPanel() {
    /**
     * Holds the remaining free-trial count, despite its name. It is read once on first access and
     * reused afterwards, and initPanel shows it in the toast text.
     */
    private val defaultProgress: Int by lazy { PoreRemovalFeature.getRemainingFreeTrials() }

    private fun updateSliderVisibility(progress: Int) {
        // The container is shown only when all three hold: strength above zero, cloud quota left
        // and isApplied. A progress of 0 hides it whatever the quota.
        panelContainer?.visibility = if (progress > 0 && PoreRemovalFeature.hasCloudQuota() && isApplied) View.VISIBLE else View.GONE
    }

    private fun showValueText(num: Int) {
        toastView?.text = FreeTrialToastHelper.getTryoutToastText(num)
    }

    override fun getBeautyMode(): BeautyMode = BeautyMode.PORE_REMOVAL

    @MainThread
    override fun onPreviewUpdated() {
        // Only unpurchased users on this package outside the China store get the payload; everyone
        // else returns without any call.
        if (!IAPInfo.getInstance().hasPurchased() && PackageUtils.isYmk() && !StoreProvider.CURRENT.isChina) {
            IAPStruct.PayloadPreviewInfo().let { info ->
                info.type = "Pore"
                info.sourceType = "photoedit_pores_panel"
                info.backAction = "hide"
                // The current pore status is passed as the preview's limit.
                info.limit_times = CloudExportHelper.poreStatus
                editActivity.handleIapPreview(info)
            }
        }
    }

    override fun getEditState(): MakeupState? {
        // A full-strength state, with the contrast level at 100, the value getProgressValue reads
        // back.
        return MakeupState().apply { setContrastLevel(100) }
    }

    override fun getTaskOptions(): Stylist.StylistFeature {
        return Stylist.getInstance().poreFeature
    }

    override fun getShareText(): String {
        return IAPWebStoreHelper.getFreeTryMessage("photoedit_pores_free_try_message") ?: ""
    }

    override fun onPrepareRemoval() {
        // Visibility here follows the latest committed state, not the seek bar position.
        BeautifierCommitHelper.getLatestMakeupState().let { state ->
            updateSliderVisibility(getProgressValue(state).toInt())
        }
    }

    override fun getProgressValue(makeupState: MakeupState): Float {
        // Negative levels read as 0, so an unset level such as -1 gives 0f and keeps the container
        // hidden.
        return if (makeupState.contrastLevel >= 0) makeupState.contrastLevel.toFloat() else 0f
    }

    override fun setupSeekBar() {
        // The stop action is built with the processing title before the seek bar is given its
        // starting value.
        seekBarUnit.stopAction = WorkUnits.fromEditContext(this)
                .setTitleRes(BusyIndicatorDialog.Text.PROCESSING.stringResId)
                .execute()

        val progress = getProgressValue(edit()).toInt()
        seekBarUnit.setProgressValue(progress)
        // applyProgress also refreshes container visibility for the starting value; a starting
        // level of 0 hides it.
        applyProgress(edit(), progress)

        seekBarValueText.text = progress.toString()
    }

    override val maskColor: Int get() = Color.rgb(143, 255, 0)

    override fun initSubItems() {
        // Auto apply beautify with default strength while first time using
        if (!hasNoFace() && edit().contrastLevel <= 0) {
            // Only a level of 0 or below is replaced, so a strength set earlier survives
            // reopening, and the busy indicator is enabled only for this first apply.
            edit().setContrastLevel(50)
            busyIndicatorEnabled = true
        }
        // The session is reset in both branches, after any default has been written.
        Stylist.resetSession(beautyMode)
    }

    override fun initPanel() {
        super.initPanel()
        customToast.text = getString(R.string.pore_removal_hint)
        // Ineligible users never see the container; eligible users see the remaining trial count
        // from defaultProgress.
        if (!PoreRemovalFeature.isEligible()) {
            panelContainer?.visibility = View.GONE
        } else {
            showValueText(defaultProgress)
        }
    }

    override fun applyProgress(makeupState: MakeupState, progress: Int) {
        makeupState.setContrastLevel(progress)
        updateSliderVisibility(progress)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        if (!PoreRemovalFeature.isDeviceSupported()) {
            // Set before the superclass call, so that call already sees the preview as ready on an
            // unsupported device.
            previewReady = true
        }
        super.onActivityCreated(savedInstanceState)
        if (!PoreRemovalFeature.isDeviceSupported()) {
            editActivity.showToastMessage(getString(R.string.Message_Dialog_Unsupport_Device))
            // Closing is posted to the view's queue rather than done inside onActivityCreated;
            // with no view, nothing is posted.
            view?.post { editActivity.closeFeaturePanel() }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.panel_beautifier_slider_pore, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Recomputed on every resume from the latest committed state rather than from the seek
        // bar.
        BeautifierCommitHelper.getLatestMakeupState().let { state ->
            updateSliderVisibility(getProgressValue(state).toInt())
        }
    }

    override fun onReset() {
        // Reset only sends a page-view event for pore removal in the beautify tab; it changes no
        // edit state.
        YMKPageViewFeatureRoomEvent
                .Builder()
                .feature(YMKFeatures.EventFeature.PoreRemoval)
                .lobbyTab(YMKPageViewFeatureRoomEvent.LobbyTab.beautify)
                .send()
    }

    override fun onHidden() {
        super.onHidden()
        // The shown value drops to 0 when the panel is hidden, independent of the stored level.
        seekBarValueText.text = "0"
    }

    companion object
}
