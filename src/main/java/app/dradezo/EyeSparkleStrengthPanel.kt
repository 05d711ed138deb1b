/*
 * Slider panel for eye sparkle strength that maps an integer slider position onto the sparkle
 * level of a MakeupState and reads that level back for display. getEditState supplies a fresh
 * state at level 100f. Resetting only sends a page-view event tagged with the eye sparkle feature
 * and the beautify tab.
 */
package app.dradezo

import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength.BeautifierSliderPanel
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKFeatures

class EyeSparkleStrengthPanel : BeautifierSliderPanel() {
    override fun applyProgress(makeupState: MakeupState, progress: Int) {
        // The integer slider position is stored unchanged as a float, so 35 becomes 35f.
        makeupState.setSparkleEye(progress.toFloat())
    }

    override fun getBeautyMode(): BeautyMode {
        return BeautyMode.EYE_SPARKLE
    }

    override fun getEditState(): MakeupState? {
        val res = MakeupState()
        res.setSparkleEye(100f)
        return res
    }

    override fun getTaskOptions(): Stylist.StylistFeature {
        return Stylist.getInstance().eyeSparkleFeature
    }

    // Negative levels are shown as zero.
    override fun getProgressValue(makeupState: MakeupState): Float {
        // A level of -5 reads as 0 and a level of 40 reads as 40. The getter is called once to
        // test and again to return.
        return if (makeupState.getEyeSparkle() >= 0) {
            makeupState.getEyeSparkle()
        } else {
            0f
        }
    }

    override fun initSubItems() {

    }

    override fun onReset() {
        // Builds and sends the page-view event here; nothing in this method changes makeup state.
        YMKPageViewFeatureRoomEvent.getInstance()
            .feature(YMKFeatures.EventFeature.EyeSparkle)
            .lobbyTab(YMKPageViewFeatureRoomEvent.LobbyTab.beautify)
            .send()
    }
}
