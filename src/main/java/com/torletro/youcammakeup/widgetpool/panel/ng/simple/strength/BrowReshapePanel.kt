/*
 * Runs the eyebrow reshape slider panel, where four tabs (height, thickness, arch, distance) each
 * drive one field of the edit state's eyebrow state: yOffset, rotation, scale and xOffset. Slider
 * moves go through applyProgress into that field, and applyBeautifier sends a new MakeupState
 * built from dataEditState to the Stylist with the brow reshape stage. Each time a preview
 * finishes, showRemovePanel either runs an eyebrow removal at once or shows a panel whose button
 * asks before removing. The flags hasEdits and hasPendingRemove carry results between those steps
 * and change how applyProgress and isPreviewEnabled behave.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.MainThread
import com.torletro.youcammakeup.activity.EditViewActivity
import com.torletro.youcammakeup.clflurry.FeaturesSubTabClicksEvent
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent
import com.torletro.youcammakeup.clflurry.YMKTryoutEvent
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager
import com.torletro.youcammakeup.kernelctrl.status.SessionManager
import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.unit.face.EyebrowFaceHelper
import com.torletro.youcammakeup.utility.AbTestManager
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.iap.IAPStruct.PayloadPreviewInfo
import com.google.common.util.concurrent.ListenableFuture
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.android.PackageUtils
import com.pf.common.utility.ResourceUtils
import com.torletro.youcammakeup.camera.CameraConstants
import com.pf.ymk.model.YMKPrimitiveData
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.ItemSubType
import com.pf.ymk.model.YMKFeatures
import futures.FutureUtils
import futures.TaskCallback
import app.state.BeautifierCommitHelper
import w.dialogs.AlertDialog
import w.dialogs.BusyIndicatorDialog

class BrowReshapePanel : AbstractStrengthPanel() {

    /**
     * Read from the "IS_REGROUPING" argument in onCreateView. It picks the layout, the style
     * applied in initPanel and the IAP sourceType string.
     */
    private var isRegrouping: Boolean = false

    private var rootView: View? = null
    /**
     * Set to true only by checkHasEdits, and no code here sets it back. While it is false, every
     * non-height edit in applyProgress also marks the eyebrow state active.
     */
    private var hasEdits: Boolean = false
    /**
     * Set just before the immediate removal in showRemovePanel and cleared when that task
     * succeeds. While it is true, isPreviewEnabled skips the shouldBeSavedToLook check.
     */
    private var hasPendingRemove = false

    /**
     * Built on first access and shared by every getSubItemList call. The order sets the order of the
     * tabs.
     */
    private val subItems3 by lazy { createSubItems() }

    private fun logTryoutAction(action: YMKTryoutEvent.Action) {
        YMKTryoutEvent.setAction(action)
    }

    private fun logPatternTryout(pattern: YMKTryoutEvent.EyeBrowPattern) {
        YMKTryoutEvent.setEyebrowsPattern2(pattern)
    }

    override fun getSubItemList(): List<ReshapeSubItemAdapter.SubItem2> = subItems3

    /**
     * Each selector needs a sub-item adapter, and at most one can be true because they test the
     * same itemSubType.
     */
    private val isHeightSelected
        get() = hasSubItemAdapter() &&
                itemSubType == ItemSubType.BROW_HEIGHT
    private val isThicknessSelected
        get() = hasSubItemAdapter() &&
                itemSubType == ItemSubType.BROW_THICKNESS
    private val isArchSelected
        get() = hasSubItemAdapter() &&
                itemSubType == ItemSubType.BROW_ARCH
    private val isDistanceSelected
        get() = hasSubItemAdapter() &&
                itemSubType == ItemSubType.BROW_DISTANCE

    /**
     * Returns the raw stored field, so a -1000 value comes back unchanged, unlike
     * getProgressValue. It gives 0 when there is no eyebrow state or no tab matches.
     */
    private fun readSelectedValue(state: MakeupState): Int {
        return state.eyebrowState?.let {
            when {
                isHeightSelected -> it.yOffset
                isThicknessSelected -> it.rotation
                isArchSelected -> it.scale
                isDistanceSelected -> it.xOffset
                else -> 0
            }
        }?:0
    }

    /**
     * The old value is read before the default pattern may be created, so the unset check sees the
     * state as it arrived.
     */
    override fun applyProgress(state: MakeupState, progress: Int) {
        val oldValue = readSelectedValue(state)
        if (isUnsetProgress(oldValue, progress)) {
            return
        }
        // A null eyebrow state also passes this test, because TextUtils.isEmpty treats null as
        // empty, so the writes below have a state to land on.
        if (TextUtils.isEmpty(state.eyebrowState?.patternId)) {
            state.eyebrowState = createDefaultPattern()
            state.eyebrowState?.markDirty()
            logPatternTryout(YMKTryoutEvent.EyeBrowPattern.BROW_RESHAPE)
        }
        when {
            isHeightSelected -> {
                state.eyebrowState?.yOffset = progress
                // Only a height edit sets locked; the other three tabs leave it untouched.
                state.eyebrowState?.locked = true
                logTryoutAction(YMKTryoutEvent.Action.HEIGHT)
            }
            isThicknessSelected -> {
                state.eyebrowState?.rotation = progress
                logTryoutAction(YMKTryoutEvent.Action.THICKNESS)
            }
            isArchSelected -> {
                state.eyebrowState?.scale = progress
                logTryoutAction(YMKTryoutEvent.Action.ARCH)
            }
            isDistanceSelected -> {
                state.eyebrowState?.xOffset = progress
                logTryoutAction(YMKTryoutEvent.Action.DISTANCE)
            }
        }
        // Height edits never set active here. Other edits set it only until checkHasEdits has seen
        // real edits.
        if (!isHeightSelected && !hasEdits) {
            state.eyebrowState?.active = true
        }
    }

    override fun onStateUpdated() {
        when {
            // Moves the tab focus back to the current sub-type before refreshing, so the selection
            // survives a state change.
            isHeightSelected -> focusOnReshapeSubItem(ItemSubType.BROW_HEIGHT)
            isThicknessSelected -> focusOnReshapeSubItem(ItemSubType.BROW_THICKNESS)
            isArchSelected -> focusOnReshapeSubItem(ItemSubType.BROW_ARCH)
            isDistanceSelected -> focusOnReshapeSubItem(ItemSubType.BROW_DISTANCE)
        }
        onRefreshPanel()
    }

    /**
     * Runs only when dataEditState reports a modification. Rotation, scale and xOffset each count
     * as untouched at -1000 or 0, and yOffset is not checked. For example, rotation 20 with the
     * default pattern sets hasEdits, while a yOffset-only change does not.
     */
    private fun checkHasEdits() {
        dataEditState.eyebrowState?.let { eyebrowState ->
            if (dataEditState.isModified()) {
                if ((TextUtils.isEmpty(eyebrowState.patternId) ||
                            TextUtils.equals(eyebrowState.patternId, "pattern_eyebrow_210722_original_eyebrow_3D")) &&
                    (eyebrowState.rotation == -1000 || eyebrowState.rotation == 0) &&
                    (eyebrowState.scale == -1000 || eyebrowState.scale == 0) &&
                    (eyebrowState.xOffset == -1000 || eyebrowState.xOffset == 0)
                ) {
                    // no edits
                } else {
                    hasEdits = true
                }
            }
        }
    }

    /**
     * Builds the eyebrow state that applyProgress and the remove dialog install when no pattern is
     * set. It uses the perfect SKU metadata, no shadow, no colors, balance 0 and the camera preset
     * alpha.
     */
    private fun createDefaultPattern(): AbstractMakeupState.EyebrowState {
        val sku = SkuManager.perfectSkuMetadata
        val path = "pattern_eyebrow_210722_original_eyebrow_3D"
        val shadow = null
        val colors = emptyList<YMKPrimitiveData.MakeupColor>()
        val balance = 0.0f
        val alpha = CameraConstants.EyebrowPresets.CameraPresetHolder.ALPHA
        return AbstractMakeupState.EyebrowState(sku, path, shadow, colors, balance, alpha)
    }

    /**
     * Counts as downloaded when a pattern is set and it is free, or its 3D SKU is downloaded, or
     * the look's general SKU is downloaded. For example, an unpaid pattern shows the panel, while
     * a paid pattern with neither SKU downloaded is removed at once without asking.
     */
    private fun showRemovePanel() {
        val state = dataEditState
        val eyebrowState = state.eyebrowState
        val lookGuid = state.lookId
        val downloaded = eyebrowState != null &&
                !TextUtils.isEmpty(eyebrowState.patternId) &&
                (
                        !eyebrowState.isPaid ||
                                Stylist.getInstance().eyebrow3dSku.isDownloaded(eyebrowState.patternId) ||
                                !TextUtils.isEmpty(lookGuid) && Stylist.getInstance().generalSku.isDownloaded(lookGuid)
                        )
        if (!downloaded) {
            checkHasEdits()
            hasPendingRemove = true
            applyRemoval()
            return
        }
        // The 3D title and description replace the layout's texts only when a SKU is downloaded. A
        // free pattern alone keeps the layout's default wording.
        if (Stylist.getInstance().eyebrow3dSku.isDownloaded(eyebrowState?.patternId) ||
            !TextUtils.isEmpty(lookGuid) && Stylist.getInstance().generalSku.isDownloaded(lookGuid)) {
            (findViewById(R.id.removeTitle) as TextView).text =
                ResourceUtils.getString(R.string.remove_eyebrow_3d_title)
            (findViewById(R.id.removeDescription) as TextView).text =
                ResourceUtils.getString(R.string.remove_eyebrow_3d_description)
        }

        val removePanel = findViewById(R.id.removeEyebrowPanel)
        removePanel.visibility = View.VISIBLE
        // The listener captured eyebrowState before the dialog replaces it, so setEnabled below
        // disables the old pattern's id, not the default one.
        findViewById(R.id.removeButton).setOnClickListener{
            AlertDialog.ThemedBuilder(requireActivity())
                .setNoTitleStyle()
                .setMessage(R.string.remove_eyebrow_message)
                .setPositiveButton(R.string.remove_button, DialogInterface.OnClickListener { d, i ->
                    state.eyebrowState = createDefaultPattern()
                    onHidden()
                    Stylist.getInstance().eyebrow3dSku.setEnabled(eyebrowState?.patternId, false)
                    EditViewActivity.resetFaceData()
                    applyRemoval()
                    removePanel.visibility = View.GONE
                })
                .setNegativeButton(R.string.keep_button, null)
                .show()
        }
    }

    /**
     * Records history, skips the preview and tags the task with the EYE_BROW remove type. The busy
     * indicator is always shown. The shown callers ignore the returned future.
     */
    private fun applyRemoval(): ListenableFuture<BeautifierTaskInfo> {
        val info = BeautifierTaskInfo.builder()
            .withHistory()
            .setSkipPreview()
            .setRemoveType(SessionManager.RemoveType.EYE_BROW)
            .withDefaults()
            .build()
        val state = MakeupState(dataEditState)
        val request = Stylist.StylistRequest.StylistRequestBuilder(state, info)
            .setBusyIndicator(true)
            .setLoadingText(BusyIndicatorDialog.Text.PROCESSING.stringResId)
            .setFeature(getTaskOptions())
            .build()
        // Success resets the activity's face data, clears userChanged and ends the pending
        // removal. A failure leaves hasPendingRemove set.
        val callback = object : TaskCallback<BeautifierTaskInfo>() {
            override fun onSuccess(result: BeautifierTaskInfo) {
                EditViewActivity.resetFaceData()
                userChanged = false
                hasPendingRemove = false
            }
        }
        return FutureUtils.addCallback(startBeautifierTaskDefault(request), callback)
    }

    /**
     * With recordHistory the task both records history and commits; without it, the task only
     * skips the preview. Either way, busy indicator use follows withBusyIndicator.
     */
    override fun applyBeautifier(withBusyIndicator: Boolean, recordHistory: Boolean): ListenableFuture<BeautifierTaskInfo> {
        var builder: BeautifierTaskInfo.BeautifierTaskInfoBuilder

        if (recordHistory) {
            builder = BeautifierTaskInfo.builder()
                .withHistory()
                .setSkipPreview()
                .withCommit()
                .withDefaults()
        }
        else {
            builder = BeautifierTaskInfo.builder()
                .setSkipPreview()
                .withDefaults()
        }

        // When a look is active, the task carries its guid, and EyebrowFaceHelper clears that
        // look's enabled flag before the task is built.
        if (!TextUtils.isEmpty(dataEditState.lookId)) {
            builder.withLookGuid(dataEditState.lookId)
            EyebrowFaceHelper.clearEnabledFlag(dataEditState.lookId)
        }

        val info = builder.build()

        val state = MakeupState(dataEditState)
        val request = Stylist.StylistRequest.StylistRequestBuilder(state, info)
            .setBusyIndicator(withBusyIndicator)
            .setLoadingText(BusyIndicatorDialog.Text.PROCESSING.stringResId)
            .setFeature(getTaskOptions())
            .build()
        val callback = object : TaskCallback<BeautifierTaskInfo>() {
            override fun onSuccess(result: BeautifierTaskInfo) {
                userChanged = false
            }
        }
        return FutureUtils.addCallback(startBeautifierTaskDefault(request), callback)
    }

    override fun getBeautyMode(): BeautyMode = BeautyMode.EYE_BROW_SHAPE

    /**
     * The IAP preview prompt appears only for users who are not subscribed, when IAP is enabled
     * and the store is not the China store. The source tag tells the regrouped and plain layouts
     * apart.
     */
    @MainThread
    override fun onPreviewUpdated() {
        if (!IAPInfo.getInstance().isSubscribed() && PackageUtils.isIapEnabled() && !StoreProvider.CURRENT.isChina()) {
            val info = PayloadPreviewInfo()
            info.type = "BrowReshape"
            info.sourceType = if (isRegrouping) "photoedit_reshape_panel" else "photoedit_brow_reshape_panel"
            info.backAction = "hide"
            editActivity.handleIapPreview(info)
        }
    }

    override fun getTaskOptions(): Stylist.StylistStage = Stylist.getInstance().browReshapeFeature

    /**
     * Sets up both seek bar units, the second with false, then moves the slider to the stored
     * value of the selected tab.
     */
    override fun setupSeekBar() {
        setupSeekBarUnit(seekBarUnit, true)
        setupSeekBarUnit(noneBidirectSeekBar, false)
        updateSeekBarProgress(getProgressValue(dataEditState))
    }

    /**
     * A stored value at or below -1000 reads as 0, so the slider starts centered on unset fields.
     * When no tab matches, the null falls through to 0f.
     */
    override fun getProgressValue(state: MakeupState): Float {
        return state.eyebrowState?.let {
            when {
                isHeightSelected -> if (it.yOffset > -1000) it.yOffset.toFloat() else 0f
                isThicknessSelected -> if (it.rotation > -1000) it.rotation.toFloat() else 0f
                isArchSelected -> if (it.scale > -1000) it.scale.toFloat() else 0f
                isDistanceSelected -> if (it.xOffset > -1000) it.xOffset.toFloat() else 0f
                else -> null
            }
        }?:0f
    }

    /**
     * Builds an empty MakeupState and runs the selected tab's edit on it at progress 100. The
     * result therefore also gets the default pattern that applyProgress creates.
     */
    override fun getEditState(): MakeupState? {
        val state = MakeupState()
        applyProgress(state, 100)
        return state
    }

    /**
     * Marks the preview ready before the remove check, so that check, and any removal it starts,
     * runs after every finished preview.
     */
    override fun onPreviewFinished() {
        previewReady = true
        showRemovePanel()
    }

    override fun isPreviewEnabled(): Boolean {
        // A null edit state or null look flag counts as enabled.
        val lookEnabled: Boolean = dataEditState?.isLookEnabled?: true
        if (hasPendingRemove) {
            return lookEnabled
        }
        return lookEnabled && !beautyMode.shouldBeSavedToLook()
    }

    override fun initPanel() {
        super.initPanel()

        // Runs after super.initPanel so the regrouping style applies to the views it has set up.
        // The advanced seek bar and the manual editing button are then hidden.
        applyRegroupingStyle(isRegrouping, rootView)
        updateAdvanceSeekBarVisibility(false)

        findViewById(R.id.editingManualButton).visibility = View.GONE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Missing arguments count as not regrouping.
        isRegrouping = arguments?.getBoolean("IS_REGROUPING", false) == true
        rootView = when {
            isRegrouping -> inflater.inflate(R.layout.panel_beautifier_slider_brow_shaper_regrouping, container, false)
            else -> inflater.inflate(R.layout.panel_beautifier_slider_brow_shaper, container, false)
        }
        return rootView
    }

    /**
     * The compare button is always made visible. It is enabled when either the original or the
     * current session manager can compare.
     */
    override fun updateCompareButton() {
        compareButton?.let {
            it.visibility = View.VISIBLE
            val eyeUID = BeautifierCommitHelper.getActiveSessionId()
            val origin = BeautifierCommitHelper.getSessionManager(eyeUID)
            // Without an alternate session, origin and current are the same manager, so both
            // checks look at one session.
            val current = when {
                BeautifierCommitHelper.hasAlternateSession() -> BeautifierCommitHelper.getAlternateSessionManager(eyeUID)
                else-> BeautifierCommitHelper.getSessionManager(eyeUID)
            }
            // The elvis operator binds tighter than ||, so each null manager counts as false on
            // its own.
            it.isEnabled = origin?.canCompare() ?: false || current?.canCompare() ?: false
        }
    }

    override fun onSelectionChanged(isFromUser: Boolean) {
        super.onSelectionChanged(isFromUser)
        // Only user-driven tab changes send the sub-tab click event, tagged with the new
        // sub-type's event name.
        if (isFromUser) {
            FeaturesSubTabClicksEvent.SubTabClickBuilder(YMKFeatures.EventFeature.BrowReshape)
                .setReshapeAdjustmentName(itemSubType.eventName)
                .send()
        }
    }

    companion object {

        /**
         * Called once through the lazy subItems3, so all panels share one list.
         */
        private fun createSubItems(): List<ReshapeSubItemAdapter.SubItem2> {
            return listOf(
                ReshapeSubItemAdapter.SubItem2(R.string.beautifier_height, R.drawable.btn_gp_adjust_borw_height_n, ItemSubType.BROW_HEIGHT),
                ReshapeSubItemAdapter.SubItem2(R.string.eyebrow_thickness, R.drawable.btn_gp_adjust_borw_thickness_n, ItemSubType.BROW_THICKNESS),
                ReshapeSubItemAdapter.SubItem2(R.string.eyebrow_arch, R.drawable.btn_gp_adjust_browr_arch_n, ItemSubType.BROW_ARCH),
                ReshapeSubItemAdapter.SubItem2(R.string.beautifier_distance, R.drawable.btn_gp_adjust_brow_distance_n, ItemSubType.BROW_DISTANCE)
            )
        }
    }

    /**
     * Sends only a page-view event here. Group B gets the builder form with page, sub-feature and
     * lobby tab; other users get the plain BrowReshape event.
     */
    override fun onReset() {
        if (AbTestManager.isGroupB) {
            YMKPageViewFeatureRoomEvent.builder()
                    .setPage("reshape")
                    .setSubFeature("brow")
                    .setLobbyTab(YMKPageViewFeatureRoomEvent.LobbyTab.beautify)
                    .send()

        }
        else {
            YMKPageViewFeatureRoomEvent(YMKFeatures.EventFeature.BrowReshape).send()
        }
    }


}
