/*
 * Drives one strength slider that edits either lip plumper or lip wrinkle, chosen by the item
 * selected in the sub-item adapter. That selection decides which MakeupState field is read and
 * written, which beauty mode is published to StatusManager, and which Stylist feature is returned
 * as task options. The nested seek bar sends each progress change to the panel's
 * onStrengthChanged. The tryout container is shown from the larger of the two strengths and the
 * cloud quota. Preview updates can open an in-app purchase preview that carries the plumper usage
 * status.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.MainThread
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.unit.SeekBarUnit
import com.torletro.youcammakeup.utility.CloudExportHelper
import com.torletro.youcammakeup.utility.FreeTrialToastHelper
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.iap.IAPStruct.PayloadPreviewInfo
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.android.PackageUtils
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.ItemSubType
import com.pf.ymk.model.YMKFeatures
import kotlin.math.max
import app.dradezo.LipPlumperFeature
import app.state.BeautifierCommitHelper

class LipStrengthPanel : AbstractStrengthPanel() {
    /**
     * Computed once, on first access, from the remaining free trials. It is only used to fill the
     * tryout toast text in initPanel.
     */
    private val defaultStrength: Int by lazy {
        loadDefaultStrength()
    }

    /**
     * Lazy because requireView throws until the fragment's view exists, so the seek bar must not
     * be touched before onCreateView has returned.
     */
    override val seekBarUnit by lazy {
        LipStrengthSeekBar(this, requireView())
    }

    override fun initPanel() {
        super.initPanel()

        updateAdvanceSeekBarVisibility(false)
        // An ineligible feature hides the container entirely and skips the label. Otherwise the
        // toast starts with the default strength.
        if (!LipPlumperFeature.isEligible()) {
            panelContainer?.visibility = View.GONE
        } else {
            updateValueLabel(defaultStrength)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.panel_beautifier_slider_lip_plumper, container, false
        )
    }

    override fun onResume() {
        super.onResume()
        val makeupState = BeautifierCommitHelper.getLatestMakeupState()
        // Either effect being nonzero should keep the container up. For example, plumper 0 and
        // wrinkle 30 give 30, so the container is shown if cloud quota remains.
        val strengthToShow = max(makeupState.getLipPlumper(), makeupState.getLipWrinkle())
        updateVisibility(strengthToShow)
    }

    override fun onSelectionChanged(isFromUser: Boolean) {
        super.onSelectionChanged(isFromUser)


        // Runs after super so the shared beauty mode follows the selection that has just changed.
        StatusManager.getSharedInstance().beautyMode = getBeautyMode()
    }

    override fun onReset() {
        YMKPageViewFeatureRoomEvent.Builder()
            .feature(YMKFeatures.EventFeature.LipPlumper)
            .lobbyTab(YMKPageViewFeatureRoomEvent.LobbyTab.beautify)
            .send()
    }

    private fun updateVisibility(progress: Int) {
        val tryoutView = panelContainer
        // Zero or negative progress hides the container, as does having no cloud quota.
        tryoutView?.visibility =
            if (progress > 0 && LipPlumperFeature.hasCloudQuota()) View.VISIBLE else View.GONE
    }

    private fun updateValueLabel(num: Int) {
        val tryoutTextView = toastView
        tryoutTextView?.text = FreeTrialToastHelper.getTryoutToastText(num)
    }

    override fun onHidden() {
        noneBidirectSeekBar.setProgressValue(0)
    }

    override fun applyProgress(makeupState: MakeupState, progress: Int) {
        // With no adapter or no matching selection, neither branch runs and the state is left
        // untouched.
        when {
            isLipPlumperSelected() -> {
                applyPlumperStrength(makeupState, progress)
            }

            isLipWrinkleSelected() -> {
                applyWrinkleStrength(makeupState, progress)
            }
        }
    }

    fun applyPlumperStrength(makeupState: MakeupState, progress: Int) {
        // Visibility is only recomputed when the bar is not being dragged. It uses the larger of
        // the new value and the other effect's stored strength.
        if (!noneBidirectSeekBar.isTracking()) {
            updateVisibility(max(progress, makeupState.getLipWrinkle()))
        }
        // When isUnsetProgress accepts the stored and new values, the field is not written. The
        // visibility update above still happens.
        if (isUnsetProgress(makeupState.getLipPlumper(), progress)) {
            return
        }
        makeupState.setLipPlumper(progress)
    }

    fun applyWrinkleStrength(makeupState: MakeupState, progress: Int) {
        if (!noneBidirectSeekBar.isTracking()) {
            updateVisibility(max(progress, makeupState.getLipPlumper()))
        }
        if (isUnsetProgress(makeupState.getLipWrinkle(), progress)) {
            return
        }
        makeupState.setLipWrinkle(progress)
    }

    override fun getProgressValue(makeupState: MakeupState): Float {
        // Stored values of -1000 or lower count as unset and read as 0. Plumper is checked before
        // wrinkle.
        if (isLipPlumperSelected() && makeupState.getLipPlumper() > -1000) {
            return makeupState.getLipPlumper().toFloat()
        }
        return if (isLipWrinkleSelected() && makeupState.getLipWrinkle() > -1000) {
            makeupState.getLipWrinkle().toFloat()
        } else {
            0f
        }
    }

    override fun getTaskOptions(): Stylist.StylistFeature {
        // Any other or null subType falls back to the plumper feature.
        return when (subType) {
            ItemSubType.LIP_PLUMPER -> Stylist.getInstance().lipPlumperFeature
            ItemSubType.LIP_WRINKLE -> Stylist.getInstance().lipWrinkleFeature
            else -> Stylist.getInstance().lipPlumperFeature
        }
    }

    override val noneBidirectSeekBar: SeekBarUnit
        get() = seekBarUnit

    class LipStrengthSeekBar(
        private val panel: LipStrengthPanel,
        view: View
    ) : SeekBarUnit(
        view,
        R.id.noneBidirectSeekBar
    ) {

        override fun onProgressApplied(progress: Int, fromUser: Boolean, isTracking: Boolean) {
            panel.onStrengthChanged(
                progress,
                fromUser,
                isTracking
            )
        }

        override fun updateProgressText(seekBarValue: Int) {
            // For example, a bar value of 40 is shown as 40 for plumper and as -40 for wrinkle.
            if (panel.isLipPlumperSelected()) {
                setZeroText(seekBarValue)
            } else {
                // Lip wrinkle strength is shown with the opposite sign
                setZeroText(seekBarValue * -1)
            }

        }

        /**
         * The bar also reports busy while the panel's userChanged flag is set, on top of the base
         * class's own busy conditions.
         */
        override fun isBusy(): Boolean {
            return super.isBusy() || panel.userChanged
        }
    }

    override fun getShareText(): String {
        // A missing key yields an empty string rather than null.
        return IAPWebStoreHelper.getStringByKey("photoedit_lip_plumper_free_try_message")
            ?: ""
    }

    @MainThread
    override fun onPreviewUpdated() {
        // The preview is only requested when all three hold: nothing purchased, the YMK package,
        // and a store that is not China.
        val needsToShow =
            !IAPInfo.getInstance().hasPurchased() &&
                    PackageUtils.isYmk() &&
                    !StoreProvider.CURRENT.isChina()
        if (!needsToShow) return

        // The plumper status is sent as limit_times whichever sub-item is selected.
        val limitTimes = CloudExportHelper.lipPlumperStatus
        val payloadInfo = PayloadPreviewInfo().apply {
            type = "LipPlumper"
            sourceType = "photoedit_lip_plumper_panel"
            backAction = "hide"
            this.limit_times = limitTimes
        }
        editActivity.handleIapPreview(payloadInfo)
    }

    override fun onStateUpdated() {
        // Keeps subType in step with the adapter selection. If neither sub-item is selected, the
        // previous subType stays, and the panel is refreshed either way.
        when {
            isLipPlumperSelected() -> {
                subType = ItemSubType.LIP_PLUMPER
            }

            isLipWrinkleSelected() -> {
                subType = ItemSubType.LIP_WRINKLE
            }
        }
        onRefreshPanel()
    }

    override fun resetSeekBars() {
        noneBidirectSeekBar.setVisibilityMode(0)
    }

    override fun getEditState(): MakeupState? {
        // Builds a fresh state with the selected effect at full strength 100. If nothing is
        // selected, the state comes back with no lip value set.
        val previewState = MakeupState()

        var strength = 100
        applyProgress(previewState, strength)
        return previewState
    }

    override fun getSubItemList(): List<ReshapeSubItemAdapter.SubItem2> {
        return subItems
    }

    override fun getBeautyMode(): BeautyMode {
        return if (isLipWrinkleSelected()) {
            BeautyMode.LIP_WRINKLE
        } else {
            BeautyMode.LIP_PLUMPER
        }
    }

    /**
     * Order gives the adapter plumper first and wrinkle second. Each entry pairs a label, an icon
     * and the ItemSubType that the selection checks compare against.
     */
    private val subItems by lazy {
        listOf(
            ReshapeSubItemAdapter.SubItem2(
                R.string.beautifier_lip_plumper, R.drawable.btn_gp_adjust_plumper_n,
                ItemSubType.LIP_PLUMPER
            ),
            ReshapeSubItemAdapter.SubItem2(
                R.string.beautifier_lip_wrinkle, R.drawable.btn_gp_adjust_lipwrincle_n,
                ItemSubType.LIP_WRINKLE
            )
        )
    }

    fun isLipPlumperSelected(): Boolean {
        // False whenever there is no sub-item adapter, so callers fall through to their default
        // branch.
        return hasSubItemAdapter() &&
                subItemAdapter.getSelectedItem().getSubType() == ItemSubType.LIP_PLUMPER
    }

    fun isLipWrinkleSelected(): Boolean {
        return hasSubItemAdapter() &&
                subItemAdapter.getSelectedItem().getSubType() == ItemSubType.LIP_WRINKLE
    }

    companion object {
        /**
         * Reads the remaining free trials at call time; the lazy field above caches the first
         * result.
         */
        private fun loadDefaultStrength(): Int {
            return LipPlumperFeature.getRemainingFreeTrials()
        }
    }
}
