/*
 * Drives the redness-removal strength slider. applyProgress stores the strength in
 * MakeupState.rednessRemoval, and getProgressValue reads it back, clamped at 0. The panel supplies
 * its own seek bar unit, a nested listener that turns each user drag into an edit-state change and
 * a beautifier apply, and runs the purchase preview only when the drag ends. The panel's
 * userChanged flag, shared with that listener, skips the premium check after the first change and
 * keeps the seek bar reported as busy once set.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength

import android.view.View
import androidx.annotation.MainThread
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.unit.SeekBarUnit
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.iap.IAPStruct
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.android.PackageUtils
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKFeatures
import w.dialogs.BusyIndicatorDialog
import com.torletro.youcammakeup.unit.WorkUnits

class RednessRemovalPanel : RemovalStrengthPanel() {
    override fun getBeautyMode(): BeautyMode = BeautyMode.REDNESS_REMOVAL

    @MainThread
    override fun onPreviewUpdated() {
        if (!IAPInfo.getInstance().hasPurchased() && PackageUtils.isYmk() && !StoreProvider.CURRENT.isChina) {
            IAPStruct.PayloadPreviewInfo().let { info ->
                info.type = "Redness"
                info.sourceType = "photoedit_redness_panel"
                info.backAction = "hide"
                editActivity.handleIapPreview(info)
            }
        }
    }

    override fun getEditState(): MakeupState? {
        // Full strength is a redness removal value of 100.
        return MakeupState().apply { rednessRemoval = 100 }
    }

    override fun getTaskOptions(): Stylist.StylistFeature {
        return Stylist.getInstance().rednessRemovalFeature
    }

    override fun getProgressValue(makeupState: MakeupState): Float {
        // Negative values read as 0, so -1 gives 0f.
        return if (makeupState.rednessRemoval >= 0) makeupState.rednessRemoval.toFloat() else 0f
    }

    override fun setupSeekBar() {
        seekBarUnit.stopAction = WorkUnits.fromEditContext(this)
                .setTitleRes(BusyIndicatorDialog.Text.PROCESSING.stringResId)
                .execute()

        val progress = getProgressValue(edit()).toInt()
        seekBarUnit.setProgressValue(progress)
        // Here applyProgress only writes the level back into the edit state; no visibility change
        // follows.
        applyProgress(edit(), progress)

        seekBarValueText.text = progress.toString()
    }

    override fun initSubItems() {
        // Auto apply beautify with default strength while first time using
        if (!hasNoFace() && edit().rednessRemoval <= 0) {
            // The default of 70 replaces only a level of 0 or below, and only when a face was
            // found.
            edit().rednessRemoval = 70
            busyIndicatorEnabled = true
        }
        Stylist.resetSession(beautyMode)
    }

    override fun initPanel() {
        super.initPanel()
        customToast.text = getString(R.string.redness_applied_hint)
    }

    override fun applyProgress(makeupState: MakeupState, progress: Int) {
        // Writes the level only; container visibility is left as the base panel sets it.
        makeupState.rednessRemoval = progress
    }

    override fun onReset() {
        // Reset only sends a page-view event for redness removal in the beautify tab.
        YMKPageViewFeatureRoomEvent
                .Builder()
                .feature(YMKFeatures.EventFeature.RednessRemoval)
                .lobbyTab(YMKPageViewFeatureRoomEvent.LobbyTab.beautify)
                .send()
    }

    override fun onHidden() {
        super.onHidden()
        // The shown value drops to 0 on hide, whatever level is stored.
        seekBarValueText.text = "0"
    }

    /**
     * Built on first access with the panel's view as it is at that moment, then reused for every
     * later seekBarUnit read.
     */
    private val rednessSeekBarUnit: SeekBarUnit by lazy { RednessSeekBarListener(this@RednessRemovalPanel, view)}

    override val seekBarUnit: SeekBarUnit
        get() = rednessSeekBarUnit

    /**
     * Forwards user progress into the owning panel and reads and writes the panel's userChanged
     * flag.
     */
    private class RednessSeekBarListener(
        private val mPanel: RednessRemovalPanel,
        view: View?
    ) : SeekBarUnit.SeekBarUnit1(view) {

        override fun onProgressApplied(progress: Int, fromUser: Boolean, isTracking: Boolean) {
            // Programmatic updates, and updates arriving after the panel is no longer attached,
            // change nothing.
            if (fromUser && mPanel.isAttachedAlive) {
                mPanel.userChanged = true
                BeautifierSliderPanel.logApplyEvent()

                mPanel.applyProgress(mPanel.edit(), progress)
                // Passes !isTracking, so the call made during a drag and the one made on release
                // differ in that flag.
                mPanel.applyBeautifier(false, !isTracking)

                // The purchase preview runs once per release, not on every drag step.
                if (!isTracking) mPanel.onPreviewUpdated()

                // A strength above 0 marks the dialog dismissed; dragging back to 0 clears the
                // key.
                if (progress > 0) {
                    mPanel.editActivity?.markDialogDismissed()
                } else {
                    mPanel.editActivity?.clearDismissedKey()
                }
            }
        }

        override fun onStartTracking() {
            // The premium check runs once, before the first user change, not on every touch while
            // an apply is pending.
            if (!mPanel.userChanged) {
                mPanel.checkPremiumFromState()
            }
        }

        override fun setEnabled(enabled: Boolean) {
            super.setEnabled(enabled)
            // A disabled bar dims the value text to half opacity.
            mPanel.seekBarValueText.alpha = if(enabled) 1f else 0.5f
        }

        override fun updateProgressText(progress: Int) {
            // The panel's own value text is set before the base update runs.
            mPanel.seekBarValueText.text = progress.toString()
            super.updateProgressText(progress)
        }

        override fun isBusy(): Boolean {
            // Reports busy whenever userChanged is set, whatever the base reports.
            return super.isBusy() || mPanel.userChanged
        }
    }

    companion object
}
