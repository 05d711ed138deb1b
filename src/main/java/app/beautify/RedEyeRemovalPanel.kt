/*
 * Red-eye removal panel built on FeaturePanel, which stores its on/off state in the visible flag
 * of MakeupState. Unlike the blemish panel, it shows the manual editing button and has no
 * free-trial toast logic.
 */
package app.beautify

import android.view.View
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKFeatures

class RedEyeRemovalPanel : FeaturePanel() {
    override fun getBeautyMode() = BeautyMode.RED_EYE_REMOVAL

    override val featureOption: Stylist.StylistFeature
        get() = Stylist.getInstance().redEyeRemovalFeature

    /**
     * A state counts as present whenever getVisibleFlag is non-null, even when it is false.
     */
    override fun hasMakeupState(makeupState: MakeupState?) = makeupState?.getVisibleFlag() != null

    override val editingButtonVisibility: Int
        get() = View.VISIBLE

    override fun buildTaskInfo(): BeautifierTaskInfo {
        return BeautifierTaskInfo.builder().withViewEngineUpdate().reloadOriginal().withThumbnail().build()
    }

    override fun logPageView() {
        YMKPageViewFeatureRoomEvent.Builder()
                .feature(YMKFeatures.EventFeature.RedEyeRemoval)
                .lobbyTab(YMKPageViewFeatureRoomEvent.LobbyTab.beautify)
                .send()
    }

    override fun applyMakeupState(makeupState: MakeupState?, bApply: Boolean) {
        makeupState?.apply {
            setVisibleFlag(bApply)
        }
    }

    override fun resetPanel(makeupState: MakeupState?) {
        makeupState?.apply {
            setVisibleFlag(false)
        }
        // Clears the flag, then turns the switch off so the two agree.
        setPanelActivated(false)
    }

    // region EditingSessionPanel
    override fun applyMakeupSetting(makeupState: MakeupState?) {
        // A null flag reads as off, because only true matches.
        makeupState?.let { setPanelActivated(it.getVisibleFlag() == true) }
    }
    // endregion
}
