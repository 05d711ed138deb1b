/*
 * Keeps a makeup editing state on top of AbstractMakeupState and mirrors each setter it overrides
 * into a second CombinedMakeupState held in minerixMakeupState. Each overridden setter first
 * stores the value through the base class and then passes the same argument to the delegate, so
 * the two stay in step as long as changes go through this class. The three send…Event methods
 * differ: they go to the delegate alone. The class also exposes numbered read-only views over base
 * values, a few derived checks and per-channel copies through getChannelState. The companion
 * builds states from a look payload or GUID on a worker thread, and it merges a camera state with
 * an edit state by rebuilding the delegate apart from the base fields.
 */
package com.torletro.youcammakeup.kernelctrl.dataeditcenter

import androidx.annotation.WorkerThread
import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent
import com.torletro.youcammakeup.clflurry.YMKSaveEvent
import com.torletro.youcammakeup.clflurry.YMKTryoutEvent
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit
import com.torletro.youcammakeup.template.PanelDataCenter
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKPrimitiveData

/**
 * State lives in two places: the base fields and the delegate. Code that changes base fields
 * without going through these overrides, such as AbstractMakeupState.mergeStates in merge below,
 * leaves the delegate as it was. That is why merge builds a new delegate itself instead of relying
 * on the copy.
 */
class MakeupState : AbstractMakeupState {

    /**
     * Every change to this state is delegated to this CombinedMakeupState too.
     */
    private var minerixMakeupState: CombinedMakeupState? = CombinedMakeupState()

    /**
     * Returns the delegate as nullable, but each assignment in this class stores a non-null
     * instance: the field initializer, the copy constructor and the setter below. merge reads it
     * with !! on both of its inputs.
     */
    fun getMinerixMakeupState(): CombinedMakeupState? {
        return minerixMakeupState
    }

    /**
     * Replaces the delegate wholesale and leaves the base fields untouched. After this call the
     * delegate may describe other settings than the base state until the next setter call writes
     * to both. merge uses this to install the combined delegate.
     */
    fun setMinerixMakeupState(minerixMakeupState: CombinedMakeupState) {
        this.minerixMakeupState = minerixMakeupState
    }

    /**
     * Each read calls getChannelState again, which allocates a new fallback MakeupState on every
     * access. For that reason lookIds reads it once into a local before its loop.
     */
    val currentChannelState: MakeupState
        get() = getChannelState(ChannelUnit.makeupCollectionChannelId)

    /**
     * Only the base no-arg constructor runs here. The delegate comes from the field initializer,
     * which Kotlin runs after super() returns and before this empty body.
     */
    constructor() : super() {}
    /**
     * Kotlin runs the base copy constructor first, then this class's property initializers (a new
     * CombinedMakeupState, isCustomLook false, sourceState null, isPanelEnabled true), then the
     * body. The body sets only the delegate and isCustomLook, so a copy starts with sourceState
     * null and isPanelEnabled true whatever the source held. The source's delegate must be
     * non-null, or !! throws NullPointerException. If the base constructor calls any overridden
     * setter, the delegate field is still null at that moment, and the null checks in the setters
     * skip the forward.
     */
    constructor(makeupState: MakeupState) : super(makeupState) {
        // Give the copy its own delegate state instead of sharing the source's instance.
        minerixMakeupState = CombinedMakeupState(makeupState.minerixMakeupState!!)
        // isCustomLook is declared in this class rather than in the base, so it is copied here by
        // hand. Without this line, every copy, including the one merge makes from cameraState,
        // would report false.
        isCustomLook = makeupState.isCustomLook
    }

    /**
     * Unlike the setters, the event goes only to the delegate. super.sendEvent is not called, so
     * whatever the base class does with events does not run for a MakeupState. With a null
     * delegate the call does nothing at all.
     */
    @WorkerThread
    override fun sendEvent(event: YMKApplyBaseEvent) {
        if (minerixMakeupState != null) {
            minerixMakeupState!!.sendEvent(event)
        }
    }

    /**
     * This is the pattern the setters below share: the base class stores the value first, then the
     * delegate gets the identical argument, so setGlowLevel(40) leaves 40 on both sides. If the
     * base setter throws, the delegate is never reached and the two states differ from then on.
     */
    override fun setGlowLevel(eyeSlantSetting: Int) {
        super.setGlowLevel(eyeSlantSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setGlowLevel(eyeSlantSetting)
        }
    }

    /**
     * Both arguments are nullable and are passed on unchanged. What a null event or page does is
     * left to the delegate, and the base class is not called.
     */
    @WorkerThread
    override fun sendEventToPage(event: YMKApplyBaseEvent?, page: YMKSaveEvent.Page?) {
        if (minerixMakeupState != null) {
            minerixMakeupState!!.sendEventToPage(event, page)
        }
    }

    /**
     * createFromLook calls this with the look's GUID before it applies the look. So the base state
     * and the delegate both carry the label before any look data is written.
     */
    override fun setLabel(lookGuid: String) {
        super.setLabel(lookGuid)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setLabel(lookGuid)
        }
    }

    /**
     * setIntensityValue further down takes the same Int. This override forwards only to the
     * delegate's setIntensity, and that one forwards only to setIntensityValue, so each keeps to
     * its own counterpart.
     */
    override fun setIntensity(intensity: Int) {
        super.setIntensity(intensity)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setIntensity(intensity)
        }
    }

    /**
     * The same reference is handed to both setters, and nothing here copies it. Whether the base
     * state and the delegate end up sharing one AiAgingSetting object depends on how each setter
     * stores it.
     */
    override fun setAgingSetting(aiAgingSetting: AiAgingSetting?) {
        super.setAgingSetting(aiAgingSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setAgingSetting(aiAgingSetting)
        }
    }

    /**
     * No range check happens in this class. A value such as -5 or 1000 reaches both the base
     * setter and the delegate unchanged, and any clamping is up to those setters.
     */
    override fun setLiftLevel(mouthHeightLowerSetting: Int) {
        super.setLiftLevel(mouthHeightLowerSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setLiftLevel(mouthHeightLowerSetting)
        }
    }

    override fun setClothingSetting(aiClothingSetting: AiClothingSetting?) {
        super.setClothingSetting(aiClothingSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setClothingSetting(aiClothingSetting)
        }
    }

    override fun setBrowLevel(mouthHeightSetting: Int) {
        super.setBrowLevel(mouthHeightSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setBrowLevel(mouthHeightSetting)
        }
    }

    override fun setExpansionSetting(aiExpansionSetting: AiExpansionSetting?) {
        super.setExpansionSetting(aiExpansionSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setExpansionSetting(aiExpansionSetting)
        }
    }

    override fun setEyelashLevel(mouthHeightUpperSetting: Int) {
        super.setEyelashLevel(mouthHeightUpperSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setEyelashLevel(mouthHeightUpperSetting)
        }
    }

    override fun setExpressionSetting(aiExpressionSetting: AiExpressionSetting?) {
        super.setExpressionSetting(aiExpressionSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setExpressionSetting(aiExpressionSetting)
        }
    }

    override fun setEyeWearMakeup(accessorySetting: EyeWearState?) {
        super.setEyeWearMakeup(accessorySetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setEyeWearMakeup(accessorySetting)
        }
    }

    override fun setContourLevel(mouthPeakSetting: Int) {
        super.setContourLevel(mouthPeakSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setContourLevel(mouthPeakSetting)
        }
    }

    /**
     * The Ai…Setting setters (aging, clothing, expansion, expression, hair style, photo repair,
     * retake, scene, transfer) all accept null. Passing null here asks the delegate to take null
     * as well; this class never puts a default in its place.
     */
    override fun setHairStyleSetting(aiHairStyleSetting: AiHairStyleSetting?) {
        super.setHairStyleSetting(aiHairStyleSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setHairStyleSetting(aiHairStyleSetting)
        }
    }

    override fun setStrength(eyeWidthSetting: Int) {
        super.setStrength(eyeWidthSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setStrength(eyeWidthSetting)
        }
    }

    override fun setShineLevel(mouthSizeSetting: Int) {
        super.setShineLevel(mouthSizeSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setShineLevel(mouthSizeSetting)
        }
    }

    override fun setFoundationLevel(eyeWrinkleSetting: Int) {
        super.setFoundationLevel(eyeWrinkleSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setFoundationLevel(eyeWrinkleSetting)
        }
    }

    override fun setBlushLevel(mouthWidthSetting: Int) {
        super.setBlushLevel(mouthWidthSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setBlushLevel(mouthWidthSetting)
        }
    }

    override fun setPhotoRepairSetting(aiPhotoRepairSetting: AiPhotoRepairSetting?) {
        super.setPhotoRepairSetting(aiPhotoRepairSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setPhotoRepairSetting(aiPhotoRepairSetting)
        }
    }

    /**
     * setMainLayer and setSecondaryLayer both take ColorLayer?, so the type system does not keep a
     * layer meant for one out of the other. Each forwards only to the delegate method of the same
     * name.
     */
    override fun setMainLayer(mustacheSetting: ColorLayer?) {
        super.setMainLayer(mustacheSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setMainLayer(mustacheSetting)
        }
    }

    override fun setRetakeSetting(aiRetakeSetting: AiRetakeSetting?) {
        super.setRetakeSetting(aiRetakeSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setRetakeSetting(aiRetakeSetting)
        }
    }

    override fun setPowderLevel(nasolabialFoldSetting: Int) {
        super.setPowderLevel(nasolabialFoldSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setPowderLevel(nasolabialFoldSetting)
        }
    }

    override fun setSceneSetting(aiSceneSetting: AiSceneSetting?) {
        super.setSceneSetting(aiSceneSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setSceneSetting(aiSceneSetting)
        }
    }

    /**
     * The accessory setters each take their own state type: EyeWearState, NecklaceState,
     * HairBandState, HatSetting and CropLayer. The compiler therefore rejects passing one
     * accessory's state to another accessory's setter.
     */
    override fun setNecklaceMakeup(accessorySetting: NecklaceState?) {
        super.setNecklaceMakeup(accessorySetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setNecklaceMakeup(accessorySetting)
        }
    }

    override fun setTransferSetting(aiTransferSetting: AiTransferSetting?) {
        super.setTransferSetting(aiTransferSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setTransferSetting(aiTransferSetting)
        }
    }

    override fun setSecondaryLayer(fentaRixSetting: ColorLayer?) {
        super.setSecondaryLayer(fentaRixSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setSecondaryLayer(fentaRixSetting)
        }
    }

    override fun setOffsetX(noseBridgeSetting: Int) {
        super.setOffsetX(noseBridgeSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setOffsetX(noseBridgeSetting)
        }
    }

    override fun setBlendLevel(allWrinkleSetting: Int) {
        super.setBlendLevel(allWrinkleSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setBlendLevel(allWrinkleSetting)
        }
    }

    override fun setLightness(faceCheekboneSetting: Int) {
        super.setLightness(faceCheekboneSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setLightness(faceCheekboneSetting)
        }
    }

    /**
     * This is a Float setter, and getContourFlags below returns getScale as a Float too. A value
     * such as 1.25f is not rounded on its way to either state.
     */
    override fun setScale(noseContourSetting: Float) {
        super.setScale(noseContourSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setScale(noseContourSetting)
        }
    }

    override fun setHueRange(appleCheekSetting: Int) {
        super.setHueRange(appleCheekSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setHueRange(appleCheekSetting)
        }
    }

    override fun setOverlayLayer(faceContourPatternSetting: OverlayLayer?) {
        super.setOverlayLayer(faceContourPatternSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setOverlayLayer(faceContourPatternSetting)
        }
    }

    override fun setRenderHeight(noseLengthSetting: Int) {
        super.setRenderHeight(noseLengthSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setRenderHeight(noseLengthSetting)
        }
    }

    override fun setSkinLayer(backgroundSetting: BackgroundState?) {
        super.setSkinLayer(backgroundSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setSkinLayer(backgroundSetting)
        }
    }

    override fun setMidtoneLevel(faceForeheadSetting: Int) {
        super.setMidtoneLevel(faceForeheadSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setMidtoneLevel(faceForeheadSetting)
        }
    }

    override fun setEyeState(beardSetting: DetailLayer?) {
        super.setEyeState(beardSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setEyeState(beardSetting)
        }
    }

    override fun setShadowLevel(faceJawSetting: Int) {
        super.setShadowLevel(faceJawSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setShadowLevel(faceJawSetting)
        }
    }

    override fun setRenderWidth(noseSizeSetting: Int) {
        super.setRenderWidth(noseSizeSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setRenderWidth(noseSizeSetting)
        }
    }

    /**
     * This takes Boolean?, so three distinct values reach the delegate: true, false and null. Null
     * is not turned into false here. setVisibleFlag, setDradeZoRemoval and setTaller have the same
     * nullable flag type.
     */
    override fun setFlagged(blemishRemovalSetting: Boolean?) {
        super.setFlagged(blemishRemovalSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setFlagged(blemishRemovalSetting)
        }
    }

    override fun setWarmLevel(setting: Int) {
        super.setWarmLevel(setting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setWarmLevel(setting)
        }
    }

    override fun setOffsetY(noseTipSetting: Int) {
        super.setOffsetY(noseTipSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setOffsetY(noseTipSetting)
        }
    }

    /**
     * setBaseLayer, setEyeLash and setEyeLine all take MakeupLayer?. Each one still forwards only
     * to the delegate method of the same name, so the layers stay in separate slots on both sides.
     */
    override fun setBaseLayer(blushSetting: MakeupLayer?) {
        super.setBaseLayer(blushSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setBaseLayer(blushSetting)
        }
    }

    override fun setCoolLevel(setting: Int) {
        super.setCoolLevel(setting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setCoolLevel(setting)
        }
    }

    override fun setScaleY(noseWidthSetting: Int) {
        super.setScaleY(noseWidthSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setScaleY(noseWidthSetting)
        }
    }

    /**
     * Unlike setFlagged, this takes a non-null Boolean, so a caller cannot pass null. The same
     * holds for setAppliedFreeLook and setPureLook.
     */
    override fun setEnabled(canBeMyLook: Boolean) {
        super.setEnabled(canBeMyLook)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setEnabled(canBeMyLook)
        }
    }

    override fun setGrainLevel(setting: Int) {
        super.setGrainLevel(setting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setGrainLevel(setting)
        }
    }

    override fun setScaleX(noseWingSetting: Int) {
        super.setScaleX(noseWingSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setScaleX(noseWingSetting)
        }
    }

    override fun setSaturationRange(chinLengthSetting: Int) {
        super.setSaturationRange(chinLengthSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setSaturationRange(chinLengthSetting)
        }
    }

    override fun setTintLevel(setting: Int) {
        super.setTintLevel(setting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setTintLevel(setting)
        }
    }

    override fun setMaskScale(pointyChinLeftSetting: Int) {
        super.setMaskScale(pointyChinLeftSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setMaskScale(pointyChinLeftSetting)
        }
    }

    override fun setTintIndex(chinReshaperLeftSetting: Int) {
        super.setTintIndex(chinReshaperLeftSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setTintIndex(chinReshaperLeftSetting)
        }
    }

    override fun setOpacity(faceReshaperLeftSetting: Int) {
        super.setOpacity(faceReshaperLeftSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setOpacity(faceReshaperLeftSetting)
        }
    }

    override fun setMaskRotation(pointyChinRightSetting: Int) {
        super.setMaskRotation(pointyChinRightSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setMaskRotation(pointyChinRightSetting)
        }
    }

    override fun setHueShift(chinReshaperRightSetting: Int) {
        super.setHueShift(chinReshaperRightSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setHueShift(chinReshaperRightSetting)
        }
    }

    override fun setBlendMode(faceReshaperRightSetting: Int) {
        super.setBlendMode(faceReshaperRightSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setBlendMode(faceReshaperRightSetting)
        }
    }

    override fun setMaskAlpha(pointyChinSetting: Int) {
        super.setMaskAlpha(pointyChinSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setMaskAlpha(pointyChinSetting)
        }
    }

    override fun setMaskOffset(chinReshaperSetting: Int) {
        super.setMaskOffset(chinReshaperSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setMaskOffset(chinReshaperSetting)
        }
    }

    override fun setRotation(faceReshaperSetting: Int) {
        super.setRotation(faceReshaperSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setRotation(faceReshaperSetting)
        }
    }

    override fun setContrastLevel(poreSetting: Int) {
        super.setContrastLevel(poreSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setContrastLevel(poreSetting)
        }
    }

    override fun setFilterLayer(concealerSetting: LevelState?) {
        super.setFilterLayer(concealerSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setFilterLayer(concealerSetting)
        }
    }

    override fun setFadeLevel(setting: Int) {
        super.setFadeLevel(setting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setFadeLevel(setting)
        }
    }

    override fun setVisibleFlag(redEyeRemovalSetting: Boolean?) {
        super.setVisibleFlag(redEyeRemovalSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setVisibleFlag(redEyeRemovalSetting)
        }
    }

    override fun setDarkCircleRemoval(darkCircleRemovalSetting: Int) {
        super.setDarkCircleRemoval(darkCircleRemovalSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setDarkCircleRemoval(darkCircleRemovalSetting)
        }
    }

    override fun setFaceTempleLeft(faceTempleLeftSetting: Int) {
        super.setFaceTempleLeft(faceTempleLeftSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setFaceTempleLeft(faceTempleLeftSetting)
        }
    }

    override fun setRednessRemoval(rednessRemovalSetting: Int) {
        super.setRednessRemoval(rednessRemovalSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setRednessRemoval(rednessRemovalSetting)
        }
    }

    /**
     * This is the counterpart of setIntensity above. Calling one of the two through this class
     * leaves the other's delegate method uncalled.
     */
    override fun setIntensityValue(intensity: Int) {
        super.setIntensityValue(intensity)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setIntensityValue(intensity)
        }
    }

    override fun setFaceTempleRight(faceTempleRightSetting: Int) {
        super.setFaceTempleRight(faceTempleRightSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setFaceTempleRight(faceTempleRightSetting)
        }
    }

    /**
     * The Float setters here, setSkinSmoother, setSparkleEye, setEyeBag and setTeethWhiten pass
     * fractional values such as 0.35f straight through. No conversion to Int happens in this
     * class.
     */
    override fun setShine(shineSetting: Float) {
        super.setShine(shineSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setShine(shineSetting)
        }
    }

    override fun setDradeZoRemoval(dradeZoRemovalSetting: Boolean?) {
        super.setDradeZoRemoval(dradeZoRemovalSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setDradeZoRemoval(dradeZoRemovalSetting)
        }
    }

    override fun setFaceTemple(faceTempleSetting: Int) {
        super.setFaceTemple(faceTempleSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setFaceTemple(faceTempleSetting)
        }
    }

    override fun setSkinSmoother(skinSmootherSetting: Float) {
        super.setSkinSmoother(skinSmootherSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setSkinSmoother(skinSmootherSetting)
        }
    }

    override fun setDoubleEyelid(doubleEyelidSetting: NamedColorState?) {
        super.setDoubleEyelid(doubleEyelidSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setDoubleEyelid(doubleEyelidSetting)
        }
    }

    override fun setFaceWidth(faceWidthSetting: Int) {
        super.setFaceWidth(faceWidthSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setFaceWidth(faceWidthSetting)
        }
    }

    override fun setSmile(smileSetting: FaceShapeLayer?) {
        super.setSmile(smileSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setSmile(smileSetting)
        }
    }

    /**
     * CropLayer is the type for this accessory, unlike the other accessory setters, which take
     * per-accessory state types. A null argument goes to the delegate as null.
     */
    override fun setCropAccessory(accessorySetting: CropLayer?) {
        super.setCropAccessory(accessorySetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setCropAccessory(accessorySetting)
        }
    }

    override fun setValsavelCheek(valsavelCheekSetting: Int) {
        super.setValsavelCheek(valsavelCheekSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setValsavelCheek(valsavelCheekSetting)
        }
    }

    override fun setSparkleEye(sparkleEyeSetting: Float) {
        super.setSparkleEye(sparkleEyeSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setSparkleEye(sparkleEyeSetting)
        }
    }

    override fun setEffect(effectSetting: EffectState?) {
        super.setEffect(effectSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setEffect(effectSetting)
        }
    }

    override fun setValsavelEyes(valsavelEyesSetting: Int) {
        super.setValsavelEyes(valsavelEyesSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setValsavelEyes(valsavelEyesSetting)
        }
    }

    override fun setTaller(tallerSetting: Boolean?) {
        super.setTaller(tallerSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setTaller(tallerSetting)
        }
    }

    override fun setEyeBag(eyeBagSetting: Float) {
        super.setEyeBag(eyeBagSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setEyeBag(eyeBagSetting)
        }
    }

    override fun setValsavelForehead(valsavelForeheadSetting: Int) {
        super.setValsavelForehead(valsavelForeheadSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setValsavelForehead(valsavelForeheadSetting)
        }
    }

    override fun setTeethWhiten(teethWhitenSetting: Float) {
        super.setTeethWhiten(teethWhitenSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setTeethWhiten(teethWhitenSetting)
        }
    }

    /**
     * isMakeupApplied and getEyebrowShape further down read getEyebrowState from the base class.
     * So what they report comes from the base state, never from the delegate this setter also
     * updates.
     */
    override fun setEyeBrow(eyeBrowSetting: EyebrowState?) {
        super.setEyeBrow(eyeBrowSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setEyeBrow(eyeBrowSetting)
        }
    }

    override fun setValsavelMouth(valsavelMouthSetting: Int) {
        super.setValsavelMouth(valsavelMouthSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setValsavelMouth(valsavelMouthSetting)
        }
    }

    override fun setUnevenSkintone(unevenSkintoneSetting: Int) {
        super.setUnevenSkintone(unevenSkintoneSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setUnevenSkintone(unevenSkintoneSetting)
        }
    }

    override fun setAlmeZa(almeZaSetting: SizeStrengthState?) {
        super.setAlmeZa(almeZaSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setAlmeZa(almeZaSetting)
        }
    }

    override fun setValsavelShape(valsavelShapeSetting: Int) {
        super.setValsavelShape(valsavelShapeSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setValsavelShape(valsavelShapeSetting)
        }
    }

    override fun setVShapeFaceLeft(vShapeFaceLeftSetting: Int) {
        super.setVShapeFaceLeft(vShapeFaceLeftSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setVShapeFaceLeft(vShapeFaceLeftSetting)
        }
    }

    override fun setEyeDistance(eyeDistanceSetting: Int) {
        super.setEyeDistance(eyeDistanceSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setEyeDistance(eyeDistanceSetting)
        }
    }

    override fun setForeheadLines(foreheadLinesSetting: Int) {
        super.setForeheadLines(foreheadLinesSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setForeheadLines(foreheadLinesSetting)
        }
    }

    override fun setVShapeFaceRight(vShapeFaceRightSetting: Int) {
        super.setVShapeFaceRight(vShapeFaceRightSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setVShapeFaceRight(vShapeFaceRightSetting)
        }
    }

    override fun setEyeEnlarge(eyeEnlargeSetting: Int) {
        super.setEyeEnlarge(eyeEnlargeSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setEyeEnlarge(eyeEnlargeSetting)
        }
    }

    override fun setFoundation(foundationSetting: FoundationState?) {
        super.setFoundation(foundationSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setFoundation(foundationSetting)
        }
    }

    override fun setVShapeFace(vShapeFaceSetting: Int) {
        super.setVShapeFace(vShapeFaceSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setVShapeFace(vShapeFaceSetting)
        }
    }

    override fun setEyeHeight(eyeHeightSetting: Int) {
        super.setEyeHeight(eyeHeightSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setEyeHeight(eyeHeightSetting)
        }
    }

    override fun setHairBandAccessory(accessorySetting: HairBandState?) {
        super.setHairBandAccessory(accessorySetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setHairBandAccessory(accessorySetting)
        }
    }

    override fun setWig(wigSetting: BackgroundItemState?) {
        super.setWig(wigSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setWig(wigSetting)
        }
    }

    override fun setPeltaRel(peltaRelSetting: PatternMakeupState?) {
        super.setPeltaRel(peltaRelSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setPeltaRel(peltaRelSetting)
        }
    }

    override fun setEyeLash(eyeLashSetting: MakeupLayer?) {
        super.setEyeLash(eyeLashSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setEyeLash(eyeLashSetting)
        }
    }

    override fun setEyeLeft(eyeLeftSetting: Int) {
        super.setEyeLeft(eyeLeftSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setEyeLeft(eyeLeftSetting)
        }
    }

    override fun setHatAccessory(accessorySetting: HatSetting?) {
        super.setHatAccessory(accessorySetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setHatAccessory(accessorySetting)
        }
    }

    override fun setEyeLine(eyeLineSetting: MakeupLayer?) {
        super.setEyeLine(eyeLineSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setEyeLine(eyeLineSetting)
        }
    }

    override fun setHeadSize(headSizeSetting: Int) {
        super.setHeadSize(headSizeSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setHeadSize(headSizeSetting)
        }
    }

    override fun setHeadTop(headTopSetting: Int) {
        super.setHeadTop(headTopSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setHeadTop(headTopSetting)
        }
    }

    /**
     * setOverlayLayer and setHighlight both take OverlayLayer?, but each forwards only to the
     * delegate method of the same name. A highlight therefore never lands in the overlay slot of
     * the delegate through this class.
     */
    override fun setHighlight(highlightSetting: OverlayLayer?) {
        super.setHighlight(highlightSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setHighlight(highlightSetting)
        }
    }

    override fun setAppliedFreeLook(isAppliedFreeLook: Boolean) {
        super.setAppliedFreeLook(isAppliedFreeLook)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setAppliedFreeLook(isAppliedFreeLook)
        }
    }

    /**
     * createFromLook sets this to true on each state it builds, and it does so before
     * applyPrimitiveData runs. Through this override the delegate gets the same true.
     */
    override fun setPureLook(bPureLook: Boolean) {
        super.setPureLook(bPureLook)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setPureLook(bPureLook)
        }
    }

    /**
     * Asks the base class for the state kept under channelId, passing a fresh MakeupState as the
     * fallback. The cast assumes copyStateTo returns a MakeupState for this class; any other subtype
     * would throw ClassCastException.
     */
    fun getChannelState(channelId: ChannelUnit.ChannelId): MakeupState {
        // The fresh MakeupState() gets its own new delegate from the field initializer. So even
        // when the fallback is what comes back, it carries a non-null delegate.
        return copyStateTo(channelId, MakeupState()) as MakeupState
    }

    override fun setFenveBex(fenveBexSetting: ReshapeState?) {
        super.setFenveBex(fenveBexSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setFenveBex(fenveBexSetting)
        }
    }

    override fun setLipPlumper(lipPlumperSetting: Int) {
        super.setLipPlumper(lipPlumperSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setLipPlumper(lipPlumperSetting)
        }
    }

    override fun setEyeRight(eyeRightSetting: Int) {
        super.setEyeRight(eyeRightSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setEyeRight(eyeRightSetting)
        }
    }

    override fun setLipStick(lipStickSetting: FenveBexLayer?) {
        super.setLipStick(lipStickSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setLipStick(lipStickSetting)
        }
    }

    @WorkerThread
    override fun sendTryoutEvent(event: YMKTryoutEvent) {
        if (minerixMakeupState != null) {
            minerixMakeupState!!.sendTryoutEvent(event)
        }
    }

    override fun setEyeShadow(eyeShadowSetting: ColorUnitsState?) {
        super.setEyeShadow(eyeShadowSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setEyeShadow(eyeShadowSetting)
        }
    }

    /**
     * This is the last setter in the forwarding pattern. Any new setting added to this class needs
     * the same two calls, base first and then delegate, or the delegate falls out of step for that
     * setting.
     */
    override fun setLipWrinkle(lipWrinkleSetting: Int) {
        super.setLipWrinkle(lipWrinkleSetting)
        if (minerixMakeupState != null) {
            minerixMakeupState!!.setLipWrinkle(lipWrinkleSetting)
        }
    }

    // The numbered values that DetailDialog's makeup checks read. Each group is one of
    // AbstractMakeupState's own grouped value sets, in the order and with the test that it uses:
    // face values = copyBaseValuesTo's 22 values; eye/lip flags and values = copyColorValuesTo's
    // values that it tests with isChangedValue (10) and with isValidValue (18); brow values =
    // copyFaceValuesTo's levels; contour flags and values = copyLevelValuesTo's scale and its int
    // values; makeup values = hasValidLevels' 22 values.
    fun getFaceValue1(): Int = getFirstIntensity()
    /**
     * The numbered getters read only the base state and never consult the delegate. After
     * setMinerixMakeupState swaps in a different delegate, these values stay as they were.
     */
    fun getFaceValue2(): Int = getBrightness()
    fun getFaceValue3(): Int = getContrast()
    fun getFaceValue4(): Int = getStrength()
    fun getFaceValue5(): Int = getSharpness()
    fun getFaceValue6(): Int = getSecondDensity()
    fun getFaceValue7(): Int = getGlowLevel()
    fun getFaceValue8(): Int = getSceneId()
    fun getFaceValue9(): Int = getEyeSpacing()
    fun getFaceValue10(): Int = getGapLevel()
    fun getFaceValue11(): Int = getStrokeCount()
    fun getFaceValue12(): Int = getRegionCount()
    fun getFaceValue13(): Int = getStrokeOpacity()
    fun getFaceValue14(): Int = getPatchLevel()
    fun getFaceValue15(): Int = getSceneVariant()
    fun getFaceValue16(): Int = getJawLevel()
    fun getFaceValue17(): Int = getBronzerLevel()
    fun getFaceValue18(): Int = getEyeLinerLevel()
    fun getFaceValue19(): Int = getCheekLevel()
    fun getFaceValue20(): Int = getNoseLevel()
    fun getFaceValue21(): Int = getHighlightLevel()
    fun getFaceValue22(): Int = getLipLevel()

    /**
     * These ten are grouped as flags, but each one returns the base getter's Int unchanged.
     * Nothing here converts them to Boolean; a caller decides what counts as set.
     */
    fun getEyeLipFlags1(): Int = getEyeLength()
    fun getEyeLipFlags2(): Int = getEyeWidth()
    fun getEyeLipFlags3(): Int = getNoseBridge()
    fun getEyeLipFlags4(): Int = getFadeLevelAlt()
    fun getEyeLipFlags5(): Int = getGrainLevel()
    fun getEyeLipFlags6(): Int = getWarmLevel()
    fun getEyeLipFlags7(): Int = getCoolLevelAlt()
    fun getEyeLipFlags8(): Int = getHueRange()
    fun getEyeLipFlags9(): Int = getFadeLevel()
    fun getEyeLipFlags10(): Int = getCoolLevel()

    /**
     * These eighteen values come in a fixed order, and callers address them by number. Inserting
     * or reordering a getter here shifts what every later number means to the checks that read
     * them.
     */
    fun getEyeLipValue1(): Int = getRotation()
    fun getEyeLipValue2(): Int = getOpacity()
    fun getEyeLipValue3(): Int = getBlendMode()
    fun getEyeLipValue4(): Int = getMaskAlpha()
    fun getEyeLipValue5(): Int = getMaskScale()
    fun getEyeLipValue6(): Int = getMaskRotation()
    fun getEyeLipValue7(): Int = getTintAmount()
    fun getEyeLipValue8(): Int = getMaskOffset()
    fun getEyeLipValue9(): Int = getTintIndex()
    fun getEyeLipValue10(): Int = getHueShift()
    fun getEyeLipValue11(): Int = getSaturationRange()
    fun getEyeLipValue12(): Int = getExpansionLevel()
    fun getEyeLipValue13(): Int = getTintLevel()
    fun getEyeLipValue14(): Int = getTintStrength()
    fun getEyeLipValue15(): Int = getMidtoneLevel()
    fun getEyeLipValue16(): Int = getGlossLevel()
    fun getEyeLipValue17(): Int = getMatteLevel()
    fun getEyeLipValue18(): Int = getSparkleLevel()

    /**
     * There are six brow values, each a direct read of the base getter. They have no caching or
     * defaulting, so each call reflects the base state at that moment.
     */
    fun getBrowValue1(): Int = getShineLevel()
    fun getBrowValue2(): Int = getBlushLevel()
    fun getBrowValue3(): Int = getBrowLevel()
    fun getBrowValue4(): Int = getEyelashLevel()
    fun getBrowValue5(): Int = getLiftLevel()
    fun getBrowValue6(): Int = getContourLevel()

    /**
     * This is the only Float among the numbered getters. getScale's value comes back as it is, so
     * 1.5f stays 1.5f rather than being cut to an Int like its Int neighbours.
     */
    fun getContourFlags(): Float = getScale()
    fun getContourValue1(): Int = getRenderWidth()
    fun getContourValue2(): Int = getRenderHeight()
    fun getContourValue3(): Int = getOffsetX()
    fun getContourValue4(): Int = getOffsetY()
    fun getContourValue5(): Int = getScaleX()
    fun getContourValue6(): Int = getScaleY()
    fun getContourValue7(): Int = getEyeshadowLevel()

    /**
     * Unlike the groups above, these read base properties directly instead of calling get…
     * functions. The values still come from the base state, not from the delegate.
     */
    fun getMakeupValue1(): Int = lipHeight
    fun getMakeupValue2(): Int = shadowLevel
    fun getMakeupValue3(): Int = blushSize
    fun getMakeupValue4(): Int = tintAmount
    fun getMakeupValue5(): Int = browArch
    fun getMakeupValue6(): Int = browTilt
    fun getMakeupValue7(): Int = noseTip
    fun getMakeupValue8(): Int = ringLevel
    fun getMakeupValue9(): Int = scatterLevel
    fun getMakeupValue10(): Int = auraLevel
    fun getMakeupValue11(): Int = haloLevel
    fun getMakeupValue12(): Int = veilLevel
    fun getMakeupValue13(): Int = lipCurve
    fun getMakeupValue14(): Int = eyeRotation
    fun getMakeupValue15(): Int = eyeCornerTilt
    fun getMakeupValue16(): Int = expansionLevel
    fun getMakeupValue17(): Int = levelStrength
    fun getMakeupValue18(): Int = effectLevel
    fun getMakeupValue19(): Int = toneLevel
    fun getMakeupValue20(): Int = sheenLevel
    fun getMakeupValue21(): Int = pearlLevel
    fun getMakeupValue22(): Int = glowAmount

    /** EditViewActivity.isMakeupApplied's rule: the eyebrow state is active. */
    fun isMakeupApplied(): Boolean = getEyebrowState()?.isActive() == true

    /** The effects this state applies (ShareLookHelper's flattening); empty when none is applied. */
    fun getAppliedEffects(): List<YMKPrimitiveData.Effect> =
        com.torletro.youcammakeup.template.ShareLookHelper.getEffectsFromState(this)

    /** The session state this copy was restyled from (EditViewActivity's restyle attaches it). */
    var sourceState: com.torletro.youcammakeup.kernelctrl.status.SessionState? = null

    /** The state was saved as the user's own look (FavoriteClickListener marks it after the save). */
    var isCustomLook: Boolean = false

    /** The edit panel's on/off flag kept with the session's effect state (EditViewActivity carries it into a fine-tune session). */
    var isPanelEnabled: Boolean = true

    /** A trial setting carried by the state; none is kept on a state, so trials count as not enabled. */
    class TrialSetting(val isEnabled: Boolean)

    /**
     * Because this returns null, a check written as getTrialSetting()?.isEnabled == true gives
     * false. A caller that uses !! on the result would throw instead.
     */
    fun getTrialSetting(): TrialSetting? = null

    /**
     * The GUID of the paid track the state applies (the removal room locks a track that is not
     * bought). No file gives a state a track: none. Value given nowhere in the tree.
     */
    fun getTrackGuid(): String = ""

    /**
     * The stylist task whose result the state carries, which the removal room keeps over its next
     * reset. No file hands a state its task, so none is kept on a state.
     */
    fun getStylistTask(): com.torletro.youcammakeup.kernelctrl.Stylist.BeautifierTaskFactory? = null

    /** The eyebrow shape is the eyebrow state (getLayer(EYE_BROW_SHAPE) reads it too). */
    fun getEyebrowShape(): EyebrowState? = getEyebrowState()

    /** The lip art uses a premium pattern (PeltaRelCatalog's flag, as IAPUtils.removeLockedEffects reads it). */
    @WorkerThread
    fun hasPremiumFenveBex(): Boolean = com.torletro.youcammakeup.template.ShareLookHelper.getEffectsFromState(this).any { effect ->
        effect != null && effect.beautyMode == BeautyMode.LIP_ART &&
            pattern.palette.db.PeltaRelCatalog.getPatternInfo(app.multilayer.DatabaseHelper.getDatabase(), effect.patternId)?.isPremium() == true
    }

    /** Ids of the looks applied to the SKU features of the current channel. */
    val lookIds: List<String>
        get() {
            // Read once: currentChannelState runs getChannelState on each access. Holding it in
            // bottomChannel avoids one such call per feature in the loop.
            val bottomChannel = currentChannelState
            val list: MutableList<String> = ArrayList()
            // Features that have no layer, or a layer with no look, are skipped. This means the list can be shorter than the
            // feature list and carries no position information: with three SKU features where only
            // the second has a layer, the result holds one id.
            for (feature in BeautyMode.getSkuFeatures()) {
                // getLayer may return null for a feature with nothing applied. The safe call in
                // the next check covers that case without a separate branch.
                val layer = bottomChannel.getLayer(feature)
                // Both the layer and its lookId are checked here. After the check, layer.lookId is
                // read as non-null without a further safe call.
                if (layer?.lookId != null) {
                    // Duplicates are kept. If two SKU features carry the same look id, that id
                    // appears twice in the list, once per feature and in feature order.
                    list.add(layer.lookId)
                }
            }
            // When no SKU feature has a layer with a look id, an empty list comes back. It is
            // never null.
            return list
        }

    companion object {
        @JvmStatic
        @WorkerThread
        fun createFromLook(look: YMKPrimitiveData.Payload2, globalSetting: AbstractMakeupState?): MakeupState {
            // The order matters: label and pure-look are set first, so applyPrimitiveData runs on a state
            // that is already tagged. Both values also reach the delegate through the overrides.
            val state = MakeupState()
            state.setLabel(look.getGuid())
            state.setPureLook(true)
            // globalSetting may be null. How it is used is decided by applyPrimitiveData.
            state.applyPrimitiveData(look, globalSetting)
            return state
        }

        @JvmStatic
        @WorkerThread
        fun createFromLookGuid(lookGUID: String?, globalSetting: AbstractMakeupState?): MakeupState {
            val look = PanelDataCenter.getLookAssertWorkerThread(lookGUID)
            return createFromLook(look, globalSetting)
        }

        /**
         * This builds a third state and does not return either input. cameraState is read only
         * through the copy constructor, so settings present only in the camera state carry over
         * into the result.
         */
        @JvmStatic
        fun merge(cameraState: MakeupState, editState: MakeupState): MakeupState {
            // The copy takes isCustomLook from cameraState; editState's isCustomLook is not
            // consulted. sourceState and isPanelEnabled start at their defaults, null and true.
            val combinedState = MakeupState(cameraState)
            // The base fields are merged first. The delegate does not see this merge, because
            // mergeStates works on the base state, so the delegate has to be rebuilt separately.
            AbstractMakeupState.mergeStates(combinedState, editState)

            // Both inputs must carry a delegate, or !! throws NullPointerException. Every
            // assignment in this class stores a non-null delegate, so states built through its
            // constructors and setter pass this check.
            val cameraMinerixState = cameraState.getMinerixMakeupState()!!
            val editMinerixState = editState.getMinerixMakeupState()!!
            // The argument order matches the base merge above: camera first, edit second. The
            // resulting delegate reflects both inputs instead of the camera side alone.
            val combinedMinerixState = CombinedMakeupState.combineStates(cameraMinerixState, editMinerixState)
            // This replaces the delegate that the copy constructor built from cameraState. The
            // result's delegate is then the combined one, and the camera-only copy is dropped.
            combinedState.setMinerixMakeupState(combinedMinerixState)
            return combinedState
        }
    }
}
