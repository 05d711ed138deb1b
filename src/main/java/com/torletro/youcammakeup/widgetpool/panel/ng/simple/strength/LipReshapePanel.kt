/*
 * Adjusts four lip reshape strengths (size, width, height and peak) from a slider panel, reading
 * and writing each one through its own level field on MakeupState. The sub-item selected in the
 * adapter decides which field getProgressValue reads and applyProgress writes; for height, the
 * upper, overall and lower buttons pick one of three fields. onStateUpdated turns that same
 * selection into subType, getTaskOptions maps subType to a Stylist feature, and mapSubType folds
 * the upper and lower height types back onto height. onCreateView must run before initPanel,
 * because it reads the regrouping flag and keeps the inflated view that initPanel styles.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.MainThread
import app.state.BeautifierCommitHelper
import com.torletro.youcammakeup.clflurry.FeaturesSubTabClicksEvent
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.utility.AbTestManager
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.iap.IAPStruct
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.android.PackageUtils
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.ItemSubType
import com.pf.ymk.model.YMKFeatures

/**
 * Lip reshape panel, used both standalone and in regrouping mode
 */
class LipReshapePanel : AbstractStrengthPanel() {
    /**
     * Created on first access and then reused, so getSubItemList returns the same list instance
     * every time; each entry ties a label and icon to the ItemSubType that the active checks below
     * compare against.
     */
    private val subItems by lazy {
        listOf(
            ReshapeSubItemAdapter.SubItem2(
                R.string.beautifier_size,
                R.drawable.btn_gp_adjust_size_n,
                ItemSubType.LIP_SIZE
            ),
            ReshapeSubItemAdapter.SubItem2(
                R.string.beautifier_width,
                R.drawable.btn_gp_adjust_lip_width_n,
                ItemSubType.LIP_WIDTH
            ),
            ReshapeSubItemAdapter.SubItem2(
                R.string.beautifier_height,
                R.drawable.btn_gp_adjust_lip_height_n,
                ItemSubType.LIP_HEIGHT
            ),
            ReshapeSubItemAdapter.SubItem2(
                R.string.beautifier_lip_peak,
                R.drawable.btn_gp_adjust_lip_peak_n,
                ItemSubType.LIP_PEAK
            )
        )
    }

    /**
     * Each check is false until a sub-item adapter exists, so before then every branch keyed on
     * them falls through: progress reads 0, applyProgress writes nothing, subType is left
     * unchanged and onReset sends only the group B event.
     */
    private fun isLipSizeActive() = hasSubItemAdapter() && subItemAdapter.selectedItem.subType == ItemSubType.LIP_SIZE
    private fun isLipWidthActive() = hasSubItemAdapter() && subItemAdapter.selectedItem.subType == ItemSubType.LIP_WIDTH
    private fun isLipHeightActive() = hasSubItemAdapter() && subItemAdapter.selectedItem.subType == ItemSubType.LIP_HEIGHT
    private fun isLipPeakActive() = hasSubItemAdapter() && subItemAdapter.selectedItem.subType == ItemSubType.LIP_PEAK

    override fun getBeautyMode(): BeautyMode = BeautyMode.LIP_SIZE

    /**
     * Builds a new state with the active sub-item's field set to 100, unless isUnsetProgress stops
     * the write; with no sub-item active, or height active and no button activated, nothing is
     * set.
     */
    override fun getEditState(): MakeupState? = MakeupState().also {
        applyProgress(it, 100)
    }

    /**
     * Chooses by subType rather than by the adapter selection, so the split upper and lower height
     * types get their own Stylist features; any other sub-type falls back to the size feature.
     */
    override fun getTaskOptions(): Stylist.StylistFeature = when (subType) {
        ItemSubType.LIP_SIZE -> Stylist.getInstance().mouthSizeFeature
        ItemSubType.LIP_WIDTH -> Stylist.getInstance().mouthWidthFeature
        ItemSubType.LIP_HEIGHT -> Stylist.getInstance().mouthHeightFeature
        ItemSubType.LIP_HEIGHT_UPPER -> Stylist.getInstance().mouthHeightUpperFeature
        ItemSubType.LIP_HEIGHT_LOWER -> Stylist.getInstance().mouthHeightLowerFeature
        ItemSubType.LIP_PEAK -> Stylist.getInstance().mouthPeakFeature
        else -> Stylist.getInstance().mouthSizeFeature
    }

    override fun getSubItemList(): List<ReshapeSubItemAdapter.SubItem2> = subItems

    /**
     * Values above -1000 count as set, and anything at or below it, or no matching branch, reads
     * as 0. For example, a shine level of 35 with Size active gives 35f, while a level of -1000
     * gives 0f.
     */
    override fun getProgressValue(makeupState: MakeupState): Float = when {
        isLipSizeActive() -> makeupState.getShineLevel().let { if (it > -1000) it else null }
        isLipWidthActive() -> makeupState.getBlushLevel().let { if (it > -1000) it else null }
        // Overall is tested first, then right, then left, so if more than one button is activated
        // the overall field wins.
        isLipHeightActive() -> when {
            overallButton.isActivated -> makeupState.getBrowLevel().let { if (it > -1000) it else null }
            rightButton.isActivated -> makeupState.getLiftLevel().let { if (it > -1000) it else null }
            leftButton.isActivated -> makeupState.getEyelashLevel().let { if (it > -1000) it else null }
            else -> null
        }
        isLipPeakActive() -> makeupState.getContourLevel().let { if (it > -1000) it else null }
        else -> null
    }?.toFloat() ?: 0f

    /**
     * Uses the same routing as getProgressValue, so a value written here is read back for the same
     * selection; the right button writes the lower field and the left button the upper one.
     */
    override fun applyProgress(makeupState: MakeupState, progress: Int) {
        when {
            isLipSizeActive() -> applyLipSize(makeupState, progress)
            isLipWidthActive() -> applyLipWidth(makeupState, progress)
            isLipHeightActive() -> when {
                overallButton.isActivated -> applyOverallHeight(makeupState, progress)
                rightButton.isActivated -> applyLowerHeight(makeupState, progress)
                leftButton.isActivated -> applyUpperHeight(makeupState, progress)
                else -> Unit
            }
            isLipPeakActive() -> applyLipPeak(makeupState, progress)
        }
    }

    /**
     * Each apply helper skips the write when isUnsetProgress returns true for the field's current
     * value and the new progress, and otherwise stores the progress unchanged.
     */
    private fun applyLowerHeight(makeupState: MakeupState, progress: Int) {
        if (isUnsetProgress(makeupState.getLiftLevel(), progress)) {
            return
        }
        makeupState.setLiftLevel(progress)
    }

    private fun applyOverallHeight(makeupState: MakeupState, progress: Int) {
        if (isUnsetProgress(makeupState.getBrowLevel(), progress)) {
            return
        }
        makeupState.setBrowLevel(progress)
    }

    private fun applyUpperHeight(makeupState: MakeupState, progress: Int) {
        if (isUnsetProgress(makeupState.getEyelashLevel(), progress)) {
            return
        }
        makeupState.setEyelashLevel(progress)
    }

    private fun applyLipPeak(makeupState: MakeupState, progress: Int) {
        if (isUnsetProgress(makeupState.getContourLevel(), progress)) {
            return
        }
        makeupState.setContourLevel(progress)
    }

    private fun applyLipSize(makeupState: MakeupState, progress: Int) {
        if (isUnsetProgress(makeupState.getShineLevel(), progress)) {
            return
        }
        makeupState.setShineLevel(progress)
    }

    private fun applyLipWidth(makeupState: MakeupState, progress: Int) {
        if (isUnsetProgress(makeupState.getBlushLevel(), progress)) {
            return
        }
        makeupState.setBlushLevel(progress)
    }

    @MainThread
    override fun onPreviewUpdated() {
        // The paid preview is sent only when nothing has been purchased, PackageUtils.isYmk() is
        // true and the current store is not the China store; the source type separates the
        // regrouped panel from the standalone one.
        if (!IAPInfo.getInstance().hasPurchased() &&
            PackageUtils.isYmk() &&
            !StoreProvider.CURRENT.isChina
        ) {
            val payloadInfo = IAPStruct.PayloadPreviewInfo()
            payloadInfo.type = "FaceReshape_Lip"
            payloadInfo.sourceType = if (isRegrouping) {
                "photoedit_reshape_panel"
            } else {
                "photoedit_lip_reshape_panel"
            }
            payloadInfo.backAction = "hide"
            // The non-null assertion means this call needs the panel to be attached to its edit
            // activity.
            editActivity!!.handleIapPreview(payloadInfo)
        }
    }

    private var panelView: View? = null

    /**
     * Set in onCreateView; it picks the layout, the regrouping style and the preview source type.
     */
    private var isRegrouping = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A missing arguments bundle and a missing key both give false.
        isRegrouping = arguments?.getBoolean("IS_REGROUPING", false) ?: false

        // attachToRoot is false, so the caller attaches the returned view; the container is used
        // only for layout parameters.
        panelView = inflater.inflate(
            when (isRegrouping) {
                true -> R.layout.panel_beautifier_slider_lip_reshape_regrouping
                false -> R.layout.panel_beautifier_slider_lip_reshape
            }, /*root*/container, /*attachToRoot*/false
        )

        return panelView
    }

    override fun initPanel() {
        super.initPanel()

        // Relies on panelView kept by onCreateView; a null view skips the styling.
        applyRegroupingStyle(isRegrouping, panelView)

        // Left is labelled upper and right lower, matching the left-to-upper and right-to-lower
        // routing in applyProgress and onStateUpdated.
        setButtonTexts(/*left*/R.string.upper, /*middle*/R.string.overall, /*right*/R.string.lower)

        when {
            // When hasActivityData() is true, the switch is reset to its default instead of just
            // following the height selection.
            hasActivityData() -> applyDefaultSelection(/*anim*/false)

            // The upper/overall/lower switch is only visible when Height is active
            else -> updateAdvanceSeekBarVisibility(isLipHeightActive(), /*forceReset*/false)
        }
    }

    /** While the editor's guide is up, the room starts from its default: the height switch on its overall button. */
    private fun applyDefaultSelection(@Suppress("UNUSED_PARAMETER") anim: Boolean) =
        updateAdvanceSeekBarVisibility(isLipHeightActive(), /*forceReset*/true)

    /**
     * Refreshes the switch first, lets the base class handle the change, then reports the click.
     */
    override fun onSelectionChanged(isFromUser: Boolean) {
        if (hasActivityData()) {
            applyDefaultSelection(/*anim*/false)
        } else {
            // The switch's visibility is updated before super runs; a user-driven change starts
            // again from the overall button.
            updateAdvanceSeekBarVisibility(isLipHeightActive(), isFromUser)
        }

        super.onSelectionChanged(isFromUser)

        // Changes made by code send no click event.
        if (isFromUser) {
            val backendClick = FeaturesSubTabClicksEvent.SubTabClickBuilder(YMKFeatures.EventFeature.ReshapeLip)
            backendClick.setReshapeAdjustmentName(itemSubType.getEventName()).send()
        }
    }

    /**
     * Upper moves the switch to the left button and lower to the right; every other sub-type,
     * including size, width and peak, moves it to overall.
     */
    override fun onSubTypeChanged(subType: ItemSubType) {
        when (subType) {
            ItemSubType.LIP_HEIGHT_UPPER -> selectLeftButton()
            ItemSubType.LIP_HEIGHT_LOWER -> selectRightButton()
            else -> selectOverallButton()
        }
    }

    /**
     * The reverse of onSubTypeChanged: the adapter selection and the height buttons decide
     * subType. With nothing matched, subType keeps its value, but notifyStateChanged still runs.
     */
    override fun onStateUpdated() {
        when {
            isLipSizeActive() -> subType = ItemSubType.LIP_SIZE
            isLipWidthActive() -> subType = ItemSubType.LIP_WIDTH
            isLipHeightActive() -> when {
                overallButton.isActivated -> subType = ItemSubType.LIP_HEIGHT
                rightButton.isActivated -> subType = ItemSubType.LIP_HEIGHT_LOWER
                leftButton.isActivated -> subType = ItemSubType.LIP_HEIGHT_UPPER
                else -> Unit
            }
            isLipPeakActive() -> subType = ItemSubType.LIP_PEAK
        }

        notifyStateChanged()
    }

    /**
     * Upper and lower height share the single height entry in the list, so both map to LIP_HEIGHT;
     * other types pass through unchanged.
     */
    override fun mapSubType(subType: ItemSubType): ItemSubType =
        when (subType) {
            ItemSubType.LIP_HEIGHT_UPPER,
            ItemSubType.LIP_HEIGHT_LOWER,
            -> ItemSubType.LIP_HEIGHT
            else -> subType
        }

    /**
     * The button is shown whenever it exists. It is enabled when the session for the active id can
     * compare, or the alternate session for that id can compare if one exists; with no alternate
     * session, both checks use the same manager.
     */
    override fun updateCompareButton() {
        compareButton?.run {
            visibility = View.VISIBLE

            val sid = BeautifierCommitHelper.getActiveSessionId()
            val current = BeautifierCommitHelper.getSessionManager(sid)
            val lip = when {
                BeautifierCommitHelper.hasAlternateSession() ->
                    BeautifierCommitHelper.getAlternateSessionManager(sid)
                else -> BeautifierCommitHelper.getSessionManager(sid)
            }

            isEnabled = current?.canCompare() == true || lip?.canCompare() == true
        }
    }

    /**
     * In group B, one page-view event for the lip room is sent whichever sub-item is active;
     * otherwise the event names the active sub-item, and nothing is sent without an adapter.
     */
    override fun onReset() {
        when {
            AbTestManager.isGroupB -> YMKPageViewFeatureRoomEvent.Builder()
                .setPage("reshape")
                .setFeature("lip")
                .setLobbyTab(YMKPageViewFeatureRoomEvent.LobbyTab.beautify)
                .send()
            isLipSizeActive() -> YMKPageViewFeatureRoomEvent.newEvent().setEventFeature(YMKFeatures.EventFeature.LipReshape).send()
            isLipWidthActive() -> YMKPageViewFeatureRoomEvent.newEvent().setEventFeature(YMKFeatures.EventFeature.LipWidth).send()
            isLipHeightActive() -> YMKPageViewFeatureRoomEvent.newEvent().setEventFeature(YMKFeatures.EventFeature.LipHeight).send()
            isLipPeakActive() -> YMKPageViewFeatureRoomEvent.newEvent().setEventFeature(YMKFeatures.EventFeature.LipPeak).send()
        }
    }
}
