/*
 * Drives the redness removal slider panel on BaseRemovalPanel2, using a nested listener that
 * writes the redness removal value of the edited MakeupState on each user drag step and requests a
 * preview. When the drag ends, it may open a purchase preview. The slider level shown is read from
 * the state's brightness offset. initViews seeds a default before the base setup, and setupSeekBar
 * syncs the slider, the state and the label to that level. Unlike the pore panel, it keeps no free
 * trial toast visibility.
 */
package com.torletro.youcammakeup.skincare.emulationremoval

import android.graphics.drawable.LayerDrawable
import android.view.View
import androidx.annotation.MainThread
import w.dialogs.BusyIndicatorDialog
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.unit.SeekBarUnit
import com.torletro.youcammakeup.unit.WorkUnits
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.iap.IAPStruct
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.android.PackageUtils
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKFeatures

class RednessRemovalPanel : BaseRemovalPanel2() {
    companion object {}

    private fun createSeekListener(): SeekBarUnit {
        return RednessSliderListener(this, view)
    }

    /**
     * Routes slider events into the panel and shares its preview-in-progress flag with it.
     */
    private class RednessSliderListener(private val panel: RednessRemovalPanel, view: View?)
        : SeekBarUnit.SeekBarUnit1(view) {

        override fun onStartTracking() {
            // Skips reapplying the makeup state while a preview render is running.
            if (panel.isPreviewInProgress()) return
            panel.applyMakeupState()
        }

        override fun isBusy(): Boolean {
            return super.isBusy() || panel.isPreviewInProgress()
        }

        override fun updateProgressText(progress: Int) {
            // Updates the panel's label before the base class handles the text.
            panel.seekBarValueText.text = progress.toString()
            super.updateProgressText(progress)
        }

        override fun onProgressApplied(progress: Int, fromUser: Boolean, isTracking: Boolean) {
            // Only user changes made while the panel is active reach the state, so programmatic
            // progress updates are ignored.
            if (!fromUser || !panel.isActive) return

            val panel: RednessRemovalPanel = panel

            // Set before requesting the preview; while set, isBusy stays true and a new drag start
            // does nothing.
            panel.setPreviewInProgress(true)

            BasePanel.logApplyEvent()

            val makeupState: MakeupState = panel.edit()

            panel.applyIntensity(makeupState, progress)

            // The second argument is true only for the update sent after release.
            panel.applyPreview(false, !isTracking)

            if (!isTracking) {
                // The purchase check runs once when the user lets go, not during the drag.
                panel.onSeekBarStopped()
            }
        }
    }

    override val makeupState: MakeupState? get() {
        // Each access returns a new template state with redness removal at 100.
        return MakeupState().apply {
            setRednessRemoval(100)
        }
    }

    override val stylistStage: Stylist.StylistFeature get() {
        return Stylist.getInstance().rednessRemovalFeature
    }

    override val shareText: String get() {
        // A null lookup result is replaced, so the property is never null.
        return IAPWebStoreHelper.X0("removal_redness_free_try_message") ?: ""
    }

    override val seekBarUnit: SeekBarUnit by lazy {
        createSeekListener()
    }

    override fun getIntensity(makeupState: MakeupState): Float {
        // The brightness offset is the level read back, and negative values are reported as 0.
        return if (makeupState.getBrightnessOffset() >= 0) makeupState.getBrightnessOffset().toFloat() else 0f
    }

    override fun getBeautyMode(): BeautyMode {
        return BeautyMode.REDNESS_REMOVAL
    }

    override fun getEventFeature(): YMKFeatures.EventFeature {
        return YMKFeatures.EventFeature.RednessRemoval
    }

    override fun setupSeekBar() {
        val seekBarUnit = seekBarUnit

        seekBarUnit.setStopAction(WorkUnits.fromEmulationHost(this)
            .setMessage(BusyIndicatorDialog.Text.PROCESSING.stringResId)
            .build())

        val seekBar = seekBarUnit.seekBar
        // Throws ClassCastException if the progress drawable is not a LayerDrawable.
        val layer = seekBar.progressDrawable as LayerDrawable

        layer.setDrawableByLayerId(
            android.R.id.background,
            SeekBarUnit.createBarDrawable(-1020791)
        )
        layer.setDrawableByLayerId(
            android.R.id.progress,
            SeekBarUnit.createBarDrawable(-1020791)
        )

        // Assigns the layer back so the replaced background and progress layers take effect.
        seekBar.progressDrawable = layer

        val makeupState = edit()
        val level = getIntensity(makeupState)
        // Truncates the float level so the slider, the state and the label all show the same int.
        this.seekBarUnit.setProgressValue(level.toInt())
        applyIntensity(edit(), level.toInt())
        seekBarValueText.text = level.toInt().toString()
    }

    override fun initViews() {
        // Start from a default level when nothing has been applied yet
        if (edit().getBrightnessOffset() <= 0) {
            edit().setRednessRemoval(70)
            setWithBusyIndicator(true)
        }

        // The beauty mode must be set before super.initViews runs.
        Stylist.setCurrentBeautyMode(getBeautyMode())

        super.initViews()

        customToast.setText(getString(R.string.redness_applied_hint))
    }

    override fun applyIntensity(makeupState: MakeupState, progress: Int) {
        // Writes only the state; no toast visibility is updated here.
        makeupState.setRednessRemoval(progress)
    }

    @MainThread
    override fun onSeekBarStopped() {
        // Shows the payload preview only for users without a purchase, under the package check and
        // outside the China store; no limit count is attached.
        if (!IAPInfo.getInstance().hasPurchased() && PackageUtils.isYmk() && !StoreProvider.CURRENT.isChina) {
            val payloadPreviewInfo = IAPStruct.PayloadPreviewInfo().apply {
                type = "Redness"
                sourceType = "removal_redness_panel"
                backAction = "hide"
            }
            emulationActivity.onPayloadPreview(payloadPreviewInfo)
        }
    }

    override fun onEditFinished() {
        super.onEditFinished()
        // Resets the label to 0 after the base edit handling finishes.
        seekBarValueText.text = "0"
    }
}
