package com.torletro.youcammakeup.clflurry

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState

/**
 * What the face reshape ("valsavel") panel's tryout event reports: how the shape was chosen
 * ("auto", "custom" or "last_custom"), whether it was applied, and the intensity of each area.
 */
object ValsavelEventTracker {

    @Volatile
    private var mode: String = "auto"

    @Volatile
    private var applied: Boolean = false

    @Volatile
    private var intensities: Map<String, Int> = emptyMap()

    @JvmStatic
    fun setMode(newMode: String) {
        mode = newMode
    }

    @JvmStatic
    fun updateMode(newMode: String) {
        mode = newMode
    }

    @JvmStatic
    fun currentMode(): String = mode

    @JvmStatic
    fun setApplied(isApplied: Boolean) {
        applied = isApplied
    }

    /** Takes the area intensities of the state, to go out with the next event. */
    @JvmStatic
    fun setMakeupState(state: MakeupState) {
        intensities = linkedMapOf(
            "shape" to state.valsavelShape,
            "cheek" to state.valsavelCheek,
            "eyes" to state.valsavelEyes,
            "mouth" to state.valsavelMouth,
            "forehead" to state.valsavelForehead
        )
    }

    @JvmStatic
    fun fillEvent(event: YMKTryoutEvent) {
        event.putParam2("mode", mode)
        event.putParam2("applied", FlurryBaseEvent.yesNo(applied))
        for ((area, intensity) in intensities) {
            event.putIntensity(intensity.toString(), area)
        }
    }
}
