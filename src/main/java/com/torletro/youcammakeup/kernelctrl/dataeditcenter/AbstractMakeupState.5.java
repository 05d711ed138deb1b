package com.torletro.youcammakeup.kernelctrl.dataeditcenter;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.clflurry.ValsaVelEventHelper;
import com.torletro.youcammakeup.clflurry.ReshapeMinerixHelper;
import com.torletro.youcammakeup.clflurry.SaveFeatureEvent;
import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent;
import com.torletro.youcammakeup.clflurry.YMKSaveEvent;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManager;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.utility.LookApplyHelper;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Holds one editing state: per-feature layers, reshape and retouch levels, and AI settings. It
 * also turns that state into analytics events through fillEvent and buildSaveFeature.
 */
public abstract class AbstractMakeupState {
    public static final Iterable<BeautyMode> makeupModes;
    public static final List<BeautyMode> faceShapeModes;
    public static final Iterable<BeautyMode> filterModes;
    public Boolean overrideFlag;
    public PatternMakeupState peltaRel;
    public ColorLayer fentaRixLayer;
    public ColorLayer secondaryFentaRixLayer;
    public boolean lookEnabled;
    public boolean lookApplied;
    public boolean hasOverride;
    public String label = "";
    public int initialStrength;
    /**
     * Chained assignment: both defaultStrength and initialStrength start at the look intensity
     * returned for the default LookInfo. Only defaultStrength is logged as the Looks value in
     * fillEvent; setInitialStrength changes initialStrength alone.
     */
    public int defaultStrength = initialStrength = LookApplyHelper.getIntensityForLook(LookApplyHelper.LookInfo.defaultInstance());
    public EyebrowState colorState;
    public ColorUnitsState colorUnitsState;
    public SizeStrengthState sizeStrengthState;
    public MakeupLayer baseState;
    public MakeupLayer secondaryState;
    public MakeupLayer blushState;
    public FenveBexLayer blendState;
    public ReshapeState overlayState;
    public PatternLayer patternState;
    public int secondDensity;
    public float contrast2;
    public float radius;
    public float brightness2;
    public float eyeSparkleLevel;
    public int lipHeight;
    public int lipWidth;
    public int sharpenLevel;
    public int blushAlt;
    public int shineLevel;
    public int blushSize;
    public int lipWrinkleLevel;
    public int lipLevel;
    public int faceWidth;
    public int hueShift;
    public int cheekboneLevel;
    public int hueRange;
    public int chinWidth;
    public int lightness;
    public int shadowLevel;
    public int midtoneLevel;
    public int glossLevel;
    public int eyeInnerLevel;
    public int eyeShadowAlt;
    public int chinLift;
    public int jawLevel;
    public int eyePositionLevel;
    public int eyeLength;
    public int eyeWidth;
    public int chinLevel;
    public int bronzerLevel;
    public int eyeOuterLevel;
    public int eyeTailLevel;
    public int hairLevel;
    public int cheekLift;
    public int noseWidth;
    public int noseHeight;
    public int eyePositionLeft;
    public float teethWhitenerLevel;
    public int eyeAngle;
    public int eyeTailLeft;
    public int unevenSkintoneLevel;
    public int contrastLevel;
    public Boolean highlightFlag;
    public Boolean eyeFlag;
    public BackgroundSetting backgroundState;
    public int eyeInnerLeft;
    public int eyeOuterLeft;
    public int noseBridge;
    public int foundationLevel;
    public int noseTip;
    public int powderLevel;
    public int chinRight;
    public int chinLeft;
    public int eyePositionRight;
    public int eyeInnerRight;
    public int tonerLevel;
    public int powderAlt;
    public int displayMode;
    public int mistLevel;
    public NamedColorState gradientState;
    public FaceShapeLayer faceShapeLayer;
    public Boolean valsaVelFlag;
    public EyeWearState eyeWearMakeup;
    public HairBandState hairBandState;
    public NecklaceState glowState;
    public CropLayer earringsState;
    public HatSetting hatSetting;
    public String styleId;
    public PatternMakeupState foundationState;
    public FenveBexLayer peltaRelState;
    public MakeupLayer faceMask;
    public MakeupLayer quaternaryState;
    public LevelState concealerLevel;
    public EffectState concealerState;
    public BeardSetting beardState;
    public AiHairStyleSetting aiHairStyle;
    public AiPhotoRepairSetting aiPhotoRepair;
    public AiClothingSetting aiClothing;
    public AiTransferSetting aiTransfer;
    public AiExpressionSetting aiExpression;
    public AiExpansionSetting aiExpansion;
    public AiSceneSetting aiScene;
    public AiAgingSetting aiRetake;

    /**
     * A makeup layer identified only by its GUID, using the default SKU. It counts as valid when
     * the GUID is non-empty and as available when a panel entry exists for the channel.
     */
    public static class NamedColorState extends MakeupLayer {
        public NamedColorState(String nameGuid, float intensity, YMKPrimitiveData.MakeupColor color) {
            // Intensity comes before color in the super call, which is the reverse of this
            // constructor's parameter order.
            super(SkuManager.DEFAULT, nameGuid, color, intensity);
        }

        public NamedColorState(NamedColorState other) {
            super(other);
        }

        @Override
        public boolean isAvailableFor(NetworkTaskManager.ChannelId channelId) {
            return isValid() && PanelDataCenter.hasValidEntry(getGuid(), channelId);
        }

        @Override
        public boolean isValid() {
            return !TextUtils.isEmpty(getGuid());
        }
    }

    /**
     * A layer that carries only a level, with no GUID, color 0 and intensity 0. A level of 0 or
     * below means the feature is off for both the validity and the availability checks.
     */
    public static final class LevelState extends MakeupLayer {
        public final int level;

        public LevelState(int level) {
            super(SkuManager.DEFAULT, null, new YMKPrimitiveData.MakeupColor(0), 0.0F);
            this.level = level;
        }

        public LevelState(LevelState other) {
            super(other);
            level = other.level;
        }

        @Override
        public boolean isAvailableFor(NetworkTaskManager.ChannelId channelId) {
            return level > 0;
        }

        @Override
        public boolean isValid() {
            return level > 0;
        }

        public int getLevel() {
            return level;
        }
    }

    /**
     * Must run off the main thread. It resets the shared reshape and face-lift helpers, so two
     * calls must not overlap.
     */
    @WorkerThread
    public final YMKApplyBaseEvent fillEvent(YMKApplyBaseEvent event) {
        // Both helper singletons are cleared first so results from an earlier event do not leak
        // into this one. The reshape use read back at the end therefore comes only from this call.
        final ReshapeMinerixHelper minerixHelper = ReshapeMinerixHelper.INSTANCE;
        minerixHelper.reset();
        ValsaVelEventHelper.INSTANCE.clearPendingFeatures();
        YMKApplyBaseEvent.logFeatureOnce(YMKFeatures.EventFeature.Foundation, patternState, event);
        YMKApplyBaseEvent.logFeatureOnce(YMKFeatures.EventFeature.Blush, blushState, event);
        YMKApplyBaseEvent.logFeatureOnce(YMKFeatures.EventFeature.Eyelashes, secondaryState, event);
        YMKApplyBaseEvent.logFeatureOnce(YMKFeatures.EventFeature.EyeLiner, baseState, event);
        YMKApplyBaseEvent.logReshapeFeature(YMKFeatures.EventFeature.Eyebrows, colorState, event);
        YMKApplyBaseEvent.logFeatureOnce(YMKFeatures.EventFeature.EyeColor, sizeStrengthState, event);
        YMKApplyBaseEvent.logFeatureOnce(YMKFeatures.EventFeature.Wig, backgroundState, event);
        YMKApplyBaseEvent.logFeatureOnce(YMKFeatures.EventFeature.PeltaRel, peltaRel, event);
        YMKApplyBaseEvent.logFeatureOnce(YMKFeatures.EventFeature.EyeShadow, colorUnitsState, event);
        YMKApplyBaseEvent.logFeatureOnce(YMKFeatures.EventFeature.LipColor, blendState, event);
        YMKApplyBaseEvent.logFeatureOnce(YMKFeatures.EventFeature.FenveBex, overlayState, event);
        YMKApplyBaseEvent.logFeatureOnce(YMKFeatures.EventFeature.DoubleEyelid, gradientState, event);

        // These accessory states may be null when unused. Each one writes its own entries into the
        // event.
        if (eyeWearMakeup != null) {
            eyeWearMakeup.applyTo(event);
        }
        if (hairBandState != null) {
            hairBandState.applyTo(event);
        }
        if (glowState != null) {
            glowState.applyTo(event);
        }
        if (earringsState != null) {
            earringsState.applyTo(event);
        }
        if (hatSetting != null) {
            hatSetting.applyTo(event);
        }
        // The highlight and overlay layers are reported together under one HighlightContour
        // feature rather than as two separate entries.
        YMKApplyBaseEvent.logFeatureStates(YMKFeatures.EventFeature.HighlightContour, Arrays.asList(new MakeupLayer[]{getHighlightLayer(), getOverlayLayer()}), event);
        YMKApplyBaseEvent.logFeatureOnce(YMKFeatures.EventFeature.FentaRix, fentaRixLayer, event);
        YMKApplyBaseEvent.logFeatureOnce(YMKFeatures.EventFeature.Effect, concealerState, event);
        YMKApplyBaseEvent.logFeatureOnce(YMKFeatures.EventFeature.Background, getSkinLayer(), event);

        // Float values are truncated by the int cast, so 37.9 is logged as 37 and any value below
        // 1 is logged as 0.
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.SkinSmoothener, (int) getBrightness(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.FaceReshaper, getRotation(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.FaceReshaperLeft, getOpacity(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.FaceReshaperRight, getBlendMode(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.HeadSize, getHeadSize(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.ChinReshaper, getMaskOffset(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.ChinReshaperLeft, getTintIndex(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.ChinReshaperRight, getChinRightLevel(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.FaceWidth, getTintStrength(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.FaceShorten, getFadeLevelAlt(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.FaceLessen, getGrainLevel(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.FaceLessenLeft, getWarmLevel(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.FaceLessenRight, getCoolLevelAlt(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.FaceMiddle, getTintLevel(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.AiLighting, getSelectedFaceCount(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.AppleCheek, getHueRange(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.ChinLength, getSaturationRange(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.HeadTop, getHeadTop(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.FaceCheekbone, getFadeLevel(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.FaceJaw, getCoolLevel(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.FaceForehead, getMidtoneLevel(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.FaceTemple, getGlossLevel(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.FaceTempleLeft, getMatteLevel(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.FaceTempleRight, getSparkleLevel(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.VShapeFace, getVShapeFace(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.VShapeFaceLeft, getVShapeFaceLeft(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.VShapeFaceRight, getVShapeFaceRight(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.PointyChin, getMaskAlpha(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.PointyChinLeft, getMaskScale(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.PointyChinRight, getMaskRotation(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.NoseEnhance, (int) getScale(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.NoseSize, getRenderWidth(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.NoseLength, getRenderHeight(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.NoseBridge, getOffsetX(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.NoseTip, getOffsetY(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.NoseWing, getScaleX(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.NoseWidth, getScaleY(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.NoseRoot, getEyeshadowLevel(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.ShineRemoval, (int) getSaturation(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.EyeBagRemoval, (int) getEyeBagRemoval(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.EyeEnlarger, getEyeEnlarger(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.EyeLeft, getEyeLeft(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.EyeRight, getEyeRight(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.EyeWidth, getStrength(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.EyeHeight, getEyeHeight(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.EyeDistance, getEyeDistance(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.EyeAngle, getEyeAngle(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.EyePosition, getEyePosition(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.EyePositionLeft, getEyePositionLeft(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.EyePositionRight, getEyePositionRight(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.EyeInner, getEyeInner(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.EyeInnerLeft, getEyeInnerLeft(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.EyeInnerRight, getEyeInnerRight(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.EyeOuter, getEyeOuter(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.EyeOuterLeft, getEyeOuterLeft(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.EyeOuterRight, getEyeOuterRight(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.EyeUnder, getEyeUnder(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.EyeUnderLeft, getEyeUnderLeft(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.EyeUnderRight, getEyeUnderRight(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.EyeTail, getEyeTail(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.EyeTailLeft, getEyeTailLeft(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.EyeTailRight, getEyeTailRight(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.TeethWhitener, (int) getTeethWhitener(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.DarkCircle, getVibrance(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.RednessRemoval, getBrightnessOffset(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.UnevenSkintone, getUnevenSkintone(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.PoreRemoval, getContrastLevel(), event);

        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.LipReshape, getLipReshape(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.LipWidth, getBlushLevel(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.LipHeight, getBrowLevel(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.LipHeightUpper, getEyelashLevel(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.LipHeightLower, getLipHeightLower(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.LipPeak, getLipPeak(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.EyeSparkle, (int) getEyeSparkle(), event);
        // The Looks entry always uses defaultStrength, even if initialStrength has been changed.
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.Looks, defaultStrength, event);
        // concealerLevel may be null, and in that case no Concealer entry is logged at all.
        if (concealerLevel != null) {
            YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.Concealer, concealerLevel.getLevel(), event);
        }
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.LipPlumper, getLipPlumper(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.LipWrinkle, getLipWrinkle(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.ForeheadLines, getForeheadLines(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.EyeWrinkles, getFoundationLevel(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.NasolabialFolds, getPowderLevel(), event);

        YMKApplyBaseEvent.logBooleanFeature(YMKFeatures.EventFeature.RedEyeRemoval, getVisibleFlag(), event);
        YMKApplyBaseEvent.logBooleanFeature(YMKFeatures.EventFeature.BlemishRemoval, getFlagged(), event);

        // Only save events receive the face-lift selection and the reshape-use value, and both are
        // applied after every feature above has been logged.
        if (event instanceof YMKSaveEvent) {
            ValsaVelEventHelper.INSTANCE.applyFeatureSelection((YMKSaveEvent) event, this);
            event.setReshapeUse(minerixHelper.getReshapeUse());
        }
        return event;
    }

    public int getTonerLevel() {
        return tonerLevel;
    }

    public float getEyeSparkle() {
        return eyeSparkleLevel;
    }

    public void setEyeAngle(int eyeAngle) {
        this.eyeAngle = eyeAngle;
    }

    public void setEyeInnerLevel(int eyeInnerLevel) {
        this.eyeInnerLevel = eyeInnerLevel;
    }

    public void setEyeTailLeft(int eyeTailLeft) {
        this.eyeTailLeft = eyeTailLeft;
    }

    /**
     * Must run off the main thread. It reads ReshapeMinerixHelper as fillEvent left it, so it is
     * meant to run after fillEvent on the same helper state.
     */
    @WorkerThread
    public final SaveFeatureEvent buildSaveFeature(YMKApplyBaseEvent applyEvent, YMKSaveEvent.Page mode) {
        YMKSaveEvent.applyBodyTuner(applyEvent);
        YMKApplyBaseEvent.logSlim(applyEvent);
        YMKApplyBaseEvent.logObjectRemoval(applyEvent);
        YMKApplyBaseEvent.logDradeZo(applyEvent);
        YMKApplyBaseEvent.logTaller(applyEvent);
        YMKApplyBaseEvent.logExpansion(applyEvent);
        YMKApplyBaseEvent.logAiEnhance(applyEvent);
        YMKApplyBaseEvent.logAiLighting(applyEvent);
        YMKApplyBaseEvent.logAiTransfer(applyEvent);
        YMKApplyBaseEvent.logFaceSwap(applyEvent);
        YMKApplyBaseEvent.logAiRetake(applyEvent);
        YMKApplyBaseEvent.logAiReplace(applyEvent);
        YMKApplyBaseEvent.logAiExpression(applyEvent, aiExpression);
        YMKApplyBaseEvent.logBeard(applyEvent, beardState);
        YMKApplyBaseEvent.logAiHairStyle(applyEvent, aiHairStyle);
        YMKApplyBaseEvent.logPhotoRepair(applyEvent, aiPhotoRepair);
        YMKApplyBaseEvent.logAiClothing(applyEvent, aiClothing);
        YMKApplyBaseEvent.logAiTransferSetting(applyEvent, aiTransfer);
        YMKApplyBaseEvent.logAiScene(applyEvent, aiScene);
        YMKApplyBaseEvent.logAiAging(applyEvent, aiRetake);
        YMKApplyBaseEvent.logSmile(applyEvent, faceShapeLayer);
        ReshapeMinerixHelper reshapeMinerixHelper = ReshapeMinerixHelper.INSTANCE;
        applyEvent.setReshapeUse(reshapeMinerixHelper.getReshapeUse());
        applyEvent.setReshapeFeatures(reshapeMinerixHelper.getReshapeFeatures());
        Set<String> featureSet = applyEvent.getUsedFeatures();
        int selectedFaceCount = StatusManager.getInstance().getSelectedFaceCount();
        // The edit counts as multi-face if either the event reports it or the status manager's
        // face edit mode is anything other than 0.
        boolean isMultiFace = applyEvent.isMultipleFaceEdit() || StatusManager.getInstance().getFaceEditMode() != 0;
        // label defaults to an empty string, so it is never null here unless it is assigned null.
        return new SaveFeatureEvent(featureSet, label, mode, selectedFaceCount, isMultiFace);
    }

    @Nullable
    public EffectState getConcealerState() {
        return concealerState;
    }

    public int getPowderAlt() {
        return powderAlt;
    }

    public float getTeethWhitener() {
        return teethWhitenerLevel;
    }

    public void setInitialStrength(int initialStrength) {
        this.initialStrength = initialStrength;
    }

    public void setEyeShadowAlt(int eyeShadowAlt) {
        this.eyeShadowAlt = eyeShadowAlt;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    // Copies the face reshape values of another state into this one.
    public void copyFrom(AbstractMakeupState state) {
        setBrightnessRotation(state.getRotation());
        setOpacity(state.getOpacity());
        setBlendMode(state.getBlendMode());
        setHeadSize(state.getHeadSize());
        setMaskOffset(state.getMaskOffset());
        setTintIndex(state.getTintIndex());
        setHueShift(state.getChinRightLevel());
        setTintLevel(state.getTintLevel());
        setFadeLevel(state.getFadeLevelAlt());
        setGrainLevel(state.getGrainLevel());
        setWarmLevel(state.getWarmLevel());
        setCoolLevel(state.getCoolLevelAlt());
        setTintStrength(state.getTintStrength());
        setHueRange(state.getHueRange());
        setSaturationRange(state.getSaturationRange());
        setHeadTop(state.getHeadTop());
        setLightness(state.getFadeLevel());
        setShadowLevel(state.getCoolLevel());
        setMidtoneLevel(state.getMidtoneLevel());
        setGlossLevel(state.getGlossLevel());
        setEyeInnerLevel(state.getMatteLevel());
        setEyeShadowAlt(state.getSparkleLevel());
    }

    public float getEyeBagRemoval() {
        return contrast2;
    }

    public int getMistLevel() {
        return mistLevel;
    }

    public int getUnevenSkintone() {
        return unevenSkintoneLevel;
    }

    public void setValsaVelFlag(Boolean valsaVelFlag) {
        this.valsaVelFlag = valsaVelFlag;
    }

    public void setGlossLevel(int glossLevel) {
        this.glossLevel = glossLevel;
    }

    public void setBrightness2(float brightness2) {
        this.brightness2 = brightness2;
    }

    // Takes over only the values of the other state that are set (above -1, or -1000 for the wrinkle-like values).
    public final void mergeFrom(@NonNull AbstractMakeupState state, boolean adjustImage, boolean makeupImage) {

        // Brightness goes to brightness2 and saturation goes to radius. Later code reads the
        // setter targets, not the getter names, so keep these pairs together.
        if (adjustImage && state.getBrightness() > -1) setBrightness2(state.getBrightness());
        if (state.getFlagged() != null) setFlagged(state.getFlagged());
        if (state.getSaturation() > -1) setRadius(state.getSaturation());

        if (state.getEyeSparkle() > -1) setEyeSparkle(state.getEyeSparkle());
        if (state.getEyeBagRemoval() > -1) setEyeBagRemoval(state.getEyeBagRemoval());
        // Wrapped in a new NamedColorState so the two states hold separate layer objects. The face
        // shape layer at the next step is assigned as is, so both states keep the same object.
        if (makeupImage && state.getEffectLayer() != null) setEffectLayer(new NamedColorState(state.getEffectLayer()));
        if (state.getVisibleFlag() != null) setVisibleFlag(state.getVisibleFlag());
        if (state.getTeethWhitener() > -1) setTeethWhitener(state.getTeethWhitener());

        if (state.getFaceShapeLayer() != null) setFaceShapeLayer(state.getFaceShapeLayer());
        if (state.getVibrance() > -1) setEyeAngle(state.getVibrance());
        if (state.getBrightnessOffset() > -1) setEyeTailLeft(state.getBrightnessOffset());
        if (state.getUnevenSkintone() > -1) setUnevenSkintone(state.getUnevenSkintone());
        if (state.getContrastLevel() > -1) setContrastLevel(state.getContrastLevel());
        // Only a filter layer with a level above 0 is merged, so a zero or negative level never
        // clears an existing one. It is copied into a new LevelState, not shared.
        if (state.getFilterLayer() != null && state.getFilterLayer().isValid())
            setFilterLayer(new LevelState(state.getFilterLayer()));
        if (state.getForeheadLines() > -1000) setForeheadLines(state.getForeheadLines());
        if (state.getFoundationLevel() > -1000) setFoundationLevel(state.getFoundationLevel());
        if (state.getPowderLevel() > -1000) setPowderLevel(state.getPowderLevel());
        if (state.getBlendLevel() > -1000) setBlendLevel(state.getBlendLevel());
    }

    public EyebrowState getColorState() {
        return colorState;
    }

    public int getDisplayMode() {
        return displayMode;
    }
}
