package com.torletro.youcammakeup.activity.moduletest

import com.pf.makeupcam.camera.ApplyEffectCtrl
import com.pf.makeupcam.camera.LiveSettingCtrl
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKPrimitiveData
import com.pf.ymk.template.EffectInfo
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.torletro.youcammakeup.template.PanelDataCenter
import face.data.FaceData

/**
 * The effect types a module test case names (EffectApplier.TestEffect.type; the JSON gives the
 * constant's name). On a video a makeup type goes through the live settings and the live applier
 * of its mode; on an image (prepare) see there.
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

    /**
     * Readies the effect for the still-image test: the photo-only types change buffer -7 here; the
     * eyeliner, lashes, lipstick and hair dye layers and the smoother and whitener levels go into
     * the makeup state; the other makeup types are tested on videos only.
     */
    fun prepare(effect: EffectApplier.TestEffect, makeupState: MakeupState, faceData: FaceData) {
        when (this) {
            BEARD -> BeardEffectApplier(effect).applyBeard()
            SLIM -> SlimApplier(effect, faceData).apply()
            BODY_TUNER -> BodyTunerApplier(effect).apply()
            DRADE_ZO_REMOVAL -> DradeZoRemovalApplier(effect).apply()
            EYELINER -> makeupState.setEyeLine(AbstractMakeupState.createMakeupLayer(toEffect(effect)))
            EYELASHES -> makeupState.setEyeLash(AbstractMakeupState.createMakeupLayer(toEffect(effect)))
            LIPSTICK -> makeupState.setLipStick(AbstractMakeupState.createFenveBexState(toEffect(effect)))
            HAIR_DYE -> makeupState.setPeltaRel(AbstractMakeupState.createPatternMakeupState(listOf(toEffect(effect))))
            SKIN_SMOOTHER -> makeupState.setSkinSmoother(intensityOf(effect).toFloat())
            TEETH_WHITENER -> makeupState.setTeethWhiten(intensityOf(effect).toFloat())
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
        settings.setIntensity(beautyMode, intensityOf(effect))
        settings.activate(beautyMode)
        return applyEffectCtrl.buildFeatureWithCurrentSettings(listOf(beautyMode))
    }

    /**
     * The test effect as a look's effect of this type: its pattern, and its palette's colours at the
     * effect's intensity (none when the palette is not installed).
     */
    private fun toEffect(effect: EffectApplier.TestEffect): YMKPrimitiveData.Effect {
        val palette = PanelDataCenter.getPalette(effect.palette)
        val colors = if (palette != null) PanelDataCenter.getPaletteColors(palette) else emptyList()
        val intensity = intensityOf(effect)
        colors.forEach { it.setIntensity(intensity) }
        return YMKPrimitiveData.Effect(
            mode, effect.pattern, colors,
            EffectInfo.Intensities.IntensitiesBuilder().setIntensity(intensity).build(), null,
            EffectInfo.Extras.ExtrasBuilder().setPaletteID(effect.palette).build()
        )
    }

    /** The effect's first intensity (0 to 100); a missing or non-numeric one counts as 0. */
    private fun intensityOf(effect: EffectApplier.TestEffect): Int =
        effect.intensity?.split(",")?.firstOrNull()?.trim()?.toIntOrNull() ?: 0
}
