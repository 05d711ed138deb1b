/*
 * Maps seek bar moves onto the uneven-skintone intensity of the shared edit state and previews
 * each change. The nested listener sends user drags to applyIntensity and applyPreview, sets the
 * panel's preview flag, and counts as busy while that flag is set. On entry, initViews seeds a
 * default of 70 when the stored value is not positive. setupSeekBar then mirrors the stored value
 * on the bar, the edit state and the label. On release, users who have not purchased may be
 * offered a paid preview.
 */
package com.torletro.youcammakeup.skincare.emulationremoval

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
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKFeatures
import w.dialogs.BusyIndicatorDialog

class UnevenSkintonePanel : BaseRemovalPanel2() {

    /**
     * Seek bar callbacks tied to one panel, sharing its preview flag and edit state.
     */
    class UnevenSkintoneSeekListener(
        private val panel: UnevenSkintonePanel,
        parent: View?
    ) : SeekBarUnit.SeekBarUnit1(parent) {

        /**
         * Reapplies the makeup state at drag start unless a preview is still marked in progress.
         */
        override fun onStartTracking() {
            if (!panel.isPreviewInProgress) {
                panel.applyMakeupState()
            }
        }

        override fun onProgressApplied(progress: Int, fromUser: Boolean, isTracking: Boolean) {
            // Only user changes on an active panel reach the edit state; other progress updates do
            // nothing here.
            if (fromUser && panel.isActive) {
                // Set before previewing, so isBusy returns true from here on.
                panel.isPreviewInProgress = true
                BasePanel.logApplyEvent()
                panel.applyIntensity(panel.edit(), progress)
                // Passes true as the second argument only when the drag has ended, which is also
                // the only case that calls onSeekBarStopped.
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
     * Lazy, so view is read on the first access of seekBarUnit instead of at construction.
     */
    private val unitLazy = lazy { UnevenSkintoneSeekListener(this, view) }
    override val seekBarUnit: SeekBarUnit get() = unitLazy.value

    /**
     * Returns a fresh state on each read, with uneven skintone at 100.
     */
    override val makeupState: MakeupState? get() {
        val makeupState = MakeupState()
        makeupState.setUnevenSkintone(100)
        return makeupState
    }

    /**
     * Negative stored values count as 0; for example, -5 gives 0f and 70 gives 70f.
     */
    override fun getIntensity(makeupState: MakeupState): Float =
        if (makeupState.unevenSkintone >= 0) makeupState.unevenSkintone.toFloat() else 0f

    override val stylistStage: Stylist.StylistFeature get() = Stylist.getInstance().unevenSkintoneFeature

    override fun getBeautyMode(): BeautyMode = BeautyMode.UNEVEN_SKINTONE

    override val shareText: String get() = IAPWebStoreHelper.getStringByKey("removal_spots_free_try_message") ?: ""

    override fun getEventFeature(): YMKFeatures.EventFeature = YMKFeatures.EventFeature.UnevenSkintone

    public override fun setupSeekBar() {
        val unit = seekBarUnit
        // The stop action shows the processing message while its work runs.
        unit.setStopAction(WorkUnits.fromEmulationHost(this).setMessage(BusyIndicatorDialog.Text.PROCESSING.stringResId).build())

        val seekBar = unit.seekBar
        // Background and progress layers receive the same bar drawable.
        val drawable = seekBar.progressDrawable as LayerDrawable
        drawable.setDrawableByLayerId(android.R.id.background, SeekBarUnit.createBarDrawable(-1020791))
        drawable.setDrawableByLayerId(android.R.id.progress, SeekBarUnit.createBarDrawable(-1020791))
        seekBar.setProgressDrawable(drawable)

        // Keeps the bar, the edit state and the label in step; a stored 70 puts the bar at 70 and
        // the label at "70".
        val intensity = getIntensity(edit())
        seekBarUnit.setProgressValue(intensity.toInt())
        applyIntensity(edit(), intensity.toInt())
        seekBarValueText.text = intensity.toInt().toString()
    }

    override fun initViews() {
        // A zero or negative value is replaced by 70 and the busy indicator is enabled before the
        // base initViews.
        if (edit().unevenSkintone <= 0) {
            edit().setUnevenSkintone(70)
            setWithBusyIndicator(true)
        }

        Stylist.prepareBeautyMode(getBeautyMode())
        super.initViews()
        customToast.text = getString(R.string.uneven_skintone_applied_hint)
    }

    override fun applyIntensity(makeupState: MakeupState, progress: Int) {
        makeupState.setUnevenSkintone(progress)
    }

    @MainThread
    override fun onSeekBarStopped() {
        // Requires no purchase, a passing package check and a non-China store before the paid
        // preview is shown.
        if (!IAPInfo.getInstance().hasPurchased() && PackageUtils.isYmk() && !StoreProvider.CURRENT.isChina) {
            // Offer the premium preview to users who have not purchased
            val payloadPreviewInfo = PayloadPreviewInfo()
            payloadPreviewInfo.type = "Uneven"
            payloadPreviewInfo.sourceType = "removal_spots_panel"
            payloadPreviewInfo.backAction = "hide"
            emulationActivity.onPayloadPreview(payloadPreviewInfo)
        }
    }

    override fun onEditFinished() {
        super.onEditFinished()
        // The label returns to "0" after the base finish, independent of the bar position.
        seekBarValueText.text = "0"
    }

    companion object
}
