/*
 * Drives the pore removal slider panel built on BaseRemovalPanel2, with the contrast level of the
 * edited MakeupState as the slider value. Each user drag step writes that level and requests a
 * preview through the nested listener. When the drag ends, it may open a purchase preview.
 * initViews seeds a default level before the base setup runs, and setupSeekBar then syncs the
 * slider, the state and the label to the stored level. The free trial toast is shown only for a
 * level above zero, with cloud quota and a finished animation, and it is rechecked after each
 * write, after the animation ends and on resume.
 */
package com.torletro.youcammakeup.skincare.emulationremoval

import android.graphics.Color
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.MainThread
import app.dradezo.PoreRemovalFeature
import app.state.BeautifierCommitHelper
import w.dialogs.BusyIndicatorDialog
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.unit.SeekBarUnit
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

class PoreRemovalPanel : BaseRemovalPanel2() {
    companion object {}

    /**
     * Passes the fragment's current view, so it needs the view to exist; the lazy seekBarUnit
     * delays this call until its first access.
     */
    private fun createSeekListener(): SeekBarUnit {
        return PoreSliderListener(this, view)
    }

    private fun queryMaxLevel(): Int {
        return PoreRemovalFeature.getRemainingFreeTrials()
    }

    /**
     * Routes slider events into the panel, sharing its preview-in-progress flag so drags and
     * renders do not overlap.
     */
    private class PoreSliderListener(private val panel: PoreRemovalPanel, view: View?)
        : SeekBarUnit.SeekBarUnit1(view) {

        override fun onStartTracking() {
            // Does not reapply the makeup state while a preview render is still running, so a new
            // drag leaves that render alone.
            if (panel.isPreviewInProgress()) return
            panel.applyMakeupState()
        }

        override fun isBusy(): Boolean {
            return super.isBusy() || panel.isPreviewInProgress()
        }

        override fun updateProgressText(progress: Int) {
            // Writes the panel's own value label first, then lets the base class do its own text
            // handling.
            panel.seekBarValueText.text = progress.toString()
            super.updateProgressText(progress)
        }

        override fun onProgressApplied(progress: Int, fromUser: Boolean, isTracking: Boolean) {
            // Ignores changes not made by the user, such as setProgressValue in setupSeekBar, and
            // any event once the panel is inactive.
            if (!fromUser || !panel.isActive) return

            val panel: PoreRemovalPanel = panel

            // Raised before the preview is requested; while it is set, isBusy reports true and
            // onStartTracking skips.
            panel.setPreviewInProgress(true)

            BasePanel.logApplyEvent()

            val makeupState: MakeupState = panel.edit()

            panel.applyIntensity(makeupState, progress)

            // Passes true as the second argument only for the update after release, not for
            // intermediate drag steps.
            panel.applyPreview(false, !isTracking)

            // The purchase check runs once per release instead of on every drag step.
            if (!isTracking) {
                panel.onSeekBarStopped()
            }
        }
    }

    /**
     * Read once per panel instance on first use in initViews, so the trial label keeps that count
     * even if the remaining trials change later.
     */
    private val maxLevel: Int by lazy {
        queryMaxLevel()
    }

    /**
     * Example: progress 30 with quota but animation not finished gives GONE; onAnimationFinished
     * evaluates it again.
     */
    private fun updateVisibility(progress: Int) {
        toastContainer?.visibility =
            if (progress > 0 && PoreRemovalFeature.hasCloudQuota() && animationDone) View.VISIBLE else View.GONE
    }

    private fun updateValueLabel(num: Int) {
        freeTrialToastTextView?.text = FreeTrialToastHelper.getTryoutToastText(num)
    }

    /**
     * Builds a new template state at full contrast level on every access.
     */
    override val makeupState: MakeupState? get() {
        return MakeupState().apply {
            setContrastLevel(100)
        }
    }

    override val stylistStage: Stylist.StylistFeature get() {
        return Stylist.getInstance().poreFeature
    }

    override fun onAnimationFinished() {
        // Uses the latest committed state rather than the edit buffer to decide toast visibility.
        val makeupState = BeautifierCommitHelper.getLatestMakeupState()
        updateVisibility(getIntensity(makeupState).toInt())
    }

    override val shareText: String get() {
        return IAPWebStoreHelper.X0("removal_pores_free_try_message") ?: ""
    }

    override val seekBarUnit: SeekBarUnit by lazy {
        createSeekListener()
    }

    override fun getIntensity(makeupState: MakeupState): Float {
        // Negative levels become 0, for example -1 gives 0f while 40 gives 40f.
        return if (makeupState.getContrastLevel() >= 0) makeupState.getContrastLevel().toFloat() else 0f
    }

    override val maskColor: Int get() {
        return Color.rgb(143, 255, 0)
    }

    override fun getBeautyMode(): BeautyMode {
        return BeautyMode.PORE_REMOVAL
    }

    override fun getEventFeature(): YMKFeatures.EventFeature {
        return YMKFeatures.EventFeature.PoreRemoval
    }

    override fun setupSeekBar() {
        val seekBarUnit = seekBarUnit

        seekBarUnit.setStopAction(WorkUnits.fromEmulationHost(this)
            .setMessage(BusyIndicatorDialog.Text.PROCESSING.stringResId)
            .build())

        val seekBar = seekBarUnit.seekBar
        // The cast throws if the seek bar's progress drawable is not a LayerDrawable.
        val layer = seekBar.progressDrawable as LayerDrawable

        layer.setDrawableByLayerId(
            android.R.id.background,
            SeekBarUnit.createBarDrawable(-1020791) // rgb(240, 108, 137)
        )
        layer.setDrawableByLayerId(
            android.R.id.progress,
            SeekBarUnit.createBarDrawable(-1020791)
        )

        // Assigns the layer back so the seek bar takes the replaced layers.
        seekBar.progressDrawable = layer

        val makeupState = edit()
        // The float level is truncated to an int for the slider, the state and the label, for
        // example 50f gives 50.
        val level = getIntensity(makeupState)
        this.seekBarUnit.setProgressValue(level.toInt())
        applyIntensity(edit(), level.toInt())
        seekBarValueText.text = level.toInt().toString()
    }

    override fun initViews() {
        // Start from a default level when nothing has been applied yet
        if (edit().getContrastLevel() <= 0) {
            edit().setContrastLevel(50)
            setWithBusyIndicator(true)
        }

        // Sets the beauty mode before super.initViews, so the base setup runs under pore removal.
        Stylist.setCurrentBeautyMode(getBeautyMode())

        super.initViews()

        customToast.setText(
            getString(R.string.pore_removal_hint)
        )

        // Ineligible users never see the toast; otherwise its label shows the remaining trial
        // count.
        if (!PoreRemovalFeature.isEligible()) {
            toastContainer?.visibility = View.GONE
        } else {
            val maxLevel = maxLevel
            updateValueLabel(maxLevel)
        }
    }

    override fun applyIntensity(makeupState: MakeupState, progress: Int) {
        // Every write also rechecks toast visibility, so the toast follows the level as the slider
        // moves.
        makeupState.setContrastLevel(progress)
        updateVisibility(progress)
    }

    @MainThread
    override fun onSeekBarStopped() {
        // Opens the payload preview only for users without a purchase, under the package check and
        // outside the China store, passing the current pore status as the limit.
        if (!IAPInfo.getInstance().hasPurchased() && PackageUtils.isYmk() && !StoreProvider.CURRENT.isChina) {
            val payloadPreviewInfo = IAPStruct.PayloadPreviewInfo()
            payloadPreviewInfo.type = "Pore"
            payloadPreviewInfo.sourceType = "removal_pores_panel"
            payloadPreviewInfo.backAction = "hide"
            payloadPreviewInfo.limit_times = CloudExportHelper.poreStatus
            emulationActivity.onPayloadPreview(payloadPreviewInfo)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.panel_beautifier_slider_pore_emulation,
            container,
            false
        )
    }

    override fun onResume() {
        super.onResume()
        val lastMakeupState: MakeupState = BeautifierCommitHelper.getLatestMakeupState()
        updateVisibility(getIntensity(lastMakeupState).toInt())
    }

    override fun onEditFinished() {
        super.onEditFinished()
        // Only the label returns to 0 here; the slider position is left to the base class.
        seekBarValueText.text = "0"
    }
}
