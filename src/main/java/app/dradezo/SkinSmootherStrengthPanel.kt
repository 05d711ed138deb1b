package app.dradezo

import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength.BeautifierSliderPanel
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKFeatures

/**
 * Slider panel for the skin smoother level.
 */
class SkinSmootherStrengthPanel : BeautifierSliderPanel() {
    override fun applyProgress(makeupState: MakeupState, progress: Int) {
        // Writes the skin smoother level, but the displayed progress is read from brightness.
        makeupState.setSkinSmoother(progress.toFloat())
    }

    override fun getBeautyMode(): BeautyMode {
        return BeautyMode.SKIN_SMOOTHER
    }

    /**
     * Returns a fresh state at level 100 each call.
     */
    override fun getEditState(): MakeupState? {
        val res = MakeupState()
        res.setSkinSmoother(100f)
        return res
    }

    override fun getTaskOptions(): Stylist.StylistFeature {
        return Stylist.getInstance().skinSmootherFeature
    }

    // Negative levels are shown as zero.
    override fun getProgressValue(makeupState: MakeupState): Float {
        return if (makeupState.getBrightness() >= 0) {
            makeupState.getBrightness().toFloat()
        } else {
            0f
        }
    }

    override fun initSubItems() {

    }

    /**
     * Reset only sends a page-view event; no level is changed.
     */
    override fun onReset() {
        YMKPageViewFeatureRoomEvent.Builder()
            .feature(YMKFeatures.EventFeature.SkinSmoothener)
            .lobbyTab(YMKPageViewFeatureRoomEvent.LobbyTab.beautify)
            .send()
    }

    /**
     * A null edit state or a preview mode that is not false both pass the first test; savable only
     * when the mode itself is not marked to be saved to the look.
     */
    override fun isPreviewEnabled(): Boolean {
        return dataEditState?.isPreviewMode != false && !beautyMode.shouldBeSavedToLook()
    }
}
