package com.torletro.youcammakeup.kernelctrl.dataeditcenter;

import androidx.annotation.WorkerThread;
import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent;
import com.torletro.youcammakeup.clflurry.YMKTryoutEvent;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.jniproxy.UITransform;
import com.torletro.youcammakeup.utility.LookApplyHelper;
import com.pf.common.utility.CollectionUtils;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;
import java.util.Arrays;
import java.util.List;

public abstract class AbstractMakeupState {
    public static final Iterable<BeautyMode> makeupModes;
    public static final List<BeautyMode> faceShapeModes;
    public static final Iterable<BeautyMode> filterModes;
    public Boolean tintFlag;
    public PatternMakeupState peltaRelMakeup;
    public ColorLayer colorLayerA;
    public ColorLayer colorLayerB;
    public boolean armedFlag;
    public boolean dirtyFlag;
    public boolean visible;
    public boolean hasOverride;
    public String label = "";
    /**
     * The look intensity from the default LookInfo is computed once per instance and seeds both
     * defaultStrength and defaultIntensity.
     */
    public int defaultStrength = defaultIntensity = LookApplyHelper.getIntensityForLook(LookApplyHelper.LookInfo.defaultInstance());
    public EyebrowState colorState;
    public ColorUnitsState colorUnitsState;
    public SizeStrengthState sizeStrengthState;
    public MakeupLayer baseState;
    public MakeupLayer secondaryState;
    public MakeupLayer tertiaryState;
    public FenveBexLayer blendState;
    public ReshapeState overlayState;
    public PatternState patternState;
    public OverlayLayer overlayLayer;
    public OverlayLayer glossState;
    public int firstIntensity;
    public int brightness;
    public int contrast;
    public int strength;
    public int sharpness;
    public int secondDensity;
    public int glowLevel;
    public float extraIntensity;
    public float vibrantIntensity;
    public float matteIntensity;
    public float shineIntensity;
    public float scale;
    public int rotation;
    public int opacity;
    public int blendMode;
    public int hueRange;
    public int fadeLevel;
    public int coolLevel;
    public int lipHeight;
    public int shadowLevel;
    public int blushSize;
    public int eyeLength;
    public int eyeWidth;
    public int noseBridge;
    public int maskAlpha;
    public int maskScale;
    public int maskRotation;
    public int browArch;
    public int browTilt;
    public int noseTip;
    public int lipCurve;
    public int eyeRotation;
    public int eyeCornerTilt;
    public int expansionLevel;
    public int levelStrength;
    public int effectLevel;
    public int toneLevel;
    public int sheenLevel;
    public int pearlLevel;
    public int glowAmount;
    public int maskOffset;
    public int tintIndex;
    public int hueShift;
    public int saturationRange;
    public int liftLevel;
    public int grainLevel;
    public int foundationLevel;
    public int warmLevel;
    public int tintLevel;
    public int tintStrength;
    public int bronzeAmount;
    public int cheekAmount;
    public int ringLevel;
    public int scatterLevel;
    public int auraLevel;
    public int haloLevel;
    public int veilLevel;
    public float fadeAmount;
    public int tintAmount;
    public int midtoneLevel;
    public int glossLevel;
    public int teethLevel;
    public int matteLevel;
    public Boolean applyFromIntentFlag;
    public Boolean deeplinkFlag;
    public WigState backgroundState;
    public int sceneId;
    public int eyeSpacing;
    public int gapLevel;
    public int strokeCount;
    public int regionCount;
    public int strokeOpacity;
    public int patchLevel;
    public int sceneVariant;
    public int jawLevel;
    public int bronzerLevel;
    public int eyeLinerLevel;
    public int cheekLevel;
    public int noseLevel;
    public int highlightLevel;
    public int lipLevel;
    public int sparkleLevel;
    public int powderLevel;
    public int hairLevel;
    public int tertiaryLevel;
    public NamedColorState gradientState;
    public FaceShapeLayer faceShapeLayer;
    public Boolean opacityFlag;
    public EyeWearState eyeWearMakeup;
    public HairBandState hairBandState;
    public NecklaceState glowState;
    public CropLayer earringsState;
    public HatSetting hatState;
    public String styleId;
    public PatternMakeupState foundationState;
    public FenveBexLayer peltaRelState;
    public LevelState levelState;
    public EffectState concealerState;
    public BackgroundState backgroundLayer;
    public DetailLayer detailLayer;
    public AiHairStyleSetting aiHairStyle;
    public AiPhotoRepairSetting aiPhotoRepair;
    public AiClothingSetting aiClothing;
    public AiTransferSetting aiTransfer;
    public AiExpressionSetting aiExpression;
    public AiExpansionSetting aiExpansion;
    public AiRetakeSetting aiRetake;
    public AiSceneSetting aiScene;
    public AiAgingSetting agingSetting;
    public int aiSettingsVersion;

    /**
     * A makeup layer that adds a single size strength. The copy constructor sets it to -1 when
     * given a null source.
     */
    public static class SizeStrengthState extends MakeupLayer {
        public int sizeStrength;

        public SizeStrengthState(final SkuMetadata metadata, final String guid,
                                 final String mask, List<YMKPrimitiveData.MakeupColor> intensities, float alphaCorrect, final int sizeStrength) {
            super(metadata, guid, mask, null, intensities, alphaCorrect);
            this.sizeStrength = sizeStrength;
        }

        public SizeStrengthState(SizeStrengthState rhs) {
            super(rhs);

            // -1 marks an unset size strength when there is no source to copy.
            this.sizeStrength = (rhs == null) ? -1 : rhs.getSizeStrength();
        }

        public int getSizeStrength() {
            return sizeStrength;
        }

        public void setSizeStrength(int sizeStrength) {
            this.sizeStrength = sizeStrength;
        }

        @Override
        public String toString() {
            return super.toString() + ", getSizeStrength=" + getSizeStrength();
        }
    }

    /**
     * A hair band effect whose transform is deep-copied in both constructors, so edits to the
     * caller's transform are not seen here. setTransform stores the given object without copying
     * it.
     */
    public static class HairBandState extends BaseEffect {
        public boolean visible;
        public UITransform transform;

        public HairBandState(SkuMetadata metadata, String mask, UITransform transform, boolean visible) {
            super(YMKFeatures.EventFeature.HairBand, metadata, mask, null);
            this.transform = UITransform.copyOf(transform); // Deep copy
            this.visible = visible;
        }

        public HairBandState(HairBandState rhs) {
            // Passes the guid through from rhs, whereas the other constructor passes null for it.
            // This constructor throws when rhs is null.
            super(YMKFeatures.EventFeature.HairBand, rhs.getMetadata(), rhs.getGuid(), rhs.getMask());
            transform = UITransform.copyOf(rhs.getTransform());
            this.visible = rhs.isVisible();
        }

        public boolean isVisible() {
            return visible;
        }

        public UITransform getTransform() {
            return transform;
        }

        public void setTransform(UITransform transform) {
            this.transform = transform;
        }

    }

    /**
     * A hat effect with the same copy rules as HairBandState. The transform is copied in the
     * constructors but not in setTransform.
     */
    public static class HatSetting extends BaseEffect {
        public boolean enabled;
        public UITransform transform;

        public HatSetting(SkuMetadata metadata, String mask, UITransform transform, boolean enabled) {
            super(YMKFeatures.EventFeature.Hat, metadata, mask, null);
            this.transform = UITransform.copyOf(transform); // Deep copy
            this.enabled = enabled;
        }

        public HatSetting(HatSetting rhs) {
            super(YMKFeatures.EventFeature.Hat, rhs.getMetadata(), rhs.getGuid(), rhs.getMask());
            transform = UITransform.copyOf(rhs.getTransform());
            this.enabled = rhs.isEnabled();
        }

        public boolean isEnabled() {
            return enabled;
        }

        public UITransform getTransform() {
            return transform;
        }

        public void setTransform(UITransform transform) {
            this.transform = transform;
        }
    }

    public int getFirstIntensity() {
        return firstIntensity;
    }

    public PatternState getPatternState() {
        return patternState;
    }

    public int getNoseBridge() {
        return noseBridge;
    }

    public void setExtraIntensity(final float intensity) {
        this.extraIntensity = intensity;
    }

    public void setTertiaryLevel(final int level) {
        this.tertiaryLevel = level;
    }

    public void setFadeAmount(final float fadeAmount) {
        this.fadeAmount = fadeAmount;
    }

    public int getSharpness() {
        return sharpness;
    }

    /**
     * Maps a beauty mode to the layer that holds its settings. FACE_CONTOUR looks only at the
     * first subtype: HIGHLIGHT maps to the gloss layer, and anything else, or no subtype at all,
     * maps to the overlay layer. CONTOUR_NOSE and SKIN_CARE have no layer and return null. Any
     * mode not listed throws IllegalArgumentException, so a new mode needs a case here.
     */
    public MakeupLayer getGeneralSetting(BeautyMode mode, ItemSubType... subType) {
        switch (mode) {
            case FACE_CONTOUR:
                if (!CollectionUtils.isArrayEmpty(subType)) {
                    switch (subType[0]) {
                        case HIGHLIGHT:
                            return getGlossState();
                        case CONTOUR:
                            return getOverlayLayer();
                        default:
                            return getOverlayLayer();
                    }
                } else {
                    return getOverlayLayer();
                }
            case HAIR_DYE:
                return getPeltaRelMakeup();
            case LIP_STICK:
                return getBlendState();
            case LIP_ART:
                return getOverlayState();
            case WIG:
                return getBackgroundState();
            case BLUSH:
                return getBaseLayer();
            case EYE_SHADOW:
                return getColorUnitsState();
            case EYE_LASHES:
                return getSecondaryState();
            case EYE_CONTACT:
                return getEyeColorState();
            case EYE_LINES:
                return getBaseState();
            case EYE_BROW:
            case EYE_BROW_SHAPE:
                return getEyebrowState();
            case SKIN_TONER:
                return getPatternState();
            case BACKGROUND:
                return getSkinLayer();
            case DOUBLE_EYELID:
                return getEffectLayer();
            case EYE_WEAR:
                return getEyeWearMakeup();
            case NECKLACE:
                return getNecklaceMakeup();
            case EARRINGS:
                return getCropLayer();
            case HAIR_BAND:
                return getHairBandState();
            case HAT:
                return getHatState();
            case COLOR_EFFECT:
                return getEffectState();
            case FACE_ART:
                return getSecondaryLayer();
            case CONTOUR_NOSE:
            case SKIN_CARE:
                return null;
            default:
                throw new IllegalArgumentException("[getGeneralSetting] " + mode + " doesn't have general setting.");
        }
    }

    public int getEyeLength() {
        return eyeLength;
    }

    /**
     * Stores a copy through the copy constructor, so later edits to the caller's object do not
     * reach this state. A null argument is passed straight into that constructor.
     */
    public void setColorState(final EyebrowState colorState) {
        this.colorState = new EyebrowState(colorState);
    }

    public void setHairLevel(final int hairLevel) {
        this.hairLevel = hairLevel;
    }

    public void setTeethLevel(final int teethLevel) {
        this.teethLevel = teethLevel;
    }

    public int getRegionCount() {
        return regionCount;
    }

    /**
     * Fixed-order list of every layer slot, and any slot may be null. Arrays.asList gives a
     * fixed-size view that this method builds fresh on each call. Callers such as hasActiveLayer
     * and isNotEmpty walk all of it, so a new layer field must be added here or it will be
     * ignored.
     */
    public final Iterable<MakeupLayer> getAllLayers() {
        return Arrays.asList(
                colorUnitsState,
                colorState,
                sizeStrengthState,
                gradientState,
                backgroundState,
                eyeWearMakeup,
                hairBandState,
                glowState,
                earringsState,
                hatState,
                baseState,
                secondaryState,
                tertiaryState,
                patternState,
                blendState,
                overlayState,
                overlayLayer, glossState,
                peltaRelMakeup,
                colorLayerA, colorLayerB,
                levelState,
                concealerState,
                backgroundLayer
        );
    }

    public WigState getBackgroundState() {
        return backgroundState;
    }

    public void setSizeStrengthState(SizeStrengthState sizeStrengthState) {
        this.sizeStrengthState = new SizeStrengthState(sizeStrengthState);
    }

    public void setPowderLevel(final int powder) {
        this.powderLevel = powder;
    }

    public void setEyeWidth(final int width) {
        this.eyeWidth = width;
    }

    public int getStrokeOpacity() {
        return strokeOpacity;
    }

    public HairBandState getHairBandState() {
        return hairBandState;
    }

    /**
     * True when some non-null layer is both applied and paid. An all-null or unapplied set returns
     * false.
     */
    public boolean hasActiveLayer() {
        for (MakeupLayer layer : getAllLayers()) {
            if (layer != null && layer.isApplied() && layer.isPaid()) {
                return true;
            }
        }

        return false;
    }

    public void setSecondDensity(final int density) {
        this.secondDensity = density;
    }

    public void setFoundationLevel(final int foundationLevel) {
        this.foundationLevel = foundationLevel;
    }

    public void setNoseBridge(final int bridge) {
        this.noseBridge = bridge;
    }

    public int getStrokeCount() {
        return strokeCount;
    }

    public PatternMakeupState getPeltaRelMakeup() {
        return peltaRelMakeup;
    }

    public boolean isArmed() {
        return armedFlag;
    }

    public void setFirstIntensity(final int intensity) {
        this.firstIntensity = intensity;
    }

    public void setPatternState(final PatternState patternState) {
        this.patternState = new PatternState(patternState);
    }

    public void setEyeLength(final int length) {
        this.eyeLength = length;
    }

    public MakeupLayer getSecondaryState() {
        return secondaryState;
    }

    public PatternMakeupState getFoundationState() {
        return foundationState;
    }

    public boolean isDirty() {
        return dirtyFlag;
    }

    public void setSharpness(final int sharpness) {
        this.sharpness = sharpness;
    }

    /**
     * Stores the reference itself, unlike the setters that copy, so the caller and this state
     * share one object.
     */
    public void setHairBandState(HairBandState hairBandState) {
        this.hairBandState = hairBandState;
    }

    public void setBackgroundState(final WigState backgroundState) {
        this.backgroundState = backgroundState;
    }

    public int getBrightness() {
        return brightness;
    }

    public HatSetting getHatState() {
        return hatState;
    }

    public boolean hasFilterLevel() {
        return getFilterLayer() != null && getFilterLayer().hasLevel();
    }

    public void setRegionCount(final int count) {
        this.regionCount = count;
    }

    public void setPeltaRelMakeup(final PatternMakeupState peltaRelMakeup) {
        this.peltaRelMakeup = peltaRelMakeup;
    }

    /**
     * Copies each base adjustment onto target only when this state holds a set value, so target
     * keeps its own value wherever this one is unset. Called more than once, it gives the same
     * result, and it copies no layers.
     */
    public final void copyBaseValuesTo(AbstractMakeupState target) {
        if (isValidValue(getFirstIntensity())) {
            target.setFirstIntensity(getFirstIntensity());
        }

        if (isValidValue(getBrightness())) {
            target.setBrightness(getBrightness());
        }

        if (isValidValue(getContrast())) {
            target.setContrast(getContrast());
        }

        if (isValidValue(getStrength())) {
            target.setStrength(getStrength());
        }

        if (isValidValue(getSharpness())) {
            target.setSharpness(getSharpness());
        }

        if (isValidValue(getSecondDensity())) {
            target.setSecondDensity(getSecondDensity());
        }

        if (isValidValue(getGlowLevel())) {
            target.setGlowLevel(getGlowLevel());
        }

        if (isValidValue(getSceneId())) {
            target.setSceneId(getSceneId());
        }

        if (isValidValue(getEyeSpacing())) {
            target.setEyeSpacing(getEyeSpacing());
        }

        if (isValidValue(getGapLevel())) {
            target.setGapLevel(getGapLevel());
        }

        if (isValidValue(getStrokeCount())) {
            target.setStrokeCount(getStrokeCount());
        }

        if (isValidValue(getRegionCount())) {
            target.setRegionCount(getRegionCount());
        }

        if (isValidValue(getStrokeOpacity())) {
            target.setStrokeOpacity(getStrokeOpacity());
        }

        if (isValidValue(getPatchLevel())) {
            target.setPatchLevel(getPatchLevel());
        }

        if (isValidValue(getSceneVariant())) {
            target.setSceneVariant(getSceneVariant());
        }

        if (isValidValue(getJawLevel())) {
            target.setJawLevel(getJawLevel());
        }

        if (isValidValue(getBronzerLevel())) {
            target.setBronzerLevel(getBronzerLevel());
        }

        if (isValidValue(getEyeLinerLevel())) {
            target.setEyeLinerLevel(getEyeLinerLevel());
        }

        if (isValidValue(getCheekLevel())) {
            target.setCheekLevel(getCheekLevel());
        }

        if (isValidValue(getNoseLevel())) {
            target.setNoseLevel(getNoseLevel());
        }

        if (isValidValue(getHighlightLevel())) {
            target.setHighlightLevel(getHighlightLevel());
        }

        if (isValidValue(getLipLevel())) {
            target.setLipLevel(getLipLevel());
        }

    }

    public MakeupLayer getBaseState() {
        return baseState;
    }

    public int getTintAmount() {
        return tintAmount;
    }

    /**
     * True when any value, flag or layer differs from its unset default.
     */
    public boolean isNotEmpty() {
        // Reports non-empty as soon as any one scalar differs from its unset sentinel, and only
        // falls through to the flag and layer checks when every scalar still reads as unset. Most
        // ints count as unset at -1000 or lower, but eyeRotation, midtoneLevel, glossLevel,
        // teethLevel and matteLevel use -1, and levelStrength and effectLevel use any negative
        // value. Floats count as unset when they are below zero or NaN, since !(x >= 0.0F) is true
        // for NaN. eyeLength, eyeWidth and noseBridge go through isChangedValue instead of a fixed
        // bound, so a new field must be added here with the same sentinel its setters and copy
        // methods use.
        if (firstIntensity <= -1000 && brightness <= -1000 && contrast <= -1000 && strength <= -1000 && sharpness <= -1000
                && secondDensity <= -1000 && glowLevel <= -1000
                && !(extraIntensity >= 0.0F) && !(vibrantIntensity >= 0.0F) && !(matteIntensity >= 0.0F) && !(scale >= 0.0F)
                && rotation <= -1000 && opacity <= -1000 && blendMode <= -1000 && hueRange <= -1000 && fadeLevel <= -1000
                && coolLevel <= -1000 && lipHeight <= -1000 && shadowLevel <= -1000 && blushSize <= -1000
                && !isChangedValue(eyeLength) && !isChangedValue(eyeWidth) && !isChangedValue(noseBridge)
                && maskAlpha <= -1000 && maskScale <= -1000 && maskRotation <= -1000 && browArch <= -1000 && browTilt <= -1000
                && noseTip <= -1000 && lipCurve <= -1000 && eyeRotation <= -1 && eyeCornerTilt <= -1000 && expansionLevel <= -1000
                && levelStrength < 0 && effectLevel < 0
                && toneLevel <= -1000 && sheenLevel <= -1000 && pearlLevel <= -1000 && glowAmount <= -1000 && maskOffset <= -1000
                && tintIndex <= -1000 && hueShift <= -1000 && saturationRange <= -1000 && liftLevel <= -1000 && grainLevel <= -1000
                && foundationLevel <= -1000 && warmLevel <= -1000 && tintLevel <= -1000 && bronzeAmount <= -1000
                && cheekAmount <= -1000 && !(fadeAmount >= 0.0F) && faceShapeLayer == null && tintAmount <= -1000
                && midtoneLevel <= -1 && glossLevel <= -1 && teethLevel <= -1 && matteLevel <= -1 && !(shineIntensity >= 0.0F)) {
            // A state applied from an intent or a deeplink counts as non-empty even when no value
            // or layer is set, so those applies are not dropped as empty. A null flag is treated
            // the same as false.
            Boolean fromIntent = applyFromIntentFlag;
            if (fromIntent == null || !fromIntent) {
                Boolean fromDeeplink = deeplinkFlag;
                if (fromDeeplink == null || !fromDeeplink) {
                    // This is the last check, reached only when every scalar is unset and neither
                    // apply flag is true. The state counts as empty only when no layer from
                    // getAllLayers is active.
                    for (MakeupLayer layer : getAllLayers()) {
                        if (isLayerActive(layer)) {
                            return true;
                        }
                    }
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    public void setStrokeOpacity(final int opacity) {
        this.strokeOpacity = opacity;
    }

    public void setFoundationState(final PatternMakeupState foundationState) {
        this.foundationState = foundationState;
    }

    /**
     * Same pattern as copyBaseValuesTo, for the colour and mask values. Unset values never
     * overwrite target.
     */
    public final void copyColorValuesTo(AbstractMakeupState target) {
        if (isValidValue(getRotation())) {
            target.setRotation(getRotation());
        }

        if (isValidValue(getOpacity())) {
            target.setOpacity(getOpacity());
        }

        if (isValidValue(getBlendMode())) {
            target.setBlendMode(getBlendMode());
        }

        if (isChangedValue(getEyeLength())) {
            target.setEyeLength(getEyeLength());
        }

        if (isChangedValue(getEyeWidth())) {
            target.setEyeWidth(getEyeWidth());
        }

        if (isChangedValue(getNoseBridge())) {
            target.setNoseBridge(getNoseBridge());
        }

        if (isValidValue(getMaskAlpha())) {
            target.setMaskAlpha(getMaskAlpha());
        }

        if (isValidValue(getMaskScale())) {
            target.setMaskScale(getMaskScale());
        }

        if (isValidValue(getMaskRotation())) {
            target.setMaskRotation(getMaskRotation());
        }

        if (isValidValue(getTintAmount())) {
            target.setTintAmount(getTintAmount());
        }

        if (isValidValue(getMaskOffset())) {
            target.setMaskOffset(getMaskOffset());
        }

        if (isValidValue(getTintIndex())) {
            target.setTintIndex(getTintIndex());
        }

        if (isValidValue(getHueShift())) {
            target.setHueShift(getHueShift());
        }

        if (isValidValue(getSaturationRange())) {
            target.setSaturationRange(getSaturationRange());
        }

        if (isValidValue(getExpansionLevel())) {
            target.setExpansionLevel(getExpansionLevel());
        }

        // This copy and the ones below for grain, warm, cool and hue range use isChangedValue
        // rather than isValidValue, so their sentinels differ from the surrounding fields. Keep
        // each field on the same predicate that isNotEmpty and hasValidLevels use for it.
        if (isChangedValue(getFadeLevelAlt())) {
            target.setFadeLevel(getFadeLevelAlt());
        }

        if (isChangedValue(getGrainLevel())) {
            target.setGrainLevel(getGrainLevel());
        }

        if (isChangedValue(getWarmLevel())) {
            target.setWarmLevel(getWarmLevel());
        }


        if (isChangedValue(getCoolLevelAlt())) {
            target.setCoolLevel(getCoolLevelAlt());
        }

        if (isValidValue(getTintLevel())) {
            target.setTintLevel(getTintLevel());
        }

        if (isValidValue(getTintStrength())) {
            target.setTintStrength(getTintStrength());
        }

        if (isChangedValue(getHueRange())) {
            target.setHueRange(getHueRange());
        }

        // Here the source's fadeLevel is written to the target through setLightness, and coolLevel
        // below through setShadowLevel. setFadeLevel and setCoolLevel are fed from getFadeLevelAlt
        // and getCoolLevelAlt above, so the getter and setter names do not pair up one to one.
        if (isChangedValue(getFadeLevel())) {
            target.setLightness(getFadeLevel());
        }

        if (isChangedValue(getCoolLevel())) {
            target.setShadowLevel(getCoolLevel());
        }

        if (isValidValue(getMidtoneLevel())) {
            target.setMidtoneLevel(getMidtoneLevel());
        }

        if (isValidValue(getGlossLevel())) {
            target.setGlossLevel(getGlossLevel());
        }

        if (isValidValue(getMatteLevel())) {
            target.setMatteLevel(getMatteLevel());
        }

        if (isValidValue(getSparkleLevel())) {
            target.setSparkleLevel(getSparkleLevel());
        }
    }

    public int getSceneVariant() {
        return sceneVariant;
    }

    public int getExpansionLevel() {
        return expansionLevel;
    }

    public void setStrokeCount(final int count) {
        this.strokeCount = count;
    }

    public void setArmed(final boolean armed) {
        this.armedFlag = armed;
    }

    /**
     * Copies the face-level values only where they are set here, and leaves target's own values
     * for the rest.
     */
    public final void copyFaceValuesTo(AbstractMakeupState target) {
        if (isValidValue(getShineLevel())) {
            target.setShineLevel(getShineLevel());
        }

        if (isValidValue(getBlushLevel())) {
            target.setBlushLevel(getBlushLevel());
        }

        if (isValidValue(getBrowLevel())) {
            target.setBrowLevel(getBrowLevel());
        }

        if (isValidValue(getEyelashLevel())) {
            target.setEyelashLevel(getEyelashLevel());
        }

        if (isValidValue(getLiftLevel())) {
            target.setLiftLevel(getLiftLevel());
        }

        if (isValidValue(getContourLevel())) {
            target.setContourLevel(getContourLevel());
        }

        if (isValidValue(getBronzeAmount())) {
            target.setBronzeAmount(getBronzeAmount());
        }

        if (isValidValue(getCheekAmount())) {
            target.setCheekAmount(getCheekAmount());
        }
    }

    public int getJawLevel() {
        return jawLevel;
    }

    public OverlayLayer getGlossState() {
        return glossState;
    }

    /**
     * True when at least one shape or level value has been moved off its unset sentinel. Per field
     * it uses the same isValidValue or isChangedValue split as isNotEmpty.
     */
    public boolean hasValidLevels() {
        return isValidValue(lipHeight) ||
                isValidValue(shadowLevel) ||
                isValidValue(blushSize) ||
                isValidValue(tintAmount) ||
                isValidValue(browArch) ||
                isValidValue(browTilt) ||
                isValidValue(noseTip) ||
                isValidValue(ringLevel) ||
                isChangedValue(scatterLevel) ||
                isChangedValue(auraLevel) ||
                isChangedValue(haloLevel) ||
                isChangedValue(veilLevel) ||
                isValidValue(lipCurve) ||
                isChangedValue(eyeRotation) ||
                isValidValue(eyeCornerTilt) ||
                isValidValue(expansionLevel) ||
                isChangedValue(levelStrength) ||
                isChangedValue(effectLevel) ||
                isValidValue(toneLevel) ||
                isValidValue(sheenLevel) ||
                isValidValue(pearlLevel) ||
                isValidValue(glowAmount);
    }

    /**
     * Null clears the slot. Any other value is stored as a fresh copy.
     */
    public void setSecondaryState(final MakeupLayer secondaryState) {
        this.secondaryState = secondaryState == null ? null : new MakeupLayer(secondaryState);
    }

    public void setDirty(final boolean dirty) {
        this.dirtyFlag = dirty;
    }

    /**
     * Copies scale, render size, offsets and per-axis scale only where they are set here.
     */
    public final void copyLevelValuesTo(AbstractMakeupState target) {
        // The float scale is truncated to int before the check, so a scale of 0.7 is tested as 0.
        // Any fraction that truncates onto the sentinel counts as unchanged and is not copied,
        // even though the full float would be passed to the setter.
        if (isChangedValue((int) getScale())) {
            target.setScale(getScale());
        }

        if (isValidValue(getRenderWidth())) {
            target.setRenderWidth(getRenderWidth());
        }

        if (isValidValue(getRenderHeight())) {
            target.setRenderHeight(getRenderHeight());
        }

        if (isValidValue(getOffsetX())) {
            target.setOffsetX(getOffsetX());
        }

        if (isValidValue(getOffsetY())) {
            target.setOffsetY(getOffsetY());
        }

        if (isValidValue(getScaleX())) {
            target.setScaleX(getScaleX());
        }

        if (isValidValue(getScaleY())) {
            target.setScaleY(getScaleY());
        }
        if (isValidValue(getEyeshadowLevel())) {
            target.setEyeshadowLevel(getEyeshadowLevel());
        }
    }

    public int getPatchLevel() {
        return patchLevel;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Throws when overlayState is set but its primitive data is null. A null overlayState returns
     * false.
     */
    public boolean isOverlayActive() {
        return overlayState != null && overlayState.getPrimitiveData().isEnabled();
    }

    public void setBrightness(final int brightness) {
        this.brightness = brightness;
    }

    public void setHatState(HatSetting hatState) {
        this.hatState = hatState;
    }

    public int getEyeSpacing() {
        return eyeSpacing;
    }

    public ReshapeState getOverlayState() {
        return overlayState;
    }

    /**
     * The eyebrow counts as active only when it is paid and at least one of offset, rotation or
     * scale is set. An eyebrow that is paid but untouched returns false.
     */
    public boolean hasActiveEyebrow() {
        return getEyebrowState() != null && getEyebrowState().isPaid() &&
                (isValidValue(getEyebrowState().getYOffset()) ||
                isValidValue(getEyebrowState().getRotation()) ||
                isValidValue(getEyebrowState().getScale()) ||
                isValidValue(getEyebrowState().getXOffset()));
    }

    /**
     * Always copies, with no null guard. Compare setSecondaryState, which passes null through as
     * null.
     */
    public void setBaseState(final MakeupLayer baseState) {
        this.baseState = new MakeupLayer(baseState);
    }

    public void setTintAmount(final int alpha) {
        this.tintAmount = alpha;
    }

    public int getGapLevel() {
        return gapLevel;
    }

    public int getBronzeAmount() {
        return this.bronzeAmount;
    }

    public boolean isEyebrowPaid() {
        return colorState != null && colorState.isPaid();
    }

    public void setSceneVariant(final int variant) {
        this.sceneVariant = variant;
    }

    public void setExpansionLevel(final int level) {
        this.expansionLevel = level;
    }

    public int getSceneId() {
        return sceneId;
    }

    public FenveBexLayer getBlendState() {
        return blendState;
    }

    public void setJawLevel(final int level) {
        this.jawLevel = level;
    }

    public void setGlossState(final OverlayLayer glossState) {
        this.glossState = glossState;
    }

    public int getContrast() {
        return contrast;
    }

    public int getCheekAmount() {
        return this.cheekAmount;
    }

    public boolean isBackgroundPurchased() {
        return backgroundLayer != null && backgroundLayer.isPurchase();
    }

    public void setPatchLevel(final int level) {
        this.patchLevel = level;
    }

    public void setHasOverride(final boolean hasOverride) {
        this.hasOverride = hasOverride;
    }

    public ColorUnitsState getColorUnitsState() {
        return colorUnitsState;
    }

    public FenveBexLayer getPeltaRelState() {
        return peltaRelState;
    }

    public boolean isEffectPurchased() {
        return concealerState != null && concealerState.isPurchase();
    }

    public void setEyeSpacing(final int spacing) {
        this.eyeSpacing = spacing;
    }

    public void setVisible(final boolean visible) {
        this.visible = visible;
    }

    public int getGlowLevel() {
        return glowLevel;
    }

    public String getLabel() {
        return label;
    }

    public void setGapLevel(final int level) {
        this.gapLevel = level;
    }

    public void setOverlayState(final ReshapeState overlayState) {
        this.overlayState = overlayState == null ? null : new ReshapeState(overlayState);
    }

    public int getHighlightLevel() {
        return highlightLevel;
    }

    public int getDefaultStrength() {
        return defaultStrength;
    }

    public void setSceneId(final int id) {
        this.sceneId = id;
    }

    public void setBronzeAmount(final int bronzeAmount) {
        this.bronzeAmount = bronzeAmount;
    }

    public int getLipLevel() {
        return lipLevel;
    }

    public String getStyleId() {
        return styleId;
    }

    public void setContrast(final int contrast) {
        this.contrast = contrast;
    }

    public void setBlendState(final FenveBexLayer blendState) {
        this.blendState = blendState == null ? null : new FenveBexLayer(blendState);
    }

    public int getNoseLevel() {
        return noseLevel;
    }

    public int getLiftLevel() {
        return liftLevel;
    }

    /**
     * Adds one tryout entry per feature to event and then sends it. Both highlight and contour are
     * logged under a single HighlightContour entry from the gloss and overlay layers. Each call
     * sends the event, so call this once per event, and off the main thread.
     */
    @WorkerThread
    public void logTryout(YMKTryoutEvent event) {
        YMKTryoutEvent.applyEvent(YMKFeatures.EventFeature.Foundation, getPatternState(), event);
        YMKTryoutEvent.applyEvent(YMKFeatures.EventFeature.Blush, getBaseLayer(), event);
        YMKTryoutEvent.applyEvent(YMKFeatures.EventFeature.Eyelashes, getSecondaryState(), event);
        YMKTryoutEvent.applyEvent(YMKFeatures.EventFeature.EyeLiner, getBaseState(), event);
        YMKTryoutEvent.applyEvent(YMKFeatures.EventFeature.EyeColor, getEyeColorState(), event);
        YMKTryoutEvent.applyEvent(YMKFeatures.EventFeature.EyeShadow, getColorUnitsState(), event);
        // lip color
        YMKTryoutEvent.applyEvent(YMKFeatures.EventFeature.LipColor, getBlendState(), event);
        // HairColor
        YMKTryoutEvent.applyEvent(YMKFeatures.EventFeature.PeltaRel, getPeltaRelMakeup(),event);
        YMKApplyBaseEvent.logFeatureStates(YMKFeatures.EventFeature.HighlightContour, Arrays.asList(getGlossState(), getOverlayLayer()), event);
        YMKTryoutEvent.applyEvent(YMKFeatures.EventFeature.Effect, getEffectState(), event);

        YMKTryoutEvent.applyEvent(YMKFeatures.EventFeature.Background, getSkinLayer(), event);
        YMKTryoutEvent.applyEvent(YMKFeatures.EventFeature.Smile, getFaceShapeLayer(), event);

        event.build().send();
    }

    public void setColorUnitsState(ColorUnitsState colorUnitsState) {
        this.colorUnitsState = new ColorUnitsState(colorUnitsState);
    }

    public void setCheekAmount(final int cheekAmount) {
        this.cheekAmount = cheekAmount;
    }
}
