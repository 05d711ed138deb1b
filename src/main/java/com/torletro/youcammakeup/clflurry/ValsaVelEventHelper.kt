package com.torletro.youcammakeup.clflurry

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState

/**
 * Process-wide state shared by every caller; values stay until they are overwritten or reset.
 */
object ValsaVelEventHelper {
    private const val DEFAULT_MODE = "custom"
    private var isApplied = false
    private var shapeLevel = 0
    private var cheekLevel = 0
    private var eyesLevel = 0
    private var mouthLevel = 0
    private var foreheadLevel = 0
    fun setApplied(applied: Boolean) {
        isApplied = applied
    }
    /**
     * Takes a snapshot; later changes to the state are not seen by applyValsaVelParams until this
     * is called again.
     */
    fun captureLevels(makeupState: AbstractMakeupState) {
        shapeLevel = makeupState.valsavelShape
        cheekLevel = makeupState.valsavelCheek
        eyesLevel = makeupState.valsavelEyes
        mouthLevel = makeupState.valsavelMouth
        foreheadLevel = makeupState.valsavelForehead
    }
    /** Face Lift (AI) mode reported as "ai_valsavel_mode". */
    private var valsaVelMode = DEFAULT_MODE
    fun setValsaVelMode(mode: String) {
        valsaVelMode = mode
    }
    // ── Reshape tracking ────────────────────────────────────────────
    private var reshapeMode = DEFAULT_MODE
    fun getReshapeMode(): String = reshapeMode
    fun setReshapeMode(mode: String) {
        reshapeMode = mode
    }
    // ── Feature selection ──────────────────────────────────────────
    private val selectedFeatures: MutableSet<String> = LinkedHashSet()
    private val pendingFeatures: MutableSet<String> = LinkedHashSet()
    fun clearPendingFeatures() {
        pendingFeatures.clear()
    }
    fun resetApplied() {
        isApplied = false
    }
    /**
     * Selected features joined with `^`, or "valsavel" when none are selected.
     */
    fun getSelectedFeatures(): String {
        return if (selectedFeatures.isEmpty()) "valsavel" else selectedFeatures.joinToString(separator = "^")
    }
    /**
     * Adds the captured Face Lift levels and mode to the params of [event].
     */
    fun applyValsaVelParams(event: YMKApplyBaseEvent) {
        val used = ArrayList<String>()
        val intensity = ArrayList<String>()
        // Only levels above zero are listed, and names and intensities keep the same order, e.g.
        // shape=3, eyes=5 gives "shape^eyes" and "3^5".
        if (shapeLevel > 0) {
            used.add("shape")
            intensity.add(shapeLevel.toString())
        }
        if (cheekLevel > 0) {
            used.add("cheek")
            intensity.add(cheekLevel.toString())
        }
        if (eyesLevel > 0) {
            used.add("eyes")
            intensity.add(eyesLevel.toString())
        }
        if (mouthLevel > 0) {
            used.add("mouth")
            intensity.add(mouthLevel.toString())
        }
        if (foreheadLevel > 0) {
            used.add("forehead")
            intensity.add(foreheadLevel.toString())
        }
        val useStr = used.joinToString(separator = "^")
        val intensityStr = intensity.joinToString(separator = "^")
        // With no active level the "use" key is omitted, but intensity is still written, as "",
        // along with the mode.
        if (useStr.isNotEmpty()) {
            event.params["ai_valsavel_use"] = useStr
        }
        event.params["ai_valsavel_intensity"] = intensityStr
        event.params["ai_valsavel_mode"] = valsaVelMode
    }
    /**
     * Mirror of [applyValsaVelParams] for the Reshape panel: every active
     * sub-slider contributes a name and an intensity, "^"-joined.
     *
     * The levels are read from [makeupState] at call time.
     */
    fun applyReshapeParams(event: YMKApplyBaseEvent, makeupState: AbstractMakeupState) {
        val used = ArrayList<String>()
        val intensity = ArrayList<String>()
        val s = makeupState.valsavelShape
        val c = makeupState.valsavelCheek
        val e = makeupState.valsavelEyes
        val m = makeupState.valsavelMouth
        val f = makeupState.valsavelForehead
        if (s > 0) {
            used.add("shape")
            intensity.add(s.toString())
        }
        if (c > 0) {
            used.add("cheek")
            intensity.add(c.toString())
        }
        if (e > 0) {
            used.add("eyes")
            intensity.add(e.toString())
        }
        if (m > 0) {
            used.add("mouth")
            intensity.add(m.toString())
        }
        if (f > 0) {
            used.add("forehead")
            intensity.add(f.toString())
        }
        val useStr = used.joinToString(separator = "^")
        val intensityStr = intensity.joinToString(separator = "^")
        if (useStr.isNotEmpty()) {
            event.params["reshape_ai_valsavel_use"] = useStr
        }
        event.params["reshape_ai_valsavel_intensity"] = intensityStr
        event.params["reshape_ai_valsavel_mode"] = reshapeMode
    }
    /**
     * Records on [event] which features were used: valsavel, reshape, or both.
     */
    fun applyFeatureSelection(event: YMKApplyBaseEvent, makeupState: AbstractMakeupState) {
        // Reshape counts as used when any live level is above zero, so this reads the same levels
        // that the captured valsavel values came from.
        val wasReshapeUsed = makeupState.valsavelShape > 0 || makeupState.valsavelCheek > 0 || makeupState.valsavelEyes > 0 || makeupState.valsavelMouth > 0 || makeupState.valsavelForehead > 0
        // 1. Which features are performed?
        if (isApplied) applyValsaVelParams(event)
        if (wasReshapeUsed) applyReshapeParams(event, makeupState)
        // With both used, the names are joined in a fixed order: valsavel first, then reshape.
        if (isApplied && wasReshapeUsed) {
            event.params["user_select_feature"] = "ai_valsavel^reshape_ai_valsavel"
        } else if (isApplied) {
            event.params["user_select_feature"] = "ai_valsavel"
        } else if (wasReshapeUsed) {
            event.params["user_select_feature"] = "reshape_ai_valsavel"
        }
        // 2. For Used Feature list.
        val featureList = LinkedHashSet<String>()
        if (isApplied) featureList.add("ai_valsavel")
        if (wasReshapeUsed) featureList.add("reshape_ai_valsavel")
        // Used features are added only when at least one was performed.
        if (!featureList.isEmpty()) {
            event.addUsedFeatures(featureList)
        }
    }
}
