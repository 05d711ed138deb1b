/*
 * Keeps the per-feature retouch intensities for the live camera and turns them into effects on the
 * camera. The intensities live in one in-memory map keyed by strings from getModeKey. That map is
 * loaded lazily from a JSON preference on first use and written back only by saveIntensities or
 * removeLiveIntensities. Effects go through buildEffect, which pairs a mode with an IntensityState
 * payload from newPayload, and are then submitted to the camera controller one at a time by
 * applyPayload or together by applyAllEffects. The remaining methods map modes to keys, analytics
 * features and live filter features, and move between base modes and their left/right or
 * upper/lower detail modes.
 */
package com.torletro.youcammakeup.camera.panel

import com.torletro.youcammakeup.camera.LiveCamController
import com.torletro.clgpuimage.CLMakeupLiveFilter
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import app.dradezo.TeethWhitenerFeature
import com.google.common.util.concurrent.FutureCallback
import com.pf.common.utility.Log
import com.pf.common.utility.StringUtils
import com.pf.makeupcam.camera.ApplyEffectCtrl
import com.pf.makeupcam.camera.IntensityState
import com.pf.makeupcam.camera.UnsetIntensity
import com.pf.makeupcam.camera.ZeroIntensity
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKFeatures.EventFeature
import futures.FutureUtils
import java.util.LinkedList
import com.torletro.youcammakeup.utility.networkcache.JsonConverter
import com.google.gson.reflect.TypeToken

object RetouchHelper {
    @JvmStatic
    val faceModes: List<BeautyMode> by lazy { createFaceModes() }

    private fun createFaceModes(): List<BeautyMode> {
        return listOf(
            BeautyMode.SKIN_SMOOTHER,
            BeautyMode.TEETH_WHITENER,
            BeautyMode.FACE_RESHAPE,
            BeautyMode.FACE_RESHAPE_LEFT,
            BeautyMode.FACE_RESHAPE_RIGHT,
            BeautyMode.CHIN_RESHAPE,
            BeautyMode.CHIN_RESHAPE_LEFT,
            BeautyMode.CHIN_RESHAPE_RIGHT,
            BeautyMode.FACE_WIDTH,
            BeautyMode.FACE_CHEEKBONE,
            BeautyMode.CHIN_LENGTH,
            BeautyMode.HEAD_TOP,
            BeautyMode.FACE_JAW,
            BeautyMode.FACE_TEMPLE,
            BeautyMode.FACE_TEMPLE_LEFT,
            BeautyMode.FACE_TEMPLE_RIGHT,
            BeautyMode.NOSE_SIZE,
            BeautyMode.NOSE_LENGTH,
            BeautyMode.NOSE_BRIDGE,
            BeautyMode.NOSE_TIP,
            BeautyMode.NOSE_WIDTH,
            BeautyMode.NOSE_WING,
            BeautyMode.NOSE_ROOT,
            BeautyMode.LIP_SIZE,
            BeautyMode.LIP_HEIGHT,
            BeautyMode.LIP_HEIGHT_LOWER,
            BeautyMode.LIP_HEIGHT_UPPER,
            BeautyMode.LIP_WIDTH,
            BeautyMode.LIP_PEAK,
            BeautyMode.EYE_SIZE,
            BeautyMode.EYE_SIZE_LEFT,
            BeautyMode.EYE_SIZE_RIGHT,
            BeautyMode.EYE_HEIGHT,
            BeautyMode.EYE_WIDTH,
            BeautyMode.EYE_DISTANCE,
            BeautyMode.EYE_SLANT,
            BeautyMode.EYE_POSITION,
            BeautyMode.EYE_POSITION_LEFT,
            BeautyMode.EYE_POSITION_RIGHT,
            BeautyMode.EYE_INNER,
            BeautyMode.EYE_INNER_LEFT,
            BeautyMode.EYE_INNER_RIGHT,
            BeautyMode.EYE_OUTER,
            BeautyMode.EYE_OUTER_LEFT,
            BeautyMode.EYE_OUTER_RIGHT,
            BeautyMode.EYE_UNDER,
            BeautyMode.EYE_UNDER_LEFT,
            BeautyMode.EYE_UNDER_RIGHT,
            BeautyMode.EYE_TAIL,
            BeautyMode.EYE_TAIL_LEFT,
            BeautyMode.EYE_TAIL_RIGHT,
            BeautyMode.FACE_MIDDLE,
            BeautyMode.FACE_SHORTEN,
            BeautyMode.FACE_LESSEN,
            BeautyMode.FACE_LESSEN_LEFT,
            BeautyMode.FACE_LESSEN_RIGHT
        )
    }

    /**
     * Subclassing TypeToken keeps the generic HashMap<String, Int> type at runtime, so Gson can
     * rebuild the map with its key and value types.
     */
    class IntensityMapType : TypeToken<HashMap<String, Int>>()

    /**
     * Backing store for intensities: read from preferences once, on first access, and afterwards
     * changed only in memory until a save call writes it back.
     */
    private val savedIntensities: HashMap<String, Int> by lazy { loadSavedIntensities() }

    /**
     * Starts from an empty map, so a missing or empty preference yields no saved values. A stored
     * JSON object such as {"skin_smooth":40} becomes the entry skin_smooth -> 40.
     */
    private fun loadSavedIntensities(): HashMap<String, Int> {
        val emitter = HashMap<String, Int>()
        val json = PreferenceHelper.getLiveRetouchValueJson()
        if (!StringUtils.isEmpty(json)) {
            emitter.putAll(JsonConverter.fromJson(json, IntensityMapType().type) as Map<String, Int>)
        }
        return emitter
    }

    @JvmStatic
    fun saveIntensities(isNotSubscribed: Boolean) {
        val json = when (isNotSubscribed) {
            true -> JsonConverter.GSON.toJson(nonLiveIntensities)
            else -> JsonConverter.GSON.toJson(intensities)
        }
        PreferenceHelper.setLiveRetouchValueJson(json)
    }

    @JvmStatic
    fun putIntensity(key: String, intensity: Int) {
        intensities[key] = intensity
    }

    @JvmStatic
    fun clearIntensities() {
        intensities.clear()
    }

    @JvmStatic
    fun isSpecialMode(beautyMode: BeautyMode): Boolean =
        // Modes are matched by their position in BeautyMode.
        when (beautyMode.ordinal) {
            29, 30, 31, 32, 33, 34,
            38, 39, 40,
            64, 65, 66,
            88, 89, 90 -> true

            else -> false
        }

    /**
     * Drops the entry of every live mode from the in-memory map without saving;
     * removeLiveIntensities does the same and then persists the result.
     */
    fun clearLiveIntensities() {
        LiveRetouchAdapter.getLiveModes().forEach { liveMode ->
            intensities.remove(getModeKey(liveMode))
        }
    }

    @JvmStatic
    fun applyAllEffects(camController: LiveCamController) {
        if (hasAnyIntensity()) {
            clearLiveIntensities()
            val effectAppliers = LinkedList<ApplyEffectCtrl.Applier>()
            // The guard checks getLiveModes, while the reset here covers getAppliedModes; the two
            // lists come from LiveRetouchAdapter separately.
            for (mode: BeautyMode in LiveRetouchAdapter.getAppliedModes()) {
                effectAppliers.add(buildEffect(camController, mode, createDefaultPayload(mode)))
            }
            val applier = ApplyEffectCtrl.CompositeApplier(effectAppliers)
            camController.cameraController.submit(applier)
        }
    }

    @JvmStatic
    fun removeLiveIntensities() {
        LiveRetouchAdapter.getLiveModes().forEach { liveMode ->
            intensities.remove(getModeKey(liveMode))
        }
        PreferenceHelper.setLiveRetouchValueJson(JsonConverter.GSON.toJson(intensities))
    }

    @JvmStatic
    fun hasAnyIntensity(): Boolean {
        return LiveRetouchAdapter.getLiveModes().any { beautyMode ->
            getIntensity(getModeKey(beautyMode)) != 0
        }
    }

    @JvmStatic
    fun getModeKey(beautyMode: BeautyMode): String =
        when (beautyMode) {
            BeautyMode.SKIN_SMOOTHER -> "skin_smooth"
            BeautyMode.TEETH_WHITENER -> "whiten_teeth"
            BeautyMode.FACE_RESHAPE -> "face_reshaper"
            BeautyMode.FACE_RESHAPE_LEFT -> "face_reshape_left"
            BeautyMode.FACE_RESHAPE_RIGHT -> "face_reshape_right"
            BeautyMode.HEAD_SIZE -> "head_size"
            BeautyMode.CHIN_RESHAPE -> "chin_reshape"
            BeautyMode.CHIN_RESHAPE_LEFT -> "chin_reshape_left"
            BeautyMode.CHIN_RESHAPE_RIGHT -> "chin_reshape_right"
            BeautyMode.FACE_WIDTH -> "face_width"
            BeautyMode.FACE_CHEEKBONE -> "cheekbone"
            BeautyMode.CHIN_LENGTH -> "chin_length"
            BeautyMode.HEAD_TOP -> "head_top"
            BeautyMode.FACE_JAW -> "jaw"
            BeautyMode.NOSE_SIZE -> "nose_size"
            BeautyMode.NOSE_LENGTH -> "nose_length"
            BeautyMode.NOSE_BRIDGE -> "nose_bridge"
            BeautyMode.NOSE_TIP -> "nose_tip"
            BeautyMode.NOSE_WIDTH -> "nose_width"
            BeautyMode.NOSE_WING -> "nose_wing"
            BeautyMode.NOSE_ROOT -> "nose_root"
            BeautyMode.LIP_SIZE -> "lip_size"
            BeautyMode.LIP_HEIGHT -> "lip_height"
            BeautyMode.LIP_HEIGHT_LOWER -> "lip_height_lower"
            BeautyMode.LIP_HEIGHT_UPPER -> "lip_height_upper"
            BeautyMode.LIP_WIDTH -> "lip_width"
            BeautyMode.LIP_PEAK -> "lip_peak"
            BeautyMode.EYE_SIZE -> "eye_enlarge"
            BeautyMode.EYE_SIZE_LEFT -> "eye_size_left"
            BeautyMode.EYE_SIZE_RIGHT -> "eye_size_right"
            BeautyMode.EYE_HEIGHT -> "eye_height"
            BeautyMode.EYE_WIDTH -> "eye_width"
            BeautyMode.EYE_DISTANCE -> "eye_distance"
            BeautyMode.EYE_SLANT -> "eye_slant"
            BeautyMode.EYE_POSITION -> "eye_position"
            BeautyMode.EYE_POSITION_LEFT -> "eye_position_left"
            BeautyMode.EYE_POSITION_RIGHT -> "eye_position_right"
            BeautyMode.EYE_INNER -> "eye_inner"
            BeautyMode.EYE_INNER_LEFT -> "eye_inner_left"
            BeautyMode.EYE_INNER_RIGHT -> "eye_inner_right"
            BeautyMode.EYE_OUTER -> "eye_outer"
            BeautyMode.EYE_OUTER_LEFT -> "eye_outer_left"
            BeautyMode.EYE_OUTER_RIGHT -> "eye_outer_right"
            BeautyMode.EYE_UNDER -> "eye_under"
            BeautyMode.EYE_UNDER_LEFT -> "eye_under_left"
            BeautyMode.EYE_UNDER_RIGHT -> "eye_under_right"
            BeautyMode.EYE_TAIL -> "eye_tail"
            BeautyMode.EYE_TAIL_LEFT -> "eye_tail_left"
            BeautyMode.EYE_TAIL_RIGHT -> "eye_tail_right"
            BeautyMode.FACE_MIDDLE -> "face_middle"
            BeautyMode.FACE_SHORTEN -> "face_shorten"
            BeautyMode.FACE_LESSEN -> "face_lessen"
            BeautyMode.FACE_LESSEN_LEFT -> "face_lessen_left"
            BeautyMode.FACE_LESSEN_RIGHT -> "face_lessen_right"
            BeautyMode.FACE_TEMPLE -> "face_temple"
            BeautyMode.FACE_TEMPLE_LEFT -> "face_temple_left"
            BeautyMode.FACE_TEMPLE_RIGHT -> "face_temple_right"
            else -> ""
        }

    /**
     * Goes through getBaseMode, so a detail mode also works as input; for LIP_HEIGHT, "left" means
     * the upper lip. Example: EYE_SIZE_RIGHT gives base EYE_SIZE, which gives EYE_SIZE_LEFT.
     * NOSE_SIZE has no split and gives UNDEFINED.
     */
    fun getLeftMode(beautyMode: BeautyMode): BeautyMode =
        when (getBaseMode(beautyMode)) {
            BeautyMode.FACE_RESHAPE -> BeautyMode.FACE_RESHAPE_LEFT
            BeautyMode.CHIN_RESHAPE -> BeautyMode.CHIN_RESHAPE_LEFT
            BeautyMode.LIP_HEIGHT -> BeautyMode.LIP_HEIGHT_UPPER
            BeautyMode.EYE_SIZE -> BeautyMode.EYE_SIZE_LEFT
            BeautyMode.FACE_LESSEN -> BeautyMode.FACE_LESSEN_LEFT
            else -> BeautyMode.UNDEFINED
        }

    /**
     * Mirror of getLeftMode; here LIP_HEIGHT maps to the lower lip, and modes with no split give
     * UNDEFINED.
     */
    fun getRightMode(beautyMode: BeautyMode): BeautyMode =
        when (getBaseMode(beautyMode)) {
            BeautyMode.FACE_RESHAPE -> BeautyMode.FACE_RESHAPE_RIGHT
            BeautyMode.CHIN_RESHAPE -> BeautyMode.CHIN_RESHAPE_RIGHT
            BeautyMode.LIP_HEIGHT -> BeautyMode.LIP_HEIGHT_LOWER
            BeautyMode.EYE_SIZE -> BeautyMode.EYE_SIZE_RIGHT
            BeautyMode.FACE_LESSEN -> BeautyMode.FACE_LESSEN_RIGHT
            else -> BeautyMode.UNDEFINED
        }

    @JvmStatic
    fun getIntensity(key: String): Int =
        intensities[key] ?: 0

    @JvmStatic
    fun resetRetouch(camController: LiveCamController) {
        clearIntensities()
        camController.cameraController.effectSettings.setSkinSmoothValue(70)
        camController.cameraController.effectSettings.setSettingFilter(true)

        PreferenceHelper.setLiveRetouchValueJson("")
        PreferenceHelper.setCameraSettingFilter(true)
        PreferenceHelper.setCameraSkinSmoothValue(70)
        PreferenceHelper.setCameraEyeEnlargerValue(0)
        PreferenceHelper.setCameraFaceReshaperValue(0)
    }

    @JvmStatic
    fun getActiveModeNames(): ArrayList<String> {
        val activeTrials = ArrayList<String>()
        if (TeethWhitenerFeature.hasCloudQuota()) {
            val intensity = intensities[getModeKey(BeautyMode.TEETH_WHITENER)]
            // An unset value counts as active here, unlike in getIntensity, which would read it as
            // 0.
            if (intensity == null || intensity != 0) {
                activeTrials.add(getModeKey(BeautyMode.TEETH_WHITENER))
            }
        }
        return activeTrials
    }

    @JvmStatic
    fun applyPayload(cameraCtrl: LiveCamController, beautyMode: BeautyMode, payload: IntensityState) {
        val effectApplier = buildEffect(cameraCtrl, beautyMode, payload)
        FutureUtils.addCallback(
            cameraCtrl.cameraController.submit(effectApplier),
            object : FutureCallback<ApplyEffectCtrl.Applier> {
                override fun onSuccess(result: ApplyEffectCtrl.Applier) {
                }

                override fun onFailure(throwable: Throwable) {
                    Log.errorWithThrowable(
                        "RetouchHelper",
                        "applyPayload(): fail",
                        throwable
                    )
                }
            }
        )
    }

    /**
     * Builds the applier from the camera controller's applyCtrl but does not submit it; the caller
     * decides whether to submit it alone or inside a CompositeApplier.
     */
    fun buildEffect(
        cameraCtrl: LiveCamController,
        beautyMode: BeautyMode,
        payload: IntensityState
    ): ApplyEffectCtrl.Applier {
        val camCtrl = cameraCtrl.cameraController
        return camCtrl.applyCtrl
            .createEffect(beautyMode)
            .setPayload(payload)
            .build()
    }

    /**
     * Used by applyAllEffects to send intensity 0 for each applied mode; the payload type still
     * comes from newPayload.
     */
    fun createDefaultPayload(mode: BeautyMode): IntensityState {
        return newPayload(mode).also {
            it.intensity = 0
        }
    }

    /**
     * Logs the mode and the raw intensity, then sets that value unchanged on a payload from
     * newPayload.
     */
    fun createPayload(intensity: Int, currentBeautyMode: BeautyMode): IntensityState {
        Log.debug(
            "RetouchHelper",
            "createPayload(): currentBeautyMode = $currentBeautyMode, input intensity = $intensity"
        )
        return newPayload(currentBeautyMode).also {
            it.intensity = intensity
        }
    }

    /**
     * Teeth whitening gets a ZeroIntensity payload and every other mode gets an
     * UnsetIntensity.Sentinel. createPayload and createDefaultPayload then set the intensity on
     * whichever instance this returns.
     */
    fun newPayload(beautyMode: BeautyMode): IntensityState =
        when (beautyMode) {
            BeautyMode.TEETH_WHITENER -> ZeroIntensity()
            else -> UnsetIntensity.Sentinel()
        }

    @JvmStatic
    fun getEventFeature(beautyMode: BeautyMode): EventFeature =
        when (beautyMode) {
            BeautyMode.SKIN_SMOOTHER -> EventFeature.SkinSmoothener
            BeautyMode.TEETH_WHITENER -> EventFeature.TeethWhitener
            BeautyMode.FACE_RESHAPE -> EventFeature.FaceReshaper
            BeautyMode.FACE_RESHAPE_LEFT -> EventFeature.FaceReshaperLeft
            BeautyMode.FACE_RESHAPE_RIGHT -> EventFeature.FaceReshaperRight
            BeautyMode.HEAD_SIZE -> EventFeature.HeadSize
            BeautyMode.CHIN_RESHAPE -> EventFeature.ChinReshaper
            BeautyMode.CHIN_RESHAPE_LEFT -> EventFeature.ChinReshaperLeft
            BeautyMode.CHIN_RESHAPE_RIGHT -> EventFeature.ChinReshaperRight
            BeautyMode.FACE_WIDTH -> EventFeature.FaceWidth
            BeautyMode.FACE_CHEEKBONE -> EventFeature.FaceCheekbone
            BeautyMode.CHIN_LENGTH -> EventFeature.ChinLength
            BeautyMode.HEAD_TOP -> EventFeature.HeadTop
            BeautyMode.FACE_JAW -> EventFeature.FaceJaw
            BeautyMode.NOSE_SIZE -> EventFeature.NoseSize
            BeautyMode.NOSE_LENGTH -> EventFeature.NoseLength
            BeautyMode.NOSE_BRIDGE -> EventFeature.NoseBridge
            BeautyMode.NOSE_TIP -> EventFeature.NoseTip
            BeautyMode.NOSE_WIDTH -> EventFeature.NoseWidth
            BeautyMode.NOSE_WING -> EventFeature.NoseWing
            BeautyMode.LIP_SIZE -> EventFeature.LipReshape
            BeautyMode.LIP_HEIGHT -> EventFeature.LipHeight
            BeautyMode.LIP_HEIGHT_LOWER -> EventFeature.LipHeightLower
            BeautyMode.LIP_HEIGHT_UPPER -> EventFeature.LipHeightUpper
            BeautyMode.LIP_WIDTH -> EventFeature.LipWidth
            BeautyMode.LIP_PEAK -> EventFeature.LipPeak
            BeautyMode.EYE_SIZE -> EventFeature.EyeEnlarger
            BeautyMode.EYE_SIZE_LEFT -> EventFeature.EyeLeft
            BeautyMode.EYE_SIZE_RIGHT -> EventFeature.EyeRight
            BeautyMode.EYE_HEIGHT -> EventFeature.EyeHeight
            BeautyMode.EYE_WIDTH -> EventFeature.EyeWidth
            BeautyMode.EYE_DISTANCE -> EventFeature.EyeDistance
            BeautyMode.EYE_SLANT -> EventFeature.EyeAngle
            BeautyMode.EYE_POSITION -> EventFeature.EyePosition
            BeautyMode.EYE_POSITION_LEFT -> EventFeature.EyePositionLeft
            BeautyMode.EYE_POSITION_RIGHT -> EventFeature.EyePositionRight
            BeautyMode.EYE_INNER -> EventFeature.EyeInner
            BeautyMode.EYE_INNER_LEFT -> EventFeature.EyeInnerLeft
            BeautyMode.EYE_INNER_RIGHT -> EventFeature.EyeInnerRight
            BeautyMode.EYE_OUTER -> EventFeature.EyeOuter
            BeautyMode.EYE_OUTER_LEFT -> EventFeature.EyeOuterLeft
            BeautyMode.EYE_OUTER_RIGHT -> EventFeature.EyeOuterRight
            BeautyMode.EYE_UNDER -> EventFeature.EyeUnder
            BeautyMode.EYE_UNDER_LEFT -> EventFeature.EyeUnderLeft
            BeautyMode.EYE_UNDER_RIGHT -> EventFeature.EyeUnderRight
            BeautyMode.EYE_TAIL -> EventFeature.EyeTail
            BeautyMode.EYE_TAIL_LEFT -> EventFeature.EyeTailLeft
            BeautyMode.EYE_TAIL_RIGHT -> EventFeature.EyeTailRight
            BeautyMode.FACE_MIDDLE -> EventFeature.FaceMiddle
            BeautyMode.FACE_SHORTEN -> EventFeature.FaceShorten
            BeautyMode.FACE_LESSEN -> EventFeature.FaceLessen
            BeautyMode.FACE_LESSEN_LEFT -> EventFeature.FaceLessenLeft
            BeautyMode.FACE_LESSEN_RIGHT -> EventFeature.FaceLessenRight
            else -> EventFeature.FaceReshaper
        }

    /**
     * Always the same lazily loaded map object, so a change made through this property or any
     * method here is seen by every other method without a reload.
     */
    val intensities: HashMap<String, Int>
        get() {
            return savedIntensities
        }

    @JvmStatic
    val nonLiveIntensities: HashMap<String, Int>
        get() {
            val buffer = HashMap<String, Int>(intensities)
            for (liveMode in LiveRetouchAdapter.getLiveModes()) {
                buffer.remove(getModeKey(liveMode))
            }
            return buffer
        }

    /**
     * The live filter feature that draws a retouch feature: skin smoothing and teeth whitening
     * have their own, every reshape feature warps the face.
     */
    @JvmStatic
    fun toLiveFeature(feature: EventFeature): CLMakeupLiveFilter.MakeupLiveFeatures =
        when (feature) {
            EventFeature.SkinSmoothener -> CLMakeupLiveFilter.MakeupLiveFeatures.SMOOTH
            EventFeature.TeethWhitener -> CLMakeupLiveFilter.MakeupLiveFeatures.TEETH_WHITEN
            else -> CLMakeupLiveFilter.MakeupLiveFeatures.FACE_DISTORTION
        }

    /**
     * Normalises to the base mode first, so switching from one detail to another works: LEFT on
     * LIP_HEIGHT_LOWER gives LIP_HEIGHT_UPPER. Any other DetailButton value returns the base mode
     * itself, so EYE_SIZE_LEFT becomes EYE_SIZE.
     */
    fun getDetailMode(
        detail: LiveRetouchPanel.DetailButton,
        currentBeautyMode: BeautyMode
    ): BeautyMode {
        var newMode = getBaseMode(currentBeautyMode)
        when (detail) {
            LiveRetouchPanel.DetailButton.LEFT -> newMode = getLeftMode(newMode)
            LiveRetouchPanel.DetailButton.RIGHT -> newMode = getRightMode(newMode)
            else -> {}
        }
        return newMode
    }

    /**
     * Folds each split pair back to its base mode; every other mode, base modes included, comes
     * back unchanged, so calling it twice gives the same result as calling it once.
     */
    fun getBaseMode(detailBeautyMode: BeautyMode): BeautyMode {
        var newMode = detailBeautyMode
        when (detailBeautyMode) {
            BeautyMode.FACE_RESHAPE_LEFT, BeautyMode.FACE_RESHAPE_RIGHT -> newMode =
                BeautyMode.FACE_RESHAPE

            BeautyMode.CHIN_RESHAPE_LEFT, BeautyMode.CHIN_RESHAPE_RIGHT -> newMode =
                BeautyMode.CHIN_RESHAPE

            BeautyMode.LIP_HEIGHT_LOWER, BeautyMode.LIP_HEIGHT_UPPER -> newMode =
                BeautyMode.LIP_HEIGHT

            BeautyMode.EYE_SIZE_LEFT, BeautyMode.EYE_SIZE_RIGHT -> newMode = BeautyMode.EYE_SIZE
            BeautyMode.FACE_LESSEN_LEFT, BeautyMode.FACE_LESSEN_RIGHT -> newMode =
                BeautyMode.FACE_LESSEN

            else -> {}
        }
        return newMode
    }
}
