package com.torletro.youcammakeup.kernelctrl.dataeditcenter;

import android.text.TextUtils;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.jniproxy.UISmileMode;
import com.torletro.youcammakeup.jniproxy.UITransform;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.utility.LookApplyHelper;
import com.google.common.collect.ImmutableList;
import com.pf.common.utility.CollectionUtils;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;
import java.util.List;

/**
 * Holds one editable makeup state: nested layers, numeric levels, toggles and AI settings. The
 * copy constructor gives a new instance its own copies of most nested layers, while some
 * references stay shared with the source.
 */
public abstract class AbstractMakeupState {
    /**
     * Ordered, immutable list of every makeup mode, built in the static block. Unlike filterModes
     * it also includes LIP_ART, BACKGROUND and COLOR_EFFECT.
     */
    public static final Iterable<BeautyMode> makeupModes;
    /**
     * Ordered, immutable list of face reshape modes. Many come as a base mode plus LEFT and RIGHT
     * variants, so adding a side-specific mode means adding all of its entries here.
     */
    public static final List<BeautyMode> faceShapeModes;
    // makeup modes without lip art, background and color effect
    public static final Iterable<BeautyMode> filterModes;

    public Boolean extraToggle;
    public PatternMakeupState patternMakeupState;
    public ColorLayer secondaryLayer;
    public ColorLayer mainLayer;
    public boolean overlayEnabled;
    public boolean colorEnabled;
    public boolean hasOverride;
    public boolean enabled;
    public boolean isVisible;
    public String label = "";
    public int defaultStrength;
    /**
     * The field initializer sets strength and defaultStrength to the same look intensity. The
     * constructor then sets strength again through setStrength, so defaultStrength only ever holds
     * the initializer value.
     */
    public int strength = defaultStrength = LookApplyHelper.getIntensityForLook(LookApplyHelper.LookInfo.defaultInstance());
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
    public int firstColor;
    public int sharpness;
    public int secondDensity;
    public int glowLevel;
    public float contrast2;
    public float radius;
    public float brightness2;
    public float fadeStrength;
    public float fourthStrength;
    public int firstAlpha;
    public int highlightLevel2;
    public int midtoneLevel;
    public int fourthAlpha;
    public int matteLevel;
    public int lipWidth;
    public int lipHeight;
    public int lipDepth;
    public int blushSize;
    public int eyeLength;
    public int eyeWidth;
    public int noseBridge;
    public int jawShape;
    public int cheekLift;
    public int chinLength;
    public int browArch;
    public int browTilt;
    public int browWidth;
    public int eyeShape;
    public int lipBlend;
    public int cheekWidth;
    public int noseTip;
    public int faceAngle;
    public int eyeAngle;
    public int jawWidth;
    public int chinShape;
    public int templeLevel;
    public int foreheadLevel;
    public int shineLevel;
    public int blushLevel;
    public int browLevel;
    public int eyelashLevel;
    public int liftLevel;
    public int contourLevel;
    public int hairLevel;
    public int foundationLevel;
    public int powderLevel;
    public int blendLevel;
    public int eyeSizeLevel;
    public int eyeOffset;
    public int secondaryLevel;
    public int fadeLevel;
    public int overlayLevel;
    public int midtoneWeight;
    public int coolLevel;
    public float opacityLevel;
    public int faceStrength;
    public int skinLevel;
    public int brightnessOffset;
    public int tintLevel;
    public int lipGloss;
    public Boolean visibleFlag;
    public Boolean secondaryToggle;
    public BackgroundLayer backgroundState;
    public int sceneId;
    public int hairLength;
    public int hairVolume;
    public int strokeCount;
    public int glowIntensity;
    public int strokeOpacity;
    public int blendStrength;
    public int sceneVariant;
    public int jawLevel;
    public int bronzerLevel;
    public int eyeLinerLevel;
    public int cheekLevel;
    public int noseLevel;
    public int highlightLevel;
    public int lipLevel;
    public int eyeshadowLevel;
    public int sharpenLevel;
    public int tonerLevel;
    public int vignetteLevel;
    public int mistLevel;
    public int grainLevel;
    public NamedColorState gradientState;
    public FaceShapeLayer faceShapeLayer;
    public Boolean tertiaryToggle;

    public EyeWearState eyeWearMakeup;
    public HairBandState hairBandState;
    public NecklaceState glowState;
    public CropLayer earringsState;
    public HatSetting hatSetting;

    public String styleId;
    public PatternMakeupState foundationState;
    public FenveBexLayer peltaRelState;
    public MakeupLayer referenceLayer;
    public MakeupLayer facepartsColorLayer;
    public MakeupLayer accentColorLayer;
    public LevelState levelState;
    public EffectState concealerState;
    public ItemInfo backgroundItemState;
    public DetailLayer detailLayer;

    // AI face button states
    public AiHairStyleSetting aiHairStyle;
    public AiPhotoRepairSetting aiPhotoRepair;
    public AiClothingSetting aiClothing;
    public AiTransferSetting aiTransfer;
    public AiExpressionSetting aiExpression;
    public AiExpansionSetting aiExpansion;
    public AiRetakeSetting aiRetake;
    public AiSceneSetting aiScene;
    public AiAgingSetting agingSetting;
    public int aiModeIndex;

    public static class FaceShapeLayer extends MakeupLayer {
        public int smileLevel;
        public UISmileMode smileMode;
        public boolean enabled;

        /**
         * Shorthand that creates the layer already enabled.
         */
        public FaceShapeLayer(int level, UISmileMode mode){
            this(level, mode, true);
        }

        public FaceShapeLayer(int level, UISmileMode mode, boolean enabled){
            this.smileLevel = level;
            this.smileMode = mode;
            this.enabled = enabled;
        }
    }

    /**
     * Builds a MakeupLayer from a FenveBexLayer and a ColorLayer and keeps both parts, plus the
     * primitive item info, for later copies.
     */
    public static final class ReshapeState extends MakeupLayer {
        public final YMKPrimitiveData.ItemInfo primitiveData;
        public final ColorLayer secondaryState;
        public final FenveBexLayer primaryState;

        /**
         * primary must not be null, because its palette, sub-pattern, colors and intensity are
         * read here. translation may have no names, and then the layer name is null.
         */
        public ReshapeState(FenveBexLayer primary, ColorLayer translation, YMKPrimitiveData.ItemInfo primitive) {
            // the name is the first entry of the color layer, if it has any
            super(SkuManager.DEFAULT_METADATA, CollectionUtils.isEmpty(ColorLayer.getNames(translation)) ? null : (String) ColorLayer.getNames(translation).get(0), primary.getPaletteGuid(), primary.getSubPattern(), primary.getColors(), primary.getIntensity());
            primaryState = primary;
            secondaryState = translation;
            primitiveData = primitive;
        }

        /**
         * Deep-copies the lip art and color parts. primitiveData is copied by reference only, so
         * both instances share the same ItemInfo. other.getPrimaryState() and
         * other.getSecondaryState() must be non-null, or the copy constructors receive null.
         */
        public ReshapeState(ReshapeState other) {
            super(other);

            this.primaryState = new FenveBexLayer(other.getPrimaryState());
            this.secondaryState = new ColorLayer(other.getSecondaryState());
            this.primitiveData = other.getPrimitiveData();
        }

        public YMKPrimitiveData.ItemInfo getPrimitiveData() {
            return primitiveData;
        }

        public ColorLayer getSecondaryState() {
            return secondaryState;
        }

        public FenveBexLayer getPrimaryState() {
            return primaryState;
        }
    }

    /**
     * A single-color layer identified only by its name. It counts as valid only when that name is
     * non-empty.
     */
    public static class NamedColorState extends MakeupLayer {

        public NamedColorState(String name, float strength, YMKPrimitiveData.MakeupColor color) {
            super(SkuManager.DEFAULT_METADATA, name, color, strength);
        }

        public NamedColorState(NamedColorState other) {
            super(other);
        }

        @Override
        public boolean isValid() {
            return !TextUtils.isEmpty(getName());
        }

        @Override
        public boolean isAvailableFor(ChannelUnit.ChannelId channelId) {
            // Channel availability is checked only for valid layers, so an empty name is never
            // looked up in PanelDataCenter.
            return isValid() && PanelDataCenter.isItemAvailable(getName(), channelId);
        }
    }

    public static class SizeStrengthState extends MakeupLayer {
        public int sizeStrength;

        /**
         * light is passed to the parent as the pattern-like argument, and the following slot is
         * left null.
         */
        public SizeStrengthState(SkuMetadata metadata, String name, String light, List<YMKPrimitiveData.MakeupColor> highlight, float strength, int size) {
            super(metadata, name, light, null, highlight, strength);
            this.sizeStrength = size;
        }

        public SizeStrengthState(SizeStrengthState other) {
            super(other);

            // A null source gives a size of -1. This check runs after super(other), so it only has
            // an effect if the parent copy constructor accepts null.
            this.sizeStrength = other == null ? -1 : other.getSizeStrength();
        }

        @Override
        public String toString() {
            return super.toString() + ", " + "getSizeStrength=" + getSizeStrength();
        }

        public int getSizeStrength() {
            return sizeStrength;
        }

        public void setSizeStrength(int sizeStrength) {
            this.sizeStrength = sizeStrength;
        }
    }

    /**
     * EyeWear, HairBand and Necklace states share the same shape. Each holds a transform copied
     * through UITransform.a and a visibility flag, tied to its own EventFeature.
     */
    public static class EyeWearState extends BaseEffect {

        public UITransform transform;
        public boolean visible;

        /**
         * The mask always starts as null here; only the copy constructor carries a mask over from
         * its source.
         */
        public EyeWearState(SkuMetadata metadata, String key, UITransform transform, boolean visible) {
            super(YMKFeatures.EventFeature.EyeWear, metadata, key, null);
            this.transform = UITransform.a(transform);
            this.visible = visible;
        }

        /**
         * The transform is duplicated through UITransform.a rather than shared. setTransform, by
         * contrast, stores the given reference directly.
         */
        public EyeWearState(EyeWearState other) {
            super(YMKFeatures.EventFeature.EyeWear, other.getMetadata(), other.getName(), other.getMask());
            this.transform = UITransform.a(other.getTransform());
            this.visible = other.isVisible();
        }

        public boolean isVisible() {
            return visible;
        }

        public UITransform getTransform() {
            return transform;
        }

        /**
         * Stores the reference without copying it, unlike the constructors.
         */
        public void setTransform(UITransform transform) {
            this.transform = transform;
        }
    }

    public static class HairBandState extends BaseEffect {

        public UITransform transform;
        public boolean visible;

        public HairBandState(SkuMetadata metadata, String key, UITransform transform, boolean visible) {
            super(YMKFeatures.EventFeature.HairBand, metadata, key, null);
            this.transform = UITransform.a(transform);
            this.visible = visible;
        }

        public HairBandState(HairBandState other) {
            super(YMKFeatures.EventFeature.HairBand, other.getMetadata(), other.getName(), other.getMask());
            this.transform = UITransform.a(other.getTransform());
            this.visible = other.isVisible();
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

    public static class NecklaceState extends BaseEffect {
        public UITransform transform;
        public boolean visible;

        public NecklaceState(SkuMetadata metadata, String key, UITransform transform, boolean visible) {
            super(YMKFeatures.EventFeature.Necklace, metadata, key, null);
            this.transform = UITransform.a(transform);
            this.visible = visible;
        }

        public NecklaceState(NecklaceState other) {
            super(YMKFeatures.EventFeature.Necklace, other.getMetadata(), other.getName(), other.getMask());
            this.transform = UITransform.a(other.getTransform());
            this.visible = other.isVisible();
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
     * A layer defined only by an integer level, with no name and a zero color and strength. A
     * level of zero or below means both invalid and unavailable.
     */
    public static final class LevelState extends MakeupLayer {
        public final int level;

        public LevelState(int level) {
            super(SkuManager.DEFAULT_METADATA, null, new YMKPrimitiveData.MakeupColor(0), 0.0F);
            this.level = level;
        }

        public LevelState(LevelState other) {
            super(other);
            this.level = other.level;
        }

        @Override
        public boolean isValid() {
            return level > 0;
        }

        @Override
        public boolean isAvailableFor(ChannelUnit.ChannelId channelId) {
            // Availability ignores channelId and follows the same rule as isValid.
            return level > 0;
        }

        public int getLevel() {
            return level;
        }
    }

    static {
        makeupModes = ImmutableList.of(
                BeautyMode.EYE_SHADOW,
                BeautyMode.EYE_LINES,
                BeautyMode.EYE_LASHES,
                BeautyMode.EYE_BROW,
                BeautyMode.EYE_CONTACT,
                BeautyMode.LIP_STICK,
                BeautyMode.LIP_ART,
                BeautyMode.BLUSH,
                BeautyMode.SKIN_TONER,
                BeautyMode.FACE_CONTOUR,
                BeautyMode.WIG,
                BeautyMode.HAIR_DYE,
                BeautyMode.DOUBLE_EYELID,
                BeautyMode.FACE_ART,
                BeautyMode.BACKGROUND,
                BeautyMode.EYE_WEAR,
                BeautyMode.HAIR_BAND,
                BeautyMode.NECKLACE,
                BeautyMode.EARRINGS,
                BeautyMode.HAT,
                BeautyMode.COLOR_EFFECT
        );
        faceShapeModes = ImmutableList.of(
                BeautyMode.FACE_RESHAPE,
                BeautyMode.FACE_RESHAPE_LEFT,
                BeautyMode.FACE_RESHAPE_RIGHT,
                BeautyMode.HEAD_SIZE,
                BeautyMode.CHIN_RESHAPE,
                BeautyMode.CHIN_RESHAPE_LEFT,
                BeautyMode.CHIN_RESHAPE_RIGHT,
                BeautyMode.CHIN_LENGTH,
                BeautyMode.HEAD_TOP,
                BeautyMode.FACE_SHORTEN,
                BeautyMode.FACE_LESSEN,
                BeautyMode.FACE_LESSEN_LEFT,
                BeautyMode.FACE_LESSEN_RIGHT,
                BeautyMode.FACE_MIDDLE,
                BeautyMode.FACE_WIDTH,
                BeautyMode.APPLE_CHEEK,
                BeautyMode.FACE_CHEEKBONE,
                BeautyMode.FACE_JAW,
                BeautyMode.FACE_FOREHEAD,
                BeautyMode.FACE_TEMPLE,
                BeautyMode.FACE_TEMPLE_LEFT,
                BeautyMode.FACE_TEMPLE_RIGHT,
                BeautyMode.V_SHAPE_FACE,
                BeautyMode.V_SHAPE_FACE_LEFT,
                BeautyMode.V_SHAPE_FACE_RIGHT,
                BeautyMode.POINTY_CHIN,
                BeautyMode.POINTY_CHIN_LEFT,
                BeautyMode.POINTY_CHIN_RIGHT,
                BeautyMode.CONTOUR_NOSE,
                BeautyMode.NOSE_SIZE,
                BeautyMode.NOSE_LENGTH,
                BeautyMode.NOSE_BRIDGE,
                BeautyMode.NOSE_TIP,
                BeautyMode.NOSE_WING,
                BeautyMode.NOSE_WIDTH,
                BeautyMode.NOSE_ROOT,
                BeautyMode.LIP_SIZE,
                BeautyMode.LIP_WIDTH,
                BeautyMode.LIP_HEIGHT,
                BeautyMode.LIP_HEIGHT_UPPER,
                BeautyMode.LIP_HEIGHT_LOWER,
                BeautyMode.LIP_PEAK,
                BeautyMode.EYE_SIZE,
                BeautyMode.EYE_SIZE_LEFT,
                BeautyMode.EYE_SIZE_RIGHT,
                BeautyMode.EYE_WIDTH,
                BeautyMode.EYE_HEIGHT,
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
                BeautyMode.EYE_TAIL_RIGHT
        );
        // Same order as makeupModes, minus LIP_ART, BACKGROUND and COLOR_EFFECT. Keep the two
        // lists in step when adding modes.
        filterModes = ImmutableList.of(
                BeautyMode.EYE_SHADOW,
                BeautyMode.EYE_LINES,
                BeautyMode.EYE_LASHES,
                BeautyMode.EYE_BROW,
                BeautyMode.EYE_CONTACT,
                BeautyMode.LIP_STICK,
                BeautyMode.BLUSH,
                BeautyMode.SKIN_TONER,
                BeautyMode.FACE_CONTOUR,
                BeautyMode.WIG,
                BeautyMode.HAIR_DYE,
                BeautyMode.DOUBLE_EYELID,
                BeautyMode.FACE_ART,
                BeautyMode.EYE_WEAR,
                BeautyMode.HAIR_BAND,
                BeautyMode.NECKLACE,
                BeautyMode.EARRINGS,
                BeautyMode.HAT
        );

    }

    /**
     * Resets every field to its "unset" sentinel. Most integer levels use -1000, while a few
     * integers and all floats use -1 or -1.0F. Code that reads a field must compare it against the
     * sentinel that field uses, and that sentinel must not be a valid value for it.
     */
    public AbstractMakeupState() {
        setLabel("default_original_looks");
        // Replaces the value from the field initializer. Both come from the same default look
        // intensity.
        setStrength(LookApplyHelper.getIntensityForLook(LookApplyHelper.LookInfo.defaultInstance()));
        setHasOverride(false);
        setEnabled(false);
        // A fresh state starts visible but disabled and with no override.
        setVisible(true);
        colorState = null;
        colorUnitsState = null;
        sizeStrengthState = null;
        baseState = null;
        secondaryState = null;
        tertiaryState = null;
        blendState = null;
        overlayState = null;
        patternState = null;
        overlayLayer = null;
        glossState = null;
        firstIntensity = -1000;
        brightness = -1000;
        contrast = -1000;
        firstColor = -1000;
        sharpness = -1000;
        secondDensity = -1000;
        glowLevel = -1000;
        contrast2 = -1.0F;
        radius = -1.0F;
        brightness2 = -1.0F;
        fadeStrength = -1.0F;
        fourthStrength = -1.0F;
        firstAlpha = -1000;
        highlightLevel2 = -1000;
        midtoneLevel = -1000;
        fourthAlpha = -1000;
        matteLevel = -1000;
        lipWidth = -1000;
        lipHeight = -1000;
        lipDepth = -1000;
        blushSize = -1000;
        // eyeLength, eyeWidth, noseBridge, lipBlend, faceAngle and eyeAngle use -1, not -1000, as
        // their unset value.
        eyeLength = -1;
        eyeWidth = -1;
        noseBridge = -1;
        jawShape = -1000;
        cheekLift = -1000;
        chinLength = -1000;
        browArch = -1000;
        browTilt = -1000;
        browWidth = -1000;
        eyeShape = -1000;
        lipBlend = -1;
        cheekWidth = -1000;
        noseTip = -1000;
        faceAngle = -1;
        eyeAngle = -1;
        jawWidth = -1000;
        chinShape = -1000;
        templeLevel = -1000;
        foreheadLevel = -1000;
        shineLevel = -1000;
        blushLevel = -1000;
        browLevel = -1000;
        eyelashLevel = -1000;
        liftLevel = -1000;
        contourLevel = -1000;
        hairLevel = -1000;
        foundationLevel = -1000;
        powderLevel = -1000;
        blendLevel = -1000;
        eyeSizeLevel = -1000;
        eyeOffset = -1000;
        secondaryLevel = -1000;
        // This group from fadeLevel through lipGloss also uses -1 as its unset value, except
        // faceStrength, which uses -1000.
        fadeLevel = -1;
        overlayLevel = -1;
        midtoneWeight = -1;
        coolLevel = -1;
        opacityLevel = -1.0F;
        faceStrength = -1000;
        skinLevel = -1;
        brightnessOffset = -1;
        tintLevel = -1;
        lipGloss = -1;
        visibleFlag = null;
        secondaryToggle = null;
        backgroundState = null;
        setPatternMakeupState(null);
        setSecondaryLayer(null);
        setMainLayer(null);
        setOverlayEnabled(false);
        setColorEnabled(false);
        sceneId = -1000;
        hairLength = -1000;
        hairVolume = -1000;
        strokeCount = -1000;
        glowIntensity = -1000;
        strokeOpacity = -1000;
        blendStrength = -1000;
        sceneVariant = -1000;
        jawLevel = -1000;
        bronzerLevel = -1000;
        eyeLinerLevel = -1000;
        cheekLevel = -1000;
        noseLevel = -1000;
        highlightLevel = -1000;
        lipLevel = -1000;
        eyeshadowLevel = -1000;
        // The last five filter levels use -1 as their unset value.
        sharpenLevel = -1;
        tonerLevel = -1;
        vignetteLevel = -1;
        mistLevel = -1;
        grainLevel = -1;
    }

    /**
     * Copy constructor. It first applies all defaults through this(), so a null source yields a
     * default state instead of throwing.
     */
    public AbstractMakeupState(AbstractMakeupState other) {
        this();
        if (other == null) {
            return;
        }
        setLabel(other.label);
        setStrength(other.strength);
        setHasOverride(other.hasOverride);
        setEnabled(other.enabled);
        setVisible(other.isVisible);
        setStyleId(other.styleId);
        // Each nested layer is copied only when present, so a null in the source stays null in the
        // copy.
        colorState = other.getColorState() == null ? null : new EyebrowState(other.getColorState());
        colorUnitsState = other.getColorUnitsState() == null ? null : new ColorUnitsState(other.getColorUnitsState());
        sizeStrengthState = other.getSizeStrengthState() == null ? null : new SizeStrengthState(other.getSizeStrengthState());
        baseState = other.getBaseState() == null ? null : new MakeupLayer(other.getBaseState());
        secondaryState = other.getSecondaryState() == null ? null : new MakeupLayer(other.getSecondaryState());
        gradientState = other.getGradientState() == null ? null : new NamedColorState(other.getGradientState());
        tertiaryState = other.getTertiaryState() == null ? null : new MakeupLayer(other.getTertiaryState());
        patternState = other.getPatternState() == null ? null : new PatternState(other.getPatternState());
        blendState = other.getBlendState() == null ? null : new FenveBexLayer(other.getBlendState());
        overlayState = other.getOverlayState() == null ? null : new ReshapeState(other.getOverlayState());
        backgroundState = other.getBackgroundState() == null ? null : new BackgroundLayer(other.getBackgroundState());
        overlayLayer = other.getOverlayLayer() == null ? null : new OverlayLayer(other.getOverlayLayer());
        glossState = other.getGlossState() == null ? null : new OverlayLayer(other.getGlossState());
        firstIntensity = other.getFirstIntensity();
        brightness = other.getBrightness();
        contrast = other.getContrast();
        firstColor = other.getFirstColor();
        sharpness = other.getSharpness();
        secondDensity = other.getSecondDensity();
        glowLevel = other.getGlowLevel();
        contrast2 = other.getContrast2();
        radius = other.getRadius();
        brightness2 = other.getBrightness2();
        fadeStrength = other.getFadeStrength();
        fourthStrength = other.getFourthStrength();
        firstAlpha = other.getFirstAlpha();
        highlightLevel2 = other.getHighlightLevel2();
        midtoneLevel = other.getMidtoneLevel();
        fourthAlpha = other.getFourthAlpha();
        matteLevel = other.getMatteLevel();
        lipWidth = other.getLipWidth();
        lipHeight = other.getLipHeight();
        lipDepth = other.getLipDepth();
        blushSize = other.getBlushSize();
        eyeLength = other.getEyeLength();
        eyeWidth = other.getEyeWidth();
        noseBridge = other.getNoseBridge();
        jawShape = other.getJawShape();
        cheekLift = other.getCheekLift();
        chinLength = other.getChinLength();
        browArch = other.getBrowArch();
        browTilt = other.getBrowTilt();
        browWidth = other.getBrowWidth();
        eyeShape = other.getEyeShape();
        lipBlend = other.getLipBlend();
        cheekWidth = other.getCheekWidth();
        noseTip = other.getNoseTip();
        faceAngle = other.getFaceAngle();
        eyeAngle = other.getEyeAngle();
        jawWidth = other.getJawWidth();
        chinShape = other.getChinShape();
        templeLevel = other.getTempleLevel();
        foreheadLevel = other.getForeheadLevel();
        shineLevel = other.getShineLevel();
        blushLevel = other.getBlushLevel();
        browLevel = other.getBrowLevel();
        eyelashLevel = other.getEyelashLevel();
        liftLevel = other.getLiftLevel();
        contourLevel = other.getContourLevel();
        hairLevel = other.getHairLevel();
        foundationLevel = other.getFoundationLevel();
        powderLevel = other.getPowderLevel();
        blendLevel = other.blendLevel;
        sharpenLevel = other.sharpenLevel;
        tonerLevel = other.tonerLevel;
        vignetteLevel = other.vignetteLevel;
        mistLevel = other.mistLevel;
        grainLevel = other.grainLevel;
        eyeSizeLevel = other.getEyeSizeLevel();
        eyeOffset = other.getEyeOffset();
        opacityLevel = other.getOpacityLevel();
        // faceShapeLayer is shared by reference, not copied, so edits to it affect both states.
        faceShapeLayer = other.getFaceShapeLayer();
        faceStrength = other.getFaceStrength();
        secondaryLevel = other.getSecondaryLevel();
        fadeLevel = other.getFadeLevel();
        overlayLevel = other.getOverlayLevel();
        midtoneWeight = other.getMidtoneWeight();
        coolLevel = other.getCoolLevel();
        skinLevel = other.getSkinLevel();
        brightnessOffset = other.getBrightnessOffset();
        tintLevel = other.getTintLevel();
        lipGloss = other.getLipGloss();
        visibleFlag = other.getVisibleFlag();
        secondaryToggle = other.getSecondaryToggle();
        tertiaryToggle = other.getTertiaryToggle();
        eyeWearMakeup = other.getEyeWearMakeup() != null ? new EyeWearState(other.getEyeWearMakeup()) : null;
        hairBandState = other.getHairBandState() != null ? new HairBandState(other.getHairBandState()) : null;
        glowState = other.getGlowState() != null ? new NecklaceState(other.getGlowState()) : null;
        earringsState = other.getEarringsState() != null ? new CropLayer(other.getEarringsState()) : null;
        hatSetting = other.getHatSetting() != null ? new HatSetting(other.getHatSetting()) : null;
        // Set through setters, matching how the default constructor resets these fields.
        setPatternMakeupState(other.getPatternMakeupState() == null ? null : new PatternMakeupState(other.getPatternMakeupState()));
        setSecondaryLayer(other.getSecondaryLayer() == null ? null : new ColorLayer(other.getSecondaryLayer()));
        setMainLayer(other.getMainLayer() == null ? null : new ColorLayer(other.getMainLayer()));
        setOverlayEnabled(other.overlayEnabled);
        setColorEnabled(other.colorEnabled);
        // Assigned again here after setStyleId above. Both calls use the same source value.
        styleId = other.styleId;
        // These layers and detailLayer are shared by reference with the source. Mutating one
        // changes the other.
        foundationState = other.foundationState;
        peltaRelState = other.peltaRelState;
        referenceLayer = other.referenceLayer;
        facepartsColorLayer = other.facepartsColorLayer;
        accentColorLayer = other.accentColorLayer;
        // levelState, concealerState and backgroundItemState are copied, not shared.
        levelState = other.getLevelState() == null ? null : new LevelState(other.getLevelState());
        concealerState = other.concealerState != null ? new EffectState(other.concealerState) : null;
        backgroundItemState = other.backgroundItemState != null ? new ItemInfo(other.backgroundItemState) : null;
        detailLayer = other.detailLayer;
        // The AI settings and aiModeIndex are copied by reference or value as-is, with no deep
        // copy.
        aiHairStyle = other.aiHairStyle;
        aiPhotoRepair = other.aiPhotoRepair;
        aiClothing = other.aiClothing;
        aiTransfer = other.aiTransfer;
        aiExpression = other.aiExpression;
        aiExpansion = other.aiExpansion;
        aiRetake = other.aiRetake;
        aiScene = other.aiScene;
        agingSetting = other.agingSetting;
        aiModeIndex = other.aiModeIndex;

        // The scene, hair, stroke and region levels are plain ints copied directly from the source
        // fields.
        sceneId = other.sceneId;
        hairLength = other.hairLength;
        hairVolume = other.hairVolume;
        strokeCount = other.strokeCount;
        glowIntensity = other.glowIntensity;
        strokeOpacity = other.strokeOpacity;
        blendStrength = other.blendStrength;
        sceneVariant = other.sceneVariant;
        jawLevel = other.jawLevel;
        bronzerLevel = other.bronzerLevel;
        eyeLinerLevel = other.eyeLinerLevel;
        cheekLevel = other.cheekLevel;
        noseLevel = other.noseLevel;
        highlightLevel = other.highlightLevel;
        lipLevel = other.lipLevel;
        eyeshadowLevel = other.eyeshadowLevel;
    }
}
