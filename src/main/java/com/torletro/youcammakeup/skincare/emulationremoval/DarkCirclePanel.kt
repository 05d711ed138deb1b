/*
 * Maps seek bar moves onto the dark-circle removal intensity of the shared edit state and previews
 * each change. The nested listener sends user drags to applyIntensity and applyPreview. It sets
 * the panel's preview flag and reports busy while that flag is set. On entry, initViews stores a
 * default intensity when none exists, and setupSeekBar then copies the stored intensity onto the
 * bar, the edit state and the value label. When a drag ends, users who have not purchased may be
 * sent to a paid preview.
 */
package com.torletro.youcammakeup.skincare.emulationremoval

import android.graphics.Color
import android.graphics.LightingColorFilter
import android.graphics.drawable.LayerDrawable
import android.view.View
import androidx.annotation.MainThread
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.unit.SeekBarUnit
import com.torletro.youcammakeup.unit.WorkUnits
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.iap.IAPStruct.PayloadPreviewInfo
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.android.PackageUtils
import com.pf.common.utility.ConditionalGuards
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKFeatures
import w.dialogs.BusyIndicatorDialog

class DarkCirclePanel : BaseRemovalPanel2() {

    /**
     * Seek bar callbacks tied to one panel; they read and write that panel's preview flag and edit
     * state.
     */
    class DarkCircleSeekListener(
        private val panel: DarkCirclePanel,
        parent: View?
    ) : SeekBarUnit.SeekBarUnit1(parent) {

        /**
         * A drag start reapplies the panel's makeup state, but not while an earlier preview is
         * still marked in progress.
         */
        override fun onStartTracking() {
            if (!panel.isPreviewInProgress) {
                panel.applyMakeupState()
            }
        }

        override fun onProgressApplied(progress: Int, fromUser: Boolean, isTracking: Boolean) {
            // Progress changes that are not from the user, or that arrive while the panel is
            // inactive, are ignored here.
            if (fromUser && panel.isActive) {
                // The flag is set before the preview is requested, so isBusy reports true from
                // this point on.
                panel.isPreviewInProgress = true
                BasePanel.logApplyEvent()
                panel.applyIntensity(panel.edit(), progress)
                // The second argument is true only on release; for example, isTracking false gives
                // applyPreview(false, true) followed by onSeekBarStopped.
                panel.applyPreview(false, !isTracking)
                if (!isTracking) {
                    panel.onSeekBarStopped()
                }
            }
        }

        override fun updateProgressText(progress: Int) {
            panel.seekBarValueText.text = progress.toString()
            super.updateProgressText(progress)
        }

        override fun isBusy(): Boolean = super.isBusy() || panel.isPreviewInProgress
    }

    /**
     * Lazy, so view is read when seekBarUnit is first accessed rather than at construction.
     */
    private val unitLazy = lazy { DarkCircleSeekListener(this, view) }
    override val seekBarUnit: SeekBarUnit get() = unitLazy.value

    /**
     * Builds a new state on every read, with dark-circle removal at 100.
     */
    override val makeupState: MakeupState? get() {
        val makeupState = MakeupState()
        makeupState.setDarkCircleRemoval(100)
        return makeupState
    }

    /**
     * Reads vibrance and maps negative values to 0; for example, -1 gives 0f and 40 gives 40f.
     */
    override fun getIntensity(makeupState: MakeupState): Float = if (makeupState.vibrance >= 0) makeupState.vibrance.toFloat() else 0f

    override val stylistStage: Stylist.StylistFeature get() = Stylist.getInstance().darkCircleRemovalFeature

    override fun getBeautyMode(): BeautyMode = BeautyMode.DARK_CIRCLE_REMOVAL

    override val shareText: String get() = IAPWebStoreHelper.getStringByKey("removal_dark_circle_free_try_message") ?: ""

    override fun getEventFeature(): YMKFeatures.EventFeature = YMKFeatures.EventFeature.DarkCircle

    public override fun setupSeekBar() {
        val unit = seekBarUnit
        // Work triggered when the bar stops runs through a unit that shows the processing message.
        unit.setStopAction(WorkUnits.fromEmulationHost(this).setMessage(BusyIndicatorDialog.Text.PROCESSING.stringResId).build())

        val seekBar = unit.seekBar
        // The background and progress layers both get the same bar drawable, replacing the ones
        // the seek bar came with.
        val drawable = seekBar.progressDrawable as LayerDrawable
        drawable.setDrawableByLayerId(android.R.id.background, SeekBarUnit.createBarDrawable(-1020791))
        drawable.setDrawableByLayerId(android.R.id.progress, SeekBarUnit.createBarDrawable(-1020791))
        seekBar.setProgressDrawable(drawable)

        // The intensity is read from the edit state and written back, so the bar, the state and
        // the label agree; a stored 50 sets the bar to 50 and shows "50".
        val intensity = getIntensity(edit())
        seekBarUnit.setProgressValue(intensity.toInt())
        applyIntensity(edit(), intensity.toInt())
        seekBarValueText.text = intensity.toInt().toString()
    }

    override fun initViews() {
        // When no positive intensity is stored, a default of 50 is seeded and the busy indicator
        // is turned on before the base setup runs.
        if (edit().vibrance <= 0) {
            edit().setDarkCircleRemoval(50)
            setWithBusyIndicator(true)
        }

        Stylist.prepareBeautyMode(getBeautyMode())
        super.initViews()
        customToast.text = getString(R.string.dark_circle_applied_hint)
    }

    override fun updateRemovalState() {
        // Returns early once the fragment is no longer alive, before any result or mask work
        // starts.
        if (!ConditionalGuards.isFragmentAlive(this)) {
            return
        }

        // A ready beauty mode shows the result at once. Otherwise a mask is loaded through a
        // filter whose zero colour multiplier drops the source colour and adds a fixed colour, so
        // only the mask's alpha shapes the output.
        if (isBeautyModeReady) {
            showResultWithoutAnimation()
        } else {
            val colorFilter = LightingColorFilter(0xFF000000.toInt(), Color.rgb(0xFD, 0x91, 0x83))
            loadMaskAsync(colorFilter)
        }
    }

    override fun applyIntensity(makeupState: MakeupState, progress: Int) {
        makeupState.setDarkCircleRemoval(progress)
    }

    @MainThread
    override fun onSeekBarStopped() {
        // The paid preview is offered only when nothing has been purchased, the package check
        // passes and the current store is not the China store.
        if (!IAPInfo.getInstance().hasPurchased() && PackageUtils.isYmk() && !StoreProvider.CURRENT.isChina) {
            // Offer the premium preview to users who have not purchased
            val payloadPreviewInfo = PayloadPreviewInfo()
            payloadPreviewInfo.type = "DarkCircle"
            payloadPreviewInfo.sourceType = "removal_dark_circle_panel"
            payloadPreviewInfo.backAction = "hide"
            emulationActivity.onPayloadPreview(payloadPreviewInfo)
        }
    }

    override fun onEditFinished() {
        super.onEditFinished()
        // After the base finish, the label is reset to "0" whatever the bar shows.
        seekBarValueText.text = "0"
    }

    companion object
}
