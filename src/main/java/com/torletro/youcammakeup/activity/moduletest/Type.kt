package com.torletro.youcammakeup.activity.moduletest

import com.pf.makeupcam.camera.ApplyEffectCtrl
import com.pf.makeupcam.camera.LiveSettingCtrl
import com.pf.ymk.model.BeautyMode
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import face.data.FaceData

/**
 * The effect types a module test case names (EffectApplier.TestEffect.type; the JSON gives the
 * constant's name). A makeup type goes through the live settings and the live applier of its
 * mode; the photo-only types run their own applier on the test image (buffer -7).
 */
enum class Type(private val mode: BeautyMode?) {
    LOOK(null),
    EYELINER(BeautyMode.EYE_LINES),
    EYELASHES(BeautyMode.EYE_LASHES),
    LIPSTICK(BeautyMode.LIP_STICK),
    EYEBROW(BeautyMode.EYE_BROW),
    FACE_CONTOUR(BeautyMode.FACE_CONTOUR),
    HAIR_DYE(BeautyMode.HAIR_DYE),
    SKIN_SMOOTHER(BeautyMode.SKIN_SMOOTHER),
    TEETH_WHITENER(BeautyMode.TEETH_WHITENER),
    BEARD(BeautyMode.BEARD),
    SLIM(BeautyMode.SLIM),
    BODY_TUNER(BeautyMode.BODY_TUNER),
    DRADE_ZO_REMOVAL(null);

    /** Readies the effect for the still-image test: the photo-only types change buffer -7 here. */
    fun prepare(effect: EffectApplier.TestEffect, makeupState: MakeupState, faceData: FaceData) {
        when (this) {
            BEARD -> BeardEffectApplier(effect).applyBeard()
            SLIM -> SlimApplier(effect, faceData).apply()
            BODY_TUNER -> BodyTunerApplier(effect).apply()
            DRADE_ZO_REMOVAL -> DradeZoRemovalApplier(effect).apply()
            LOOK -> throw IllegalArgumentException("A look is applied as a look")
            else -> throw UnsupportedOperationException("$name is tested on videos only")
        }
    }

    /** The live applier of a makeup type: its pattern, palette and intensity go into the live settings. */
    fun getConfiguration(effect: EffectApplier.TestEffect, applyEffectCtrl: ApplyEffectCtrl): ApplyEffectCtrl.Applier {
        val beautyMode = mode
        if (beautyMode == null || this == BEARD || this == SLIM || this == BODY_TUNER) {
            throw UnsupportedOperationException("$name is tested on images only")
        }
        val settings = LiveSettingCtrl.getCurrent()
        settings.putModeName(beautyMode, effect.pattern)
        settings.putColorName(beautyMode, effect.palette)
        effect.intensity?.split(",")?.firstOrNull()?.trim()?.toIntOrNull()?.let { settings.setIntensity(beautyMode, it) }
        settings.activate(beautyMode)
        return applyEffectCtrl.buildFeatureWithCurrentSettings(listOf(beautyMode))
    }
}
