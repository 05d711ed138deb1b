/*
 * Drives the dark circle strength panel, which stores its strength in the state's vibrance field
 * as an Int. setupSeekBar reads the value from dataEditState, shows it on the seek bar and label,
 * then writes it back through applyProgress. A negative stored value is therefore written back as
 * 0. Removal paints a flat colour mask unless shouldSkipRemoval() is true. Hiding the panel resets
 * the label to "0".
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength

import android.graphics.Color
import android.graphics.LightingColorFilter
import androidx.annotation.MainThread
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.unit.WorkUnits
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.iap.IAPStruct
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.android.PackageUtils
import com.pf.common.utility.ConditionalGuards
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKFeatures
import w.dialogs.BusyIndicatorDialog

class DarkCircleStrengthPanel : RemovalStrengthPanel() {
    override fun applyProgress(makeupState: MakeupState, progress: Int) {
        makeupState.vibrance = progress
    }

    override fun applyRemoval() {
        if (!ConditionalGuards.isFragmentAlive(this)) return
        if (shouldSkipRemoval()) {
            showResult()
            return
        }
        // A black multiply factor zeroes the source colour, leaving only the added colour, so the
        // mask is one flat colour.
        applyMaskColorFilter(LightingColorFilter(Color.BLACK, Color.rgb(253, 145, 131)))
    }

    override fun getBeautyMode(): BeautyMode = BeautyMode.DARK_CIRCLE_REMOVAL

    @MainThread
    override fun onPreviewUpdated() {
        // Same gate as the other removal panels, but no usage limit is attached to the payload.
        if (!IAPInfo.getInstance().hasPurchased() && PackageUtils.isYmk() && !StoreProvider.CURRENT.isChina) {
            val infoStruct = IAPStruct.PayloadPreviewInfo()
            infoStruct.type = "DarkCircle"
            infoStruct.sourceType = "photoedit_dark_circle_panel"
            infoStruct.backAction = "hide"
            editActivity.handleIapPreview(infoStruct)
        }
    }

    override fun getEditState(): MakeupState? {
        val makeupState = MakeupState()
        makeupState.vibrance = 100
        return makeupState
    }

    override fun getTaskOptions(): Stylist.StylistFeature = Stylist.getInstance().darkCircleRemovalFeature

    override fun getProgressValue(makeupState: MakeupState): Float {
        // Negative vibrance reads as 0, so -5 gives 0f.
        return if (makeupState.vibrance >= 0) makeupState.vibrance.toFloat() else 0f
    }

    override fun setupSeekBar() {
        seekBarUnit.setStopAction(
            WorkUnits.fromEditContext(this)
                .setTitleRes(BusyIndicatorDialog.Text.PROCESSING.stringResId)
                .execute())
        // Going through getProgressValue and then applyProgress makes the state, seek bar and
        // label all agree, for example -5 becomes 0 in all three.
        val progress = getProgressValue(dataEditState).toInt()
        seekBarUnit.setProgressValue(progress)
        applyProgress(dataEditState, progress)
        seekBarValueText.text = progress.toString()
    }

    override fun initSubItems() {
        // Zero or negative vibrance on a detected face is replaced with the default of 50, and the
        // busy indicator is enabled.
        if (!hasNoFace() && dataEditState.vibrance <= 0) {
            dataEditState.vibrance = 50
            busyIndicatorEnabled = true
        }
        Stylist.setCurrentBeautyMode(beautyMode)
    }

    override fun initPanel() {
        super.initPanel()
        customToast.text = getString(R.string.dark_circle_applied_hint)
    }

    override fun onReset() {
        YMKPageViewFeatureRoomEvent.create()
            .setFeature(YMKFeatures.EventFeature.DarkCircle)
            .setLobbyTab(YMKPageViewFeatureRoomEvent.LobbyTab.beautify)
            .send()
    }

    override fun onHidden() {
        super.onHidden()
        seekBarValueText.text = "0"
    }

    companion object
}
