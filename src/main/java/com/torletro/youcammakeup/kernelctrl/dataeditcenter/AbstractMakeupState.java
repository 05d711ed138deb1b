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
import android.database.sqlite.SQLiteDatabase;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import com.torletro.youcammakeup.database.ymk.background.BackgroundInfo;
import com.torletro.youcammakeup.database.ymk.background.BackgroundInfoDao;
import com.torletro.youcammakeup.database.ymk.background.BackgroundUsageType;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.template.SkuTemplateUtils;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.utility.BackgroundColors;
import com.pf.common.utility.Log;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import app.multilayer.DatabaseHelper;
import threading.ThreadChecks;
import android.util.Pair;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackInfo;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackInfoDao;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackItemInfo;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackItemInfoDao;
import com.torletro.youcammakeup.database.ymk.skuset.SkuSet;
import com.torletro.youcammakeup.kernelctrl.sku.SkuDataSource2;
import com.torletro.youcammakeup.selfie.SelfieEffectLookup;
import com.torletro.youcammakeup.unit.sku.SkuSetUnit;
import com.torletro.youcammakeup.widgetpool.panel.ng.peltarel.ColoringSection;
import com.google.common.base.Optional;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.pf.ymk.model.YMKPrimitiveData.ItemInfo;
import com.pf.ymk.model.YMKPrimitiveData.MakeupColor;
import com.pf.ymk.model.YMKPrimitiveData.Mask;
import com.pf.ymk.template.EffectInfo;
import com.pf.ymk.template.TemplateConsts;
import peltarel.PeltaRelUtilsKt;
import java.util.Collection;
import androidx.annotation.Nullable;
import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent;
import com.torletro.youcammakeup.clflurry.YMKSaveEvent;
import com.torletro.youcammakeup.jniproxy.UIShimmer;
import com.pf.common.gson.Gsonlizable;
import java.io.Serializable;
import pattern.palette.db.PatternPaletteInfo;
import pattern.palette.db.PatternPaletteInfoDao;
import com.torletro.youcammakeup.clflurry.ValsaVelEventHelper;
import com.torletro.youcammakeup.clflurry.ReshapeMinerixHelper;
import com.torletro.youcammakeup.clflurry.SaveFeatureEvent;
import com.pf.common.network.NetworkTaskManager;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import java.util.Set;
import com.torletro.youcammakeup.clflurry.YMKTryoutEvent;
import com.pf.ymk.model.ItemSubType;
import com.torletro.youcammakeup.jniproxy.VN_EyebrowMode;
import com.torletro.youcammakeup.camera.CameraConstants;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit.ChannelId;
import com.google.gson.JsonObject;
import com.pf.makeupcam.camera.PeltaRelPayload;
import com.pf.ymk.model.YMKPrimitiveData.FoundationIntensityMode;
import com.pf.ymk.model.YMKPrimitiveData.PeltaRelPatternType;
import com.pf.ymk.model.YMKPrimitiveData.Palette;
import java.util.HashMap;
import app.background.BackgroundPanel;
import color.ColorDao;
import com.torletro.youcammakeup.clflurry.FlurryBaseEvent.TryoutEventProvider;
import com.torletro.youcammakeup.database.ymk.effect.EffectUsageType;
import com.torletro.youcammakeup.jniproxy.UIPeltaRelMode;
import com.torletro.youcammakeup.regrouping.MakeupMenuBottomToolbarRegroupingViewModel;
import com.google.common.collect.Lists;
import com.pf.ymk.model.YMKFeatures.EventFeature;
import com.pf.ymk.model.YMKPrimitiveData.Effect.Position;
import com.pf.ymk.template.TemplateInfo;
import java.util.Objects;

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
    /**
     * The chained assignment starts defaultStrength and initialStrength at the same look
     * intensity. mergeStates relies on this: while the two are still equal, the override's
     * intensity counts as untouched.
     */
    /**
     * Chained assignment: both defaultStrength and initialStrength start at the look intensity
     * returned for the default LookInfo. Only defaultStrength is logged as the Looks value in
     * fillEvent; setInitialStrength changes initialStrength alone.
     */
    public int defaultStrength = initialStrength = LookApplyHelper.getIntensityForLook(LookApplyHelper.LookInfo.defaultInstance());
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
    public FoundationState patternState;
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
    public BackgroundState backgroundState;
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
    // Ai State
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

        public FaceShapeLayer(int smileLevel,
                              @NonNull UISmileMode smileMode) {
            // A face shape built without the flag is enabled.
            this(smileLevel, smileMode, true);
        }

        public FaceShapeLayer(int smileLevel,
                              @NonNull UISmileMode smileMode,
                              boolean enabled) {
            this.smileLevel = smileLevel;
            this.smileMode = smileMode;
            this.enabled = enabled;
        }

        public FaceShapeLayer(FaceShapeLayer other) {
            this(other.smileLevel, other.smileMode, other.enabled);
        }
    }

    /**
     * Builds a MakeupLayer from a FenveBexLayer and a ColorLayer and keeps both parts, plus the
     * primitive item info, for later copies.
     */
    /**
     * Wraps a FenveBexLayer and a ColorLayer into one MakeupLayer. Folder, effect item, colors and
     * strength come from primaryState, so primaryState must not be null.
     */
    /**
     * Wraps a lip-art layer and a color layer. The inherited ids are derived from them when the
     * object is built, and are not refreshed later.
     */
    public static final class ReshapeState extends MakeupLayer {
        public final YMKPrimitiveData.ItemInfo primitiveData;
        public final ColorLayer secondaryState;
        public final FenveBexLayer primaryState;

        public ReshapeState(@NonNull FenveBexLayer primaryState,
                @Nullable ColorLayer secondaryState,
                @Nullable YMKPrimitiveData.ItemInfo primitiveData) {
            // The pattern GUID is the first pattern of the secondary layer, or null when it has
            // none. The palette GUID, extra data, colors and intensity all come from the primary
            // layer.
            super(SkuManager.noSkuMetadata,
                    CollectionUtils.isCollectionEmpty(ColorLayer.getGuids(secondaryState)) ? null : (String) ColorLayer.getGuids(secondaryState).get(0),
                    primaryState.getPaletteId(),
                    primaryState.getLookId(),
                    primaryState.getColors(),
                    primaryState.getStrength());
            this.primaryState = primaryState;
            this.secondaryState = secondaryState;
            this.primitiveData = primitiveData;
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

        @Nullable
        public YMKPrimitiveData.ItemInfo getPrimitiveData() {
            return primitiveData;
        }

        @Nullable
        public ColorLayer getSecondaryState() {
            return secondaryState;
        }

        @NonNull
        public FenveBexLayer getPrimaryState() {
            return primaryState;
        }
    }

    /**
     * A single-color layer identified only by its name. It counts as valid only when that name is
     * non-empty.
     */
    /**
     * A MakeupLayer identified by name. It counts as available only when the name is non-empty and
     * PanelDataCenter has a valid entry for it on the given channel.
     */
    /**
     * A makeup layer whose SKU metadata is always the perfect SKU metadata. Its name and
     * availability come only from the item GUID.
     */
    /**
     * A makeup layer identified only by its GUID, using the default SKU. It counts as valid when
     * the GUID is non-empty and as available when a panel entry exists for the channel.
     */
    public static class NamedColorState extends MakeupLayer {
        public NamedColorState(String name,
                               float alpha,
                               YMKPrimitiveData.MakeupColor primaryColor) {
            super(SkuManager.noSkuMetadata, name, primaryColor, alpha);
        }
        public NamedColorState(NamedColorState src)
        {
            super(src);
        }

        @Override
        public boolean isValid() {
            return !TextUtils.isEmpty(getName());
        }

        @Override
        public boolean isAvailableFor(ChannelUnit.ChannelId channelId)
        {
            return hasName() && PanelDataCenter.hasPattern(getItemGuid(), channelId);
        }

        @Override
        public boolean hasName()
        {
            return !TextUtils.isEmpty(getItemGuid());
        }

        @Override
        public boolean isSupported(ChannelUnit.ChannelId channelId) {
            return isValid() && PanelDataCenter.hasPattern(getPatternGuid(), channelId);
        }

        @Override
        public boolean isAvailable(ChannelId channelId) {
            return isValid() && PanelDataCenter.hasPattern(getPatternId(), channelId);
        }
    }

    /**
     * A MakeupLayer with an extra integer size value. It is created without an effect item, since
     * null is passed to the super constructor.
     */
    /**
     * A makeup layer that also carries an integer size strength. It has no subpattern, because
     * null is always passed for it.
     */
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

        public SizeStrengthState(SizeStrengthState src)
        {
            super(src);
            this.sizeStrength = (src == null) ? -1 : src.getSizeStrength();
            this.colorId = (src == null) ? -1 : src.colorId;
        }

        @Override
        public String toString()
        {
            return super.toString() + ", getSizeStrength=" + getSizeStrength();
        }

        public int getSizeStrength() {
            return sizeStrength;
        }

        public void setSizeStrength(int sizeStrength) {
            this.sizeStrength = sizeStrength;
        }

        /** The layer's colour id: its first colour's (the camera eye colour panel sets it); -1 when not set. */
        public int colorId = -1;

        public void setColorId(int colorId) {
            this.colorId = colorId;
        }
    }

    /**
     * EyeWear, HairBand and Necklace states share the same shape. Each holds a transform copied
     * through UITransform.a and a visibility flag, tied to its own EventFeature.
     */
    /**
     * An accessory state tied to the EyeWear feature, with a transform and a visibility flag.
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
            this.transform = UITransform.copyOf(transform);
            this.visible = visible;
        }

        /**
         * The transform is duplicated through UITransform.a rather than shared. setTransform, by
         * contrast, stores the given reference directly.
         */
        public EyeWearState(EyeWearState other) {
            super(YMKFeatures.EventFeature.EyeWear, other.getMetadata(), other.getName(), other.getMask());
            this.transform = UITransform.copyOf(other.getTransform());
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
        /**
         * Unlike the constructors, this stores the given transform without copying. Changes to
         * that object show up in this state.
         */
        public void setTransform(UITransform transform) {
            this.transform = transform;
        }
    }

    /**
     * An accessory state tied to the HairBand feature, with an on-screen transform and a
     * visibility flag.
     */
    /**
     * A hair band effect whose transform is deep-copied in both constructors, so edits to the
     * caller's transform are not seen here. setTransform stores the given object without copying
     * it.
     */
    public static class HairBandState extends BaseEffect {

        public UITransform transform;
        public boolean visible;

        public HairBandState(SkuMetadata metadata, String key, UITransform transform, boolean visible) {
            super(YMKFeatures.EventFeature.HairBand, metadata, key, null);
            this.transform = UITransform.copyOf(transform);
            this.visible = visible;
        }

        public HairBandState(HairBandState other) {
            super(YMKFeatures.EventFeature.HairBand, other.getMetadata(), other.getName(), other.getMask());
            this.transform = UITransform.copyOf(other.getTransform());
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
            this.transform = UITransform.copyOf(transform);
            this.visible = visible;
        }

        public NecklaceState(NecklaceState other) {
            super(YMKFeatures.EventFeature.Necklace, other.getMetadata(), other.getName(), other.getMask());
            this.transform = UITransform.copyOf(other.getTransform());
            this.visible = other.isVisible();
        }

        public boolean isVisible() {
            return visible;
        }

        public UITransform getTransform() {
            return transform;
        }

        /**
         * The reference is stored as given, not copied as in the constructors.
         */
        public void setTransform(UITransform transform) {
            this.transform = transform;
        }
    }

    /**
     * A layer defined only by an integer level, with no name and a zero color and strength. A
     * level of zero or below means both invalid and unavailable.
     */
    /**
     * A layer that carries only a level, with no GUID, color 0 and intensity 0. A level of 0 or
     * below means the feature is off for both the validity and the availability checks.
     */
    public static final class LevelState extends MakeupLayer {
        public final int level;

        public LevelState(int level) {
            super(SkuManager.noSkuMetadata, null, new YMKPrimitiveData.MakeupColor(0), 0.0F);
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

        @Override
        public boolean isAvailable(ChannelUnit.ChannelId channelId) {
            return isValid();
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
        // Read by nothing; the modes a makeup state carries.
        supportedModes = ImmutableList.copyOf(makeupModes);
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
        setPeltaRel(null);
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
        baseLayer = other.getBaseLayer() == null ? null : new MakeupLayer(other.getBaseLayer());
        tertiaryState = other.getTertiaryState() == null ? null : new MakeupLayer(other.getTertiaryState());
        patternState = other.getPatternState() == null ? null : new FoundationState(other.getPatternState());
        blendState = other.getBlendState() == null ? null : new FenveBexLayer(other.getBlendState());
        overlayState = other.getOverlayState() == null ? null : new ReshapeState(other.getOverlayState());
        backgroundState = other.getBackgroundState() == null ? null : new BackgroundState(other.getBackgroundState());
        overlayLayer = other.getOverlayLayer() == null ? null : new OverlayLayer(other.getOverlayLayer());
        glossState = other.getGlossState() == null ? null : new OverlayLayer(other.getGlossState());
        firstIntensity = other.getFirstIntensity();
        brightness = other.getBrightness();
        sku = other.isSku();
        lipIntensity = other.getLipIntensity();
        hasSticker = other.hasSticker();
        stickerReady = other.isStickerReady();
        alignModeSet = other.isAlignModeSet();
        cameraState = other.isCameraState();
        hideCompare = other.isHideCompare();
        previewMode = other.isPreviewMode();
        reshaped = other.isReshaped();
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
        commonSetting = other.commonSetting;
        sharpenLevel = other.sharpenLevel;
        tonerLevel = other.tonerLevel;
        vignetteLevel = other.vignetteLevel;
        mistLevel = other.mistLevel;
        grainLevel = other.grainLevel;
        valsavelShape = other.valsavelShape;
        valsavelCheek = other.valsavelCheek;
        valsavelEyes = other.valsavelEyes;
        valsavelMouth = other.valsavelMouth;
        valsavelForehead = other.valsavelForehead;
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
        wigState = other.getWigState() != null ? new BackgroundItemState(other.getWigState()) : null;
        // Set through setters, matching how the default constructor resets these fields.
        setPeltaRel(other.getPeltaRel() == null ? null : new PatternMakeupState(other.getPeltaRel()));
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
    public static final List<BeautyMode> supportedModes;
    public Boolean tintFlag;
    public boolean editPending;
    public boolean fromLiveToEdit;
    public int initialStrength;
    public MakeupLayer baseLayer;
    public CropLayer accessoryState;
    public int brightnessLevel;
    public float saturation;
    public float glossIntensity;
    public float scale;
    public int renderWidth;
    public int renderHeight;
    public int offsetX;
    public int offsetY;
    public int scaleX;
    public int scaleY;
    public int rotation;
    public int opacity;
    public int blendMode;
    public int maskAlpha;
    public int maskScale;
    public int maskRotation;
    public int maskOffset;
    public int tintIndex;
    public int mistStrength;
    public int tintStrength;
    public int hueRange;
    public int saturationRange;
    public int glossLevel;
    public int sparkleLevel;
    public int alphaOffset;
    public int fadeLevelAlt;
    public int warmLevel;
    public int coolLevelAlt;
    public float alphaLevel;
    public int sceneLevel;
    public int vibrance;
    public int opacityOffset;
    public int contrastLevel;
    public Boolean flagged;
    public int faceLevel;
    public int maskLevel;
    public int maskOffsetLevel;
    public int strokeLevel;
    public int sizeLevel;
    public int scaleFactor;
    public int peltaRelLevel;
    public Boolean overrideFlag;
    public NecklaceState necklaceState;
    public EffectState effectState;
    public EyeWearState eyeWearState;
    public ColorUnitsState altColorUnitsState;
    public FenveBexLayer altBlendState;
    public MakeupLayer firstAltLayer;
    public MakeupLayer secondAltLayer;
    public MakeupLayer thirdAltLayer;
    public LevelState filterState;
    public BackgroundState backgroundImageState;
    public AiSceneSetting aiStyle;
    public int selectedFaceCount;

    /**
     * Builds a background layer from an effect. When previous has the same name, the new layer
     * keeps its id; otherwise it gets a fresh random id under the default folder. Must run off the
     * main thread because the SKU metadata lookup is done here.
     */
    @WorkerThread
    public static BackgroundItemState createBackgroundLayer(YMKPrimitiveData.Effect effect, BackgroundItemState previous) {
        ThreadChecks.assertWorkerThread();
        List<YMKPrimitiveData.MakeupColor> makeupColors = getEffectColors(effect);
        String sku = SkuTemplateUtils.resolveSkuImage(effect.getPatternId());
        SkuMetadata metadata = SkuManager.createDefaultSkuFlow().getMetadata(sku, SkuUnit.isSelectedSku(sku));
        // Strength is 100 minus the first color's intensity (an intensity of 30 gives 70). With no
        // colors it falls back to 50.
        return new BackgroundItemState(metadata,
                effect.getPatternId(),
                effect.getPaletteGuid(),
                makeupColors,
                makeupColors != null  && !makeupColors.isEmpty() ? 100 - makeupColors.get(0).getIntensity() : 100/2.0f,
                previous != null && previous.getName().equals(effect.getPatternId()) ? previous.getBackgroundId() : Stylist.DEFAULT_FOLDER + "/" + UUID.randomUUID(),
                previous != null && !TextUtils.isEmpty(previous.getName()) ? UITransform.copyOf(previous.getTransform()) : null,
                previous != null && previous.isFlipped(),
                previous == null || previous.isVisible()
        );
    }

    // Copies every value that is set in override onto original; -1000, -1 and null mark unset values.
    public static AbstractMakeupState mergeStates(final AbstractMakeupState original, final AbstractMakeupState override) {
        original.setLabel(TextUtils.isEmpty(override.label) ? original.label : override.label);
        // When override's two strengths are still equal, it never changed its intensity, so
        // original keeps its own.
        original.setIntensity(override.defaultStrength == override.initialStrength ? original.defaultStrength : override.defaultStrength);
        // These flags are copied unconditionally; they have no "unset" value.
        original.setHasOverride(override.hasOverride);
        original.setEnabled(override.enabled);
        // Visibility is OR-ed, so a merge can turn it on but never off.
        original.setVisible(original.isVisible || override.isVisible);

        original.hairBandState = override.getHairBandState() == null ? original.hairBandState : new HairBandState(override.getHairBandState());
        original.colorState = override.getColorState() == null ? original.colorState : new EyebrowState(override.getColorState());
        original.sizeStrengthState = override.getSizeStrengthState() == null ? original.sizeStrengthState : new SizeStrengthState(override.getSizeStrengthState());
        original.baseState = override.getBaseState() == null ? original.baseState : new MakeupLayer(override.getBaseState());
        original.secondaryState = override.getSecondaryState() == null ? original.secondaryState : new MakeupLayer(override.getSecondaryState());
        original.gradientState = override.getGradientState() == null ? original.gradientState : new NamedColorState(override.getGradientState());
        original.baseLayer = override.getBaseLayer() == null ? original.baseLayer : new MakeupLayer(override.getBaseLayer());
        original.accessoryState = override.getAccessoryState() == null ? original.accessoryState : new CropLayer(override.getAccessoryState());
        original.blendState = override.getBlendState() == null ? original.blendState : new FenveBexLayer(override.getBlendState());
        original.overlayState = override.getOverlayState() == null ? original.overlayState : new ReshapeState(override.getOverlayState());
        original.backgroundState = override.getBackgroundState() == null ? original.backgroundState : new BackgroundState(override.getBackgroundState());
        original.overlayLayer = override.getOverlayLayer() == null ? original.overlayLayer : new OverlayLayer(override.getOverlayLayer());
        original.glossState = override.getGlossState() == null ? original.glossState : new OverlayLayer(override.getGlossState());
        original.firstIntensity = override.getFirstIntensity() == -1000 ? original.getFirstIntensity() : override.getFirstIntensity();
        original.brightnessLevel = override.getBrightnessLevel() == -1000 ? original.getBrightnessLevel() : override.getBrightnessLevel();
        original.contrast = override.getContrast() == -1000 ? original.getContrast() : override.getContrast();
        original.strength = override.getStrength() == -1000 ? original.getStrength() : override.getStrength();
        original.sharpness = override.getSharpness() == -1000 ? original.getSharpness() : override.getSharpness();
        original.secondDensity = override.getSecondDensity() == -1000 ? original.getSecondDensity() : override.getSecondDensity();
        original.glowLevel = override.getGlowLevel() == -1000 ? original.getGlowLevel() : override.getGlowLevel();
        // Float fields use -1.0F as the "unset" marker, except scale, which uses -1000.0F.
        original.contrast2 = override.getContrast2() == -1.0F ? original.getContrast2() : override.getContrast2();
        original.saturation = override.getSaturation() == -1.0F ? original.getSaturation() : override.getSaturation();
        original.brightness = override.getBrightness() == -1000 ? original.getBrightness() : override.getBrightness();
        original.glossIntensity = override.getGlossIntensity() == -1.0F ? original.getGlossIntensity() : override.getGlossIntensity();
        original.scale = override.getScale() == -1000.0F ? original.getScale() : override.getScale();
        original.renderWidth = override.getRenderWidth() == -1000 ? original.getRenderWidth() : override.getRenderWidth();
        original.renderHeight = override.getRenderHeight() == -1000 ? original.getRenderHeight() : override.getRenderHeight();
        original.offsetX = override.getOffsetX() == -1000 ? original.getOffsetX() : override.getOffsetX();
        original.offsetY = override.getOffsetY() == -1000 ? original.getOffsetY() : override.getOffsetY();
        original.scaleX = override.getScaleX() == -1000 ? original.getScaleX() : override.getScaleX();
        original.scaleY = override.getScaleY() == -1000 ? original.getScaleY() : override.getScaleY();
        original.rotation = override.getRotation() == -1000 ? original.getRotation() : override.getRotation();
        original.opacity = override.getOpacity() == -1000 ? original.getOpacity() : override.getOpacity();
        original.blendMode = override.getBlendMode() == -1000 ? original.getBlendMode() : override.getBlendMode();
        // This field and some below use -1 instead of -1000 as their "unset" marker. Keep each
        // field's marker in step with its default value.
        original.eyeLength = override.getEyeLength() == -1 ? original.getEyeLength() : override.getEyeLength();
        original.eyeWidth = override.getEyeWidth() == -1 ? original.getEyeWidth() : override.getEyeWidth();
        original.noseBridge = override.getNoseBridge() == -1 ? original.getNoseBridge() : override.getNoseBridge();
        original.maskAlpha = override.getMaskAlpha() == -1000 ? original.getMaskAlpha() : override.getMaskAlpha();
        original.maskScale = override.getMaskScale() == -1000 ? original.getMaskScale() : override.getMaskScale();
        original.maskRotation = override.getMaskRotation() == -1000 ? original.getMaskRotation() : override.getMaskRotation();
        original.maskOffset = override.getMaskOffset() == -1000 ? original.getMaskOffset() : override.getMaskOffset();
        original.tintIndex = override.getTintIndex() == -1000 ? original.getTintIndex() : override.getTintIndex();
        original.mistStrength = override.getMistStrength() == -1000 ? original.getMistStrength() : override.getMistStrength();
        original.tintStrength = override.getTintStrength() == -1000 ? original.getTintStrength() : override.getTintStrength();
        original.hueRange = override.getHueRange() == -1 ? original.getHueRange() : override.getHueRange();
        original.saturationRange = override.getSaturationRange() == -1000 ? original.getSaturationRange() : override.getSaturationRange();
        original.secondaryLevel = override.getSecondaryLevel() == -1000 ? original.getSecondaryLevel() : override.getSecondaryLevel();
        original.fadeLevel = override.getFadeLevel() == -1 ? original.getFadeLevel() : override.getFadeLevel();
        original.coolLevel = override.getCoolLevel() == -1 ? original.getCoolLevel() : override.getCoolLevel();
        original.midtoneLevel = override.getMidtoneLevel() == -1000 ? original.getMidtoneLevel() : override.getMidtoneLevel();
        original.glossLevel = override.getGlossLevel() == -1000 ? original.getGlossLevel() : override.getGlossLevel();
        original.matteLevel = override.getMatteLevel() == -1000 ? original.getMatteLevel() : override.getMatteLevel();
        original.sparkleLevel = override.getSparkleLevel() == -1000 ? original.getSparkleLevel() : override.getSparkleLevel();
        original.shineLevel = override.getShineLevel() == -1000 ? original.getShineLevel() : override.getShineLevel();
        original.blushLevel = override.getBlushLevel() == -1000 ? original.getBlushLevel() : override.getBlushLevel();
        original.browLevel = override.getBrowLevel() == -1000 ? original.getBrowLevel() : override.getBrowLevel();
        original.eyelashLevel = override.getEyelashLevel() == -1000 ? original.getEyelashLevel() : override.getEyelashLevel();
        original.liftLevel = override.getLiftLevel() == -1000 ? original.getLiftLevel() : override.getLiftLevel();
        original.contourLevel = override.getContourLevel() == -1000 ? original.getContourLevel() : override.getContourLevel();
        original.hairLevel = override.getHairLevel() == -1000 ? original.getHairLevel() : override.getHairLevel();
        original.foundationLevel = override.getFoundationLevel() == -1000 ? original.getFoundationLevel() : override.getFoundationLevel();
        original.powderLevel = override.getPowderLevel() == -1000 ? original.getPowderLevel() : override.getPowderLevel();
        original.blendLevel = override.getBlendLevel() == -1000 ? original.getBlendLevel() : override.getBlendLevel();
        original.sharpenLevel = override.getSharpenLevel() == -1 ? original.getSharpenLevel() : override.getSharpenLevel();
        original.tonerLevel = override.getTonerLevel() == -1 ? original.getTonerLevel() : override.getTonerLevel();
        original.vignetteLevel = override.getVignetteLevel() == -1 ? original.getVignetteLevel() : override.getVignetteLevel();
        original.mistLevel = override.getMistLevel() == -1 ? original.getMistLevel() : override.getMistLevel();
        original.peltaRelLevel = override.getPeltaRelLevel() == -1 ? original.getPeltaRelLevel() : override.getPeltaRelLevel();
        original.tintLevel = override.getTintLevel() == -1 ? original.getTintLevel() : override.getTintLevel();
        original.alphaOffset = override.getAlphaOffset() == -1000 ? original.getAlphaOffset() : override.getAlphaOffset();
        original.alphaLevel = override.getAlphaLevel() == -1.0F ? original.getAlphaLevel() : override.getAlphaLevel();
        // Assigned by reference, not copied, so original and override share the same pattern state
        // afterwards.
        original.peltaRel = override.getPeltaRel() == null ? original.getPeltaRel() : override.getPeltaRel();
        original.sceneLevel = override.getSceneLevel() == -1000 ? original.getSceneLevel() : override.getSceneLevel();
        original.sceneId = override.getSceneId() == -1000 ? original.getSceneId() : override.getSceneId();
        original.fadeLevelAlt = override.getFadeLevelAlt() == -1 ? original.getFadeLevelAlt() : override.getFadeLevelAlt();
        original.grainLevel = override.getGrainLevel() == -1 ? original.getGrainLevel() : override.getGrainLevel();
        original.warmLevel = override.getWarmLevel() == -1 ? original.getWarmLevel() : override.getWarmLevel();
        original.coolLevelAlt = override.getCoolLevelAlt() == -1 ? original.getCoolLevelAlt() : override.getCoolLevelAlt();
        original.vibrance = override.getVibrance() == -1 ? original.getVibrance() : override.getVibrance();
        original.brightnessOffset = override.getBrightnessOffset() == -1 ? original.getBrightnessOffset() : override.getBrightnessOffset();
        original.opacityOffset = override.getOpacityOffset() == -1 ? original.getOpacityOffset() : override.getOpacityOffset();
        original.contrastLevel = override.getContrastLevel() == -1 ? original.getContrastLevel() : override.getContrastLevel();
        original.visibleFlag = override.getVisibleFlag() == null ? original.getVisibleFlag() : override.getVisibleFlag();
        original.flagged = override.getFlagged() == null ? original.getFlagged() : override.getFlagged();
        // Same keep-unless-set rule as above, written with the condition reversed.
        original.glowState = override.getGlowState() != null ? new NecklaceState(override.getGlowState()) : original.glowState;
        original.concealerState = override.getEffectState() != null ? new EffectState(override.getEffectState()) : original.concealerState;
        original.eyeWearMakeup = override.getEyeWearMakeup() != null ? new EyeWearState(override.getEyeWearMakeup()) : original.eyeWearMakeup;
        original.hatSetting = override.getHatSetting() != null ? new HatSetting(override.getHatSetting()) : original.hatSetting;
        original.levelState = override.getLevelState() != null ? new LevelState(override.getLevelState()) : original.levelState;
        original.setColorUnitsState(override.getColorUnitsState() == null ? original.colorUnitsState : new ColorUnitsState(override.getColorUnitsState()));
        original.setSecondaryLayer(override.getSecondaryLayer() == null ? original.secondaryLayer : new ColorLayer(override.getSecondaryLayer()));
        original.setMainLayer(override.getMainLayer() == null ? original.mainLayer : new ColorLayer(override.getMainLayer()));
        original.setEditPending(override.editPending);
        original.setFromLiveToEdit(override.fromLiveToEdit);
        original.setFaceShapeLayer(override.getFaceShapeLayer() == null ? original.faceShapeLayer : new FaceShapeLayer(override.getFaceShapeLayer()));
        original.setBackgroundImageState(override.getBackgroundImageState() == null ? original.backgroundImageState : new BackgroundState(override.getBackgroundImageState()));
        AiSceneSetting aiStyle = override.aiStyle;
        original.setAiStyle(aiStyle == null ? original.aiStyle : aiStyle);
        AiHairStyleSetting aiHairStyle = override.aiHairStyle;
        original.setAiHairStyle(aiHairStyle == null ? original.aiHairStyle : aiHairStyle);
        AiPhotoRepairSetting aiPhotoRepair = override.aiPhotoRepair;
        original.setAiPhotoRepair(aiPhotoRepair == null ? original.aiPhotoRepair : aiPhotoRepair);
        AiClothingSetting aiClothing = override.aiClothing;
        original.setAiClothing(aiClothing == null ? original.aiClothing : aiClothing);
        // These Ai settings are always replaced, so a null in override clears original's value.
        // The other Ai settings keep original's value when override's is null.
        original.setAiTransfer(override.aiTransfer);
        original.setAiExpression(override.aiExpression);
        original.setAiExpansion(override.aiExpansion);
        original.setAiRetake(override.aiRetake);
        original.setAiScene(override.aiScene);
        AiAgingSetting agingSetting = override.agingSetting;
        original.setAgingSetting(agingSetting == null ? original.agingSetting : agingSetting);
        // selectedFaceCount has no "unset" marker and is always taken from override.
        original.setSelectedFaceCount(override.selectedFaceCount);
        original.faceLevel = override.getFaceLevel() == -1000 ? original.getFaceLevel() : override.getFaceLevel();
        original.maskLevel = override.getMaskLevel() == -1000 ? original.getMaskLevel() : override.getMaskLevel();
        original.maskOffsetLevel = override.getMaskOffsetLevel() == -1000 ? original.getMaskOffsetLevel() : override.getMaskOffsetLevel();
        original.strokeCount = override.getStrokeCount() == -1000 ? original.getStrokeCount() : override.getStrokeCount();
        original.strokeLevel = override.getStrokeLevel() == -1000 ? original.getStrokeLevel() : override.getStrokeLevel();
        original.strokeOpacity = override.getStrokeOpacity() == -1000 ? original.getStrokeOpacity() : override.getStrokeOpacity();
        original.sizeLevel = override.getSizeLevel() == -1000 ? original.getSizeLevel() : override.getSizeLevel();
        original.sceneVariant = override.getSceneVariant() == -1000 ? original.getSceneVariant() : override.getSceneVariant();
        original.scaleFactor = override.getScaleFactor() == -1000 ? original.getScaleFactor() : override.getScaleFactor();
        original.bronzerLevel = override.getBronzerLevel() == -1000 ? original.getBronzerLevel() : override.getBronzerLevel();
        original.eyeLinerLevel = override.getEyeLinerLevel() == -1000 ? original.getEyeLinerLevel() : override.getEyeLinerLevel();
        original.cheekLevel = override.getCheekLevel() == -1000 ? original.getCheekLevel() : override.getCheekLevel();
        original.noseLevel = override.getNoseLevel() == -1000 ? original.getNoseLevel() : override.getNoseLevel();
        original.highlightLevel = override.getHighlightLevel() == -1000 ? original.getHighlightLevel() : override.getHighlightLevel();
        original.lipLevel = override.getLipLevel() == -1000 ? original.getLipLevel() : override.getLipLevel();
        original.eyeshadowLevel = override.getEyeshadowLevel() == -1000 ? original.getEyeshadowLevel() : override.getEyeshadowLevel();
        return original;
    }

    /**
     * Indexes outside the palette are ignored and leave the mask unchanged.
     */
    public static void applyPaletteColor(BaseEffect state, int colorIndex) {
        PanelDataCenter.MaskColorList coloredMaskList = PanelDataCenter.buildColoredMasks(state.getName());
        if (colorIndex >= 0 && colorIndex < coloredMaskList.size()) {
            state.setMask(coloredMaskList.getMask(colorIndex));
        }
    }

    /**
     * Never returns null. A missing effect, a missing color list or an out-of-range index all give
     * a new color built with 0, and the caller's stack is logged.
     */
    public static YMKPrimitiveData.MakeupColor getEffectColor(YMKPrimitiveData.Effect effect, int colorIndex) {
        List<YMKPrimitiveData.MakeupColor> list;
        YMKPrimitiveData.MakeupColor color;
        if (effect != null && (list = effect.getColors()) != null && colorIndex >= 0 && colorIndex < list.size()) {
            color = list.get(colorIndex);
        } else {
            color = null;
        }
        if (color == null) {
            color = new YMKPrimitiveData.MakeupColor(0);
            Log.info("getEffectMakeupColor", "Create a default color.\n" + Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        return color;
    }

    /**
     * Never returns an empty list, so callers can read index 0. Effects with no colors get a
     * single color built with 0.
     */
    public static List<YMKPrimitiveData.MakeupColor> getEffectColors(@NonNull YMKPrimitiveData.Effect effect) {
        final List<YMKPrimitiveData.MakeupColor> list;
        if (effect.getColorCount() > 0) {
            list = effect.getColors();
        } else {
            list = new ArrayList<>();
            list.add(new YMKPrimitiveData.MakeupColor(0));
            Log.info("getEffectMakeupColor", "Create a default color.\n" + Arrays.toString(Thread.currentThread().getStackTrace()));
        }
        return list;
    }

    /**
     * Resolves an effect's background in a fixed order: custom image, legacy built-in guid,
     * featured guid, guid color (only at strength 64 or more), then explicit color value, then
     * database, then built-in lookup. Returns null when nothing matches.
     */
    @WorkerThread
    public static BackgroundState createBackgroundState(YMKPrimitiveData.Effect effect, String folderName, float strength) {
        ThreadChecks.assertWorkerThread();
        if (TextUtils.equals(effect.getBackground().getGuid(), "Background_custom_image")) {
            // Strips the "background/" prefix so the name works both as the thumbnail and as the
            // sticker file name.
            final String thumbnail = effect.getBackground().getImagePath().replace("background/", "");
            final String rootFolder;
            // Custom images saved as custom_image.jpg or .png live under the folder's own
            // background directory. Any other file name is taken from the default channel folder.
            if (TextUtils.equals(thumbnail, "custom_image.jpg") || TextUtils.equals(thumbnail, "custom_image.png")) {
                rootFolder = DownloadFolderHelper.getCustomFolder() + "/" + folderName + "/background";
            } else {
                rootFolder = DownloadFolderHelper.getChannelRoot(ChannelUnit.getDefaultChannelId()) + "/";
            }
            // Builds inline version-2 background JSON with one centered static sticker. Keep the
            // version here equal to setVersion below.
            final String data = "{" +
                    "\"version\":2," +
                    "\"guid\":\"Background_custom_image\"," +
                    "\"thumbnail\":\"" + thumbnail + "\"," +
                    "\"background_sticker\":[" +
                    "{" +
                    "\"file_name\":\"" + thumbnail + "\"," +
                    "\"align_mode\":\"align_center\"," +
                    "\"sticker_type\":\"static\"" +
                    "}" +
                    "]" +
                    "}";
            final BackgroundInfo backgroundInfo = new BackgroundInfo.BackgroundInfoBuilder()
                    .setGuid(effect.getBackground().getGuid())
                    .setRootFolder(rootFolder)
                    .setUsageType(BackgroundUsageType.FREE)
                    .setData(data)
                    .setVersion(2)
                    .build();

            return new BackgroundState(backgroundInfo);
        }
        // If a legacy or default guid has no matching catalog entry, the loop falls through to the
        // database lookup rather than trying the color checks.
        if (!TextUtils.isEmpty(effect.getBackground().getGuid()) && BackgroundColors.BackgroundCatalog.LEGACY_GUIDS.contains(effect.getBackground().getGuid())) {
            for (BackgroundInfo builtinBg : BackgroundColors.BackgroundCatalog.BUILT_IN_BACKGROUNDS) {
                if (TextUtils.equals(builtinBg.guid, effect.getBackground().getGuid())) {
                    return new BackgroundState(builtinBg);
                }
            }
        } else if (!TextUtils.isEmpty(effect.getBackground().getGuid()) && BackgroundColors.BackgroundCatalog.DEFAULT_GUIDS.contains(effect.getBackground().getGuid())) {
            for (BackgroundInfo defaultBg : BackgroundColors.BackgroundCatalog.FEATURED_BACKGROUNDS) {
                if (TextUtils.equals(defaultBg.guid, effect.getBackground().getGuid())) {
                    return new BackgroundState(defaultBg);
                }
            }
        } else {
            // Below strength 64, the guid's mapped color is skipped and only an explicit color
            // value can match on this branch.
            if (!TextUtils.isEmpty(effect.getBackground().getGuid()) && strength >= 64) {
                Map<String, String> colorsByGuid = BackgroundColors.BACKGROUND_COLORS_BY_GUID;
                if (colorsByGuid.containsKey(effect.getBackground().getGuid())) {
                    final String color = colorsByGuid.get(effect.getBackground().getGuid());
                    return new BackgroundState(BackgroundColors.createColorBackground(BackgroundColors.toKey(color)));
                }
            }
            if (!TextUtils.isEmpty(effect.getBackground().getColorValue())) {
                final String strengthColor = effect.getBackground().getColorValue();
                return new BackgroundState(BackgroundColors.createColorBackground(strengthColor));
            }
        }
        final SQLiteDatabase db = DatabaseHelper.getDatabase();
        // Without a database, the in-memory built-in lookup is skipped as well, and null is
        // returned.
        if (db != null) {
            final List<BackgroundInfo> info = BackgroundInfoDao.INSTANCE.getByGuids(db, Collections.singleton(effect.getBackground().getGuid()));
            if (!CollectionUtils.isCollectionEmpty(info)) {
                return new BackgroundState(info.get(0));
            }
            BackgroundInfo inMemory = BackgroundColors.findBuiltInBackground(effect.getBackground().getGuid());
            if (inMemory != null) {
                return new BackgroundState(inMemory);
            }
        }
        return null;
    }

    @WorkerThread
    public static MakeupLayer createMakeupLayer(YMKPrimitiveData.Effect effect) {
        ThreadChecks.assertWorkerThread();
        final List<MakeupColor> colorList = getEffectColors(effect);
        String itemGuid = SkuTemplateUtils.resolveSkuName(effect.getPaletteGuid());
        String packName = itemGuid;
        SkuMetadata skuData = SkuManager.createDefaultSkuFlow().getMetadata(packName, SkuUnit.isSelectedSku(packName));
        return new MakeupLayer(skuData, effect.getPatternId(), effect.getPaletteGuid(), effect.getSubPattern(), colorList, colorList.get(0).getIntensity());
    }
    public MakeupLayer tertiaryLayer;
    public ReshapeState reshapeState;
    public FenveBexLayer blendLayer;
    public OverlayLayer primaryOverlayLayer;
    public OverlayLayer secondaryOverlayLayer;
    public int layerIndex;
    public int paletteIndex;
    public NamedColorState namedColorState;
    public CropLayer cropLayer;
    public HatSetting hatState;
    public int stateVersion;

    @WorkerThread
    public static EffectState createEffectState(YMKPrimitiveData.Effect effect)
    {
        ThreadChecks.assertWorkerThread();
        EffectState effectState = null;
        final SQLiteDatabase database = DatabaseHelper.getDatabase();
        if (database != null) {
            final List<EffectPackInfo> effectPackInfoList = EffectPackInfoDao.INSTANCE.getByGuids(database, Collections.singleton(effect.getExtras().getPackGuid()));
            final List<EffectPackItemInfo> effectPackItemInfoList = EffectPackItemInfoDao.INSTANCE.getByItemGuids(DatabaseHelper.getDatabase(), Collections.singleton(effect.getExtras().getItemGuid()));
            if(!CollectionUtils.isCollectionEmpty(effectPackInfoList) && !CollectionUtils.isCollectionEmpty(effectPackItemInfoList)) {
                effectState = new EffectState(effectPackInfoList.get(0), effectPackItemInfoList.get(0));
                // An intensity of -1 or lower means unset, so the EffectState keeps its own
                // default intensity.
                if (effect.getExtras().getIntensity() > -1) {
                    effectState.setIntensity(effect.getExtras().getIntensity());
                }
            } else {
                Pair<EffectPackInfo, EffectPackItemInfo> pair = SelfieEffectLookup.findEffectByGuid(effect.getExtras().getPackGuid(), effect.getExtras().getItemGuid());
                if(pair.first != null && pair.second != null) {
                    effectState = new EffectState(pair.first, pair.second);
                    if (effect.getExtras().getIntensity() > -1) {
                        effectState.setIntensity(effect.getExtras().getIntensity());
                    }
                }
            }
        }

        return effectState;
    }

    @WorkerThread
    public static EyebrowState createEyebrowState(@NonNull YMKPrimitiveData.Effect effect, float lieBrowState) {
        ThreadChecks.assertWorkerThread();
        List<MakeupColor> colorList = !CollectionUtils.isCollectionEmpty(effect.getColors()) ? effect.getColors() : Collections.<MakeupColor>emptyList();
        String itemGuid = SkuTemplateUtils.resolveSkuName(effect.getPaletteGuid());
        String packName = itemGuid;
        SkuMetadata skuData = SkuManager.createDefaultSkuFlow().getMetadata(packName, SkuUnit.isSelectedSku(packName));
        int settingMode = 0;
        ItemInfo itemInfo = PanelDataCenter.findPattern(effect.getPatternId());
        if(!CollectionUtils.isCollectionEmpty(colorList)) {

            if (PanelDataCenter.isOriginalEyebrowAtIntensity(lieBrowState, effect.getPatternId())) {
                settingMode = YMKPrimitiveData.EyebrowMode.ORIGINAL.getColorIntensity();
            } else {
                MakeupColor c = colorList.get(0);
                settingMode = LiveSettingCtrl.eyebrowColorValue(c);
            }
        }
        // An original brow always uses ORIGINAL's default intensity, whatever intensity the effect
        // holds. The mode becomes NONE when the pattern is unknown.
        return new EyebrowState(skuData, effect.getPatternId(), effect.getPaletteGuid(), colorList, settingMode, PanelDataCenter.isOriginalEyebrowAtIntensity(lieBrowState,effect.getPatternId())?YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefaultIntensity(): effect.getIntensity(), (itemInfo != null)?itemInfo.getEyebrowMode(): YMKPrimitiveData.EyebrowMode.NONE);

    }

    @WorkerThread
    public static SizeStrengthState createSizeStrengthState(YMKPrimitiveData.Effect effect)
    {
        ThreadChecks.assertWorkerThread();
        List<MakeupColor> colorList = getEffectColors(effect);
        String itemGuid = SkuTemplateUtils.resolveSkuImage(effect.getPatternId());
        String packName = itemGuid;
        SkuMetadata skuData = SkuManager.createDefaultSkuFlow().getMetadata(packName, SkuUnit.isSelectedSku(packName));
        return new SizeStrengthState(skuData, effect.getPatternId(), effect.getPaletteGuid(), colorList, (colorList == null || colorList.isEmpty()) ? 40.0F : colorList.get(0).getIntensity(), effect.getSizeStrength());
    }

    /**
     * A null layer counts as having no name.
     */
    public static boolean hasLayerName(final MakeupLayer makeupLayer)
    {
        return makeupLayer != null && makeupLayer.hasName();
    }

    /**
     * A null layer is never available.
     */
    public static boolean isLayerAvailable(final MakeupLayer makeupLayer, final ChannelUnit.ChannelId channelId)
    {
        return makeupLayer != null && makeupLayer.isAvailableFor(channelId);
    }

    @WorkerThread
    public static MakeupLayer createPlainLayer(YMKPrimitiveData.Effect effect) {
        ThreadChecks.assertWorkerThread();
        final List<MakeupColor> colorList = getEffectColors(effect);
        String itemGuid = SkuTemplateUtils.resolveSkuName(effect.getPaletteGuid());
        String packName = itemGuid;
        SkuMetadata skuData = SkuManager.createDefaultSkuFlow().getMetadata(packName, SkuUnit.isSelectedSku(packName));
        return new MakeupLayer(skuData, effect.getPatternId(), effect.getPaletteGuid(), effect.getSubPattern(), colorList, colorList.get(0).getIntensity());
    }

    @WorkerThread
    public static ColorUnitsState createColorUnitsState(List<YMKPrimitiveData.Effect> effectList)
    {
        ThreadChecks.assertWorkerThread();
        final String itemGuid = SkuTemplateUtils.resolveSkuName(effectList.get(0).getPaletteGuid());
        final String packName = itemGuid;
        final SkuMetadata skuData = SkuManager.createDefaultSkuFlow().getMetadata(packName, SkuUnit.isSelectedSku(packName));
        List<ColorUnitsState.ColorUnit> colorUnitList = new ArrayList<>();
        if (effectList.size() == 1 && effectList.get(0).getColorIndex() == -1.0F)
        {
            final List<MakeupColor> colorList = getEffectColors(effectList.get(0));
            TemplateConsts.ColorListUtils.fillUnsetColors(colorList, 0);
            return new ColorUnitsState(skuData, effectList.get(0).getPatternId(), effectList.get(0).getPaletteGuid(), colorList);
        }
        // The cache lives only for this call. Effects that share a palette GUID load its colors
        // once.
        LoadingCache<String, List<YMKPrimitiveData.MakeupColor>> mLoadingPaletteColors = CacheBuilder.newBuilder().build(
                new CacheLoader<String, List<YMKPrimitiveData.MakeupColor>>() {
                    @Override
                    public List<YMKPrimitiveData.MakeupColor> load(@NonNull String key) {
                        YMKPrimitiveData.PaletteData paletteData = PanelDataCenter.loadLookData(key);
                        return new ArrayList<>((Collection) PanelDataCenter.getPaletteColorsAsync(paletteData).blockingGet());
                    }
                });
        for (int ii = 0; ii < effectList.size(); ++ii) {
            YMKPrimitiveData.Effect effect = effectList.get(ii);
            List<MakeupColor> colorList = getEffectColors(effect);
            List<MakeupColor> colorPalette = new ArrayList<>();
            // Each color is copied before it goes into the palette, so overwriting a slot below
            // leaves the cached list untouched.
            for (YMKPrimitiveData.MakeupColor color : mLoadingPaletteColors.getUnchecked(effectList.get(ii).getPaletteGuid())) {
                colorPalette.add(new YMKPrimitiveData.MakeupColor(color));
            }
            // A palette with no colors falls back to the effect's own colors, so the index checks
            // below still have a list to write into.
            if (colorPalette.isEmpty()) {
                colorPalette.addAll(colorList);
            }
            // An explicit colorIndex selects the slot. Example: colorIndex 2 with a 5-color
            // palette replaces slot 2 with the effect's color at position ii. An effect whose
            // position ii lies beyond its own color list adds no unit.
            if (effect.getColorIndex() != -1.0F && effect.getColorIndex() < colorPalette.size()) {
                if (ii >= colorList.size()) {
                    continue;
                }
                colorPalette.set(effect.getColorIndex(), getEffectColor(effect, ii));
            } else if(ii < colorPalette.size() && ii < colorList.size()){
                colorPalette.set(ii, getEffectColor(effect, ii));
            } else {
                continue;
            }
            TemplateConsts.ColorListUtils.fillUnsetColors(colorList, 0);
            // A colorIndex or slotIndex of -1 falls back to the effect's position ii in the list.
            colorUnitList.add(new ColorUnitsState.ColorUnit(effect.getPatternId(), effect.getPaletteGuid(), effect.getColorIndex() != -1.0F ? effect.getColorIndex() : ii, effect.getMaskIndex() != -1.0F ? effect.getMaskIndex() : ii, colorPalette));
        }
        return new ColorUnitsState(skuData, colorUnitList);
    }

    @WorkerThread
    public static OverlayLayer createOverlayLayer(YMKPrimitiveData.Effect effect, int index)
    {
        ThreadChecks.assertWorkerThread();
        List<MakeupColor> colorList = getEffectColors(effect);
        List paletteColors = new ArrayList<>((Collection) PanelDataCenter.getPaletteColorsAsync(PanelDataCenter.loadLookData(effect.getPaletteGuid())).blockingGet());
        String itemGuid = SkuTemplateUtils.resolveSkuName(effect.getPaletteGuid());
        String packName = itemGuid;
        SkuMetadata skuData = SkuManager.createDefaultSkuFlow().getMetadata(packName, SkuUnit.isSelectedSku(packName));
        if (effect.getColorIndex() != -1.0F && effect.getColorIndex() < paletteColors.size()) {
            // If index is past the effect's color list, the first color is used.
            paletteColors.set(effect.getColorIndex(), colorList.get(index < colorList.size() ? index : 0));
        }
        return new OverlayLayer(skuData, effect.getPatternId(), effect.getPaletteGuid(), effect.getColorIndex() != -1.0F ? paletteColors : colorList, getEffectColor(effect, index).getIntensity(),
                effect.getBlendExtra(), effect.getMaskIndex() != -1.0F ? effect.getMaskIndex() : index, effect.getColorIndex() != -1.0F ? effect.getColorIndex() : index);
    }

    public static ColorLayer createColorLayer(final Iterable<YMKPrimitiveData.Effect> effects)
    {
        ColorLayer colorLayer = new ColorLayer();
        for (final YMKPrimitiveData.Effect e : effects) {
            final List<MakeupColor> colors = e.getColors();
            final MakeupColor makeupColor = !colors.isEmpty() ? colors.get(0) : null;
            colorLayer.addEntry(e.getPatternId(), makeupColor);
        }
        return colorLayer;
    }

    /** The edit buttons (compare, detail) show for the modes this state holds. */
    public static boolean isEditButtonSupported(BeautyMode mode)
    {
        return isSupportedMode(mode);
    }

    /**
     * A mode is supported when it is listed in makeupModes or faceShapeModes. EYE_BROW_SHAPE
     * counts through EYE_BROW.
     */
    public static boolean isSupportedMode(BeautyMode mode)
    {
        for (BeautyMode makeupMode : makeupModes) {
            // the eyebrow entry also covers the eyebrow shape mode
            if (makeupMode == mode || (makeupMode == BeautyMode.EYE_BROW && mode == BeautyMode.EYE_BROW_SHAPE)) {
                return true;
            }
        }
        for (BeautyMode faceShapeMode : faceShapeModes) {
            if (faceShapeMode == mode) {
                return true;
            }
        }
        return false;
    }

    @WorkerThread
    public static FoundationState createPatternState(YMKPrimitiveData.Effect effect)
    {
        ThreadChecks.assertWorkerThread();
        MakeupColor color = getEffectColor(effect, 0);
        SkuDataSource2 skuService = SkuManager.createDefaultSkuFlow();
        String itemGuid = SkuTemplateUtils.resolveSkuName(effect.getPaletteGuid());
        SkuMetadata skuData = (!TextUtils.isEmpty(itemGuid))?
                skuService.getMetadata(itemGuid, SkuUnit.isSelectedSku(itemGuid)):
                skuService.getMetadataForTypes(effect.getPaletteGuid(), SkuUnit.getSelectedSkus());
        return new FoundationState(skuData, effect.getPaletteGuid(), Collections.singletonList(color), color.getIntensity(), effect.getPatternExtra());
    }

    @WorkerThread
    public static PatternMakeupState createPatternMakeupState(List<YMKPrimitiveData.Effect> effectList) {
        ThreadChecks.assertWorkerThread();

        List<MakeupColor> colorList = getEffectColors(effectList.get(0));
        EffectInfo.Extras effectItemInfo = effectList.get(0).getExtras();
        String skuGuid = effectItemInfo.getSkuSetId();
        List<String> itemGuidList = new ArrayList<>();

        // Intensities and mask colors are captured from the effect colors before any merge, so
        // they record the template's values.
        List<Integer> oriColorList = new ArrayList<>();
        List<Integer> maskColorList = new ArrayList<>();
        for (MakeupColor color : colorList) {
            oriColorList.add(color.getIntensity());
            maskColorList.add(color.getColor());
        }
        if (effectList.size() == 1) {
            String itemGuid = effectList.get(0).getPaletteGuid();
            List<YMKPrimitiveData.MakeupColor> originalColorData = new ArrayList<>();
            YMKPrimitiveData.PaletteData paletteData = PanelDataCenter.loadLookData(itemGuid);
            if (YMKPrimitiveData.PaletteData.EMPTY != paletteData) {
                originalColorData = PanelDataCenter.getPaletteColors(paletteData);
            }
            // A single palette is merged only when its color count equals the effect's. With
            // exactly one color, only the palette color's hair-dye mode is applied to the effect
            // color.
            if (!CollectionUtils.isCollectionEmpty(colorList) && !CollectionUtils.isCollectionEmpty(originalColorData) && colorList.size() == originalColorData.size()) {
                if (colorList.size() == 1) {
                    MakeupColor newColor = PeltaRelColorUtil.applyPeltaRelMode(colorList.get(0), originalColorData.get(0).getPeltaRelMode());
                    colorList.clear();
                    colorList.add(newColor);
                } else {
                    colorList = PeltaRelColorUtil.mergeColors(originalColorData, colorList);
                }
            }
            itemGuidList.add(itemGuid);
        } else {
            List<YMKPrimitiveData.MakeupColor> mixColorData = new ArrayList<>();
            // Palette colors from all effects are joined in first-seen order. Equal colors are
            // kept once.
            for (int i = 0; i < effectList.size(); i++) {
                String itemGuid = effectList.get(i).getPaletteGuid();
                List<YMKPrimitiveData.MakeupColor> originalColorData = new ArrayList<>();
                YMKPrimitiveData.PaletteData paletteData = PanelDataCenter.loadLookData(itemGuid);
                if (YMKPrimitiveData.PaletteData.EMPTY != paletteData) {
                    originalColorData = PanelDataCenter.getPaletteColors(paletteData);
                }
                for (MakeupColor makeupColor : originalColorData) {
                    if (!mixColorData.contains(makeupColor)) {
                        mixColorData.add(makeupColor);
                    }
                }
                itemGuidList.add(itemGuid);
            }
            colorList = PeltaRelColorUtil.mergeColors(mixColorData, colorList);
        }
        SkuMetadata skuData;
        String packName;
        // An SKU set ID takes priority. If the set is found, its metadata is used. If it is not,
        // the perfect SKU metadata is used with a palette template made from the effect list.
        if (!TextUtils.isEmpty(skuGuid)) {
            Optional<SkuSet> optional = PanelDataCenter.SkuSetTasks.loadSkuSet(skuGuid).blockingGet();
            if (optional.isPresent()) {
                SkuSet skuSet = optional.get();
                skuData = SkuSetUnit.convertToMetadata(skuSet);
                packName = effectList.get(0).getPaletteGuid();
            } else {
                skuData = SkuManager.perfectSkuMetadata;
                packName = PanelDataCenter.SkuSetTasks.generatePaletteTemplate(effectList).blockingGet();
            }
        } else {
            String itemGuid = SkuTemplateUtils.resolveSkuName(effectList.get(0).getPaletteGuid());
            packName = itemGuid;
            skuData = SkuManager.createDefaultSkuFlow().getMetadata(itemGuid, SkuUnit.isSelectedSku(itemGuid));
            packName = effectList.get(0).getPaletteGuid();
        }
        // The layer intensity is the first merged color's intensity, so the merged list must not
        // be empty.
        MakeupLayer makeupLayer = new MakeupLayer(skuData, effectList.get(0).getPatternId(), packName, effectList.get(0).getSubPattern(), colorList, colorList.get(0).getIntensity());
        makeupLayer.setSkuSetGuid(skuGuid);
        PatternMakeupState patternMakeupState = new PatternMakeupState(makeupLayer, effectList.get(0).getIntensity());
        patternMakeupState.setOmbreRange(effectItemInfo.getOmbreRange());
        patternMakeupState.setOmbreLineOffset(effectItemInfo.getOmbreLineOffset());
        // Ombre top holds only when the coloring section equals the TOP key. An empty or other
        // section means false.
        boolean isOmbreTop = !TextUtils.isEmpty(effectItemInfo.getColoringSection()) && TextUtils.equals(effectItemInfo.getColoringSection(), ColoringSection.TOP.getKey());
        patternMakeupState.setOmbreTop(isOmbreTop);
        patternMakeupState.setBrightnessColor(PeltaRelUtilsKt.brightnessToRgb(effectItemInfo.getBrightness()));
        if (!CollectionUtils.isCollectionEmpty(itemGuidList)) {
            patternMakeupState.setGuids(itemGuidList);
        }
        if (!CollectionUtils.isCollectionEmpty(oriColorList)) {
            patternMakeupState.setWeights(oriColorList);
        }
        if (!CollectionUtils.isCollectionEmpty(maskColorList)) {
            patternMakeupState.setColorValues(maskColorList);
        }
        ItemInfo itemInfo = PanelDataCenter.findPattern(effectList.get(0).getPatternId());
        if (itemInfo != null && itemInfo.getPatternType() != null) {
            patternMakeupState.setPatternType(itemInfo.getPatternType());
        }
        return patternMakeupState;
    }

    @WorkerThread
    public static EyeWearState createEyeWearState(YMKPrimitiveData.Effect effect) {
        ThreadChecks.assertWorkerThread();
        final String itemGuid = SkuTemplateUtils.resolveSkuImage(effect.getPatternId());
        final String packName = itemGuid;
        final SkuMetadata skuMetadata = SkuManager.createDefaultSkuFlow().getMetadata(packName, SkuUnit.isSelectedSku(packName));
        EyeWearState eyeWearState = new EyeWearState(skuMetadata, effect.getPatternId(), null, Stylist.getInstance().isEyeWearVisible(effect.getPatternId()));
        applyIndex(eyeWearState, effect.getExtras().getColoredMaskIndex());
        return eyeWearState;
    }

    @WorkerThread
    public static HairBandState createHairBandState(YMKPrimitiveData.Effect effect) {
        ThreadChecks.assertWorkerThread();
        final String itemGuid = SkuTemplateUtils.resolveSkuImage(effect.getPatternId());
        final String packName = itemGuid;
        final SkuMetadata skuMetadata = SkuManager.createDefaultSkuFlow().getMetadata(packName, SkuUnit.isSelectedSku(packName));
        HairBandState hairBandState = new HairBandState(skuMetadata, effect.getPatternId(), null, false);
        applyIndex(hairBandState, effect.getExtras().getColoredMaskIndex());
        return hairBandState;
    }

    @WorkerThread
    public static HatSetting createHatState(YMKPrimitiveData.Effect effect) {
        ThreadChecks.assertWorkerThread();
        final String itemGuid = SkuTemplateUtils.resolveSkuImage(effect.getPatternId());
        final String packName = itemGuid;
        final SkuMetadata skuMetadata = SkuManager.createDefaultSkuFlow().getMetadata(packName, SkuUnit.isSelectedSku(packName));
        HatSetting hatSetting = new HatSetting(skuMetadata, effect.getPatternId(), null, false);
        applyIndex(hatSetting, effect.getExtras().getColoredMaskIndex());
        return hatSetting;
    }

    /**
     * Puts on the accessory the mask its effect names by index among the pattern's coloured masks (the index
     * ShareLookHelper.createPositionedEffect writes); a negative or unknown index leaves the mask unset.
     */
    @WorkerThread
    private static void applyIndex(BaseEffect state, int index) {
        if (index >= 0) {
            Mask mask = PanelDataCenter.buildColoredMasks(state.getPatternGuid()).getMask(index);
            if (mask != null) {
                state.setMask(mask);
            }
        }
    }

    /** getLevel's comment: its result goes straight to isValidValue. */
    private static boolean isLevelSet(int level) {
        return isValidValue(level);
    }

    public static boolean isValidValue(int value)
    {
        return value > -1.0F && value != 0;
    }

    /** A flag word with any flag set: not 0 and not the -1 "unchanged" sentinel (isChangedValue's). */
    public static boolean isFlagSet(int flags)
    {
        return flags != 0 && flags != -1;
    }

    @WorkerThread
    public static CropLayer createCropLayer(YMKPrimitiveData.Effect effect)
    {
        ThreadChecks.assertWorkerThread();
        final String itemGuid = SkuTemplateUtils.resolveSkuImage(effect.getPatternId());
        final String packName = itemGuid;
        final SkuMetadata skuMetadata = SkuManager.createDefaultSkuFlow().getMetadata(packName, SkuUnit.isSelectedSku(packName));
        CropLayer cropLayer = new CropLayer(skuMetadata, effect.getPatternId(), null, null, false, false, true, true);
        applyIndex(cropLayer, effect.getExtras().getColoredMaskIndex());
        YMKPrimitiveData.Effect.Position position = effect.getPosition();
        cropLayer.setLeft(position == YMKPrimitiveData.Effect.Position.BOTH || position == YMKPrimitiveData.Effect.Position.LEFT);
        cropLayer.setRight(position == YMKPrimitiveData.Effect.Position.BOTH || position == YMKPrimitiveData.Effect.Position.RIGHT);
        return cropLayer;
    }

    public static NamedColorState createNamedColorState(YMKPrimitiveData.Effect effect)
    {
        MakeupColor color = getEffectColor(effect, 0);
        return new NamedColorState(effect.getPatternId(), color.getIntensity(), color);
    }

    /**
     * An accessory state tied to the Hat feature, with a transform and an enabled flag.
     */
    /**
     * A hat effect with the same copy rules as HairBandState. The transform is copied in the
     * constructors but not in setTransform.
     */
    public static class HatSetting extends BaseEffect {
        public boolean enabled;
        public UITransform transform;

        public HatSetting(SkuMetadata skuMetadata, String itemGuid, UITransform transform, boolean enabled) {
            super(YMKFeatures.EventFeature.Hat, skuMetadata, itemGuid, null);
            this.transform = UITransform.copyOf(transform);
            this.enabled = enabled;
        }

        public HatSetting(HatSetting src) {
            super(YMKFeatures.EventFeature.Hat, src.getMetadata(), src.getItemGuid(), src.getMask());
            this.transform = UITransform.copyOf(src.getTransform());
            this.enabled = src.isEnabled();
        }

        public UITransform getTransform() {
            return transform;
        }

        public void setTransform(UITransform _transform) {
            transform = _transform;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
    public ColorLayer primaryLayer;
    public String lookGuid = "";
    /**
     * The chained assignment gives intensity and defaultIntensity the same starting level. Later
     * setIntensity calls change only intensity, so getDefaultIntensity keeps returning the
     * starting level.
     */
    public int intensity = defaultIntensity = LookApplyHelper.getIntensityForLook(LookApplyHelper.LookInfo.defaultInstance());
    public int presetIndex;
    public int patternIndex;
    public int eyeAngleLevel;
    public int eyeHeightLevel;
    public int eyeDistanceLevel;
    public float firstStrength;
    public float secondStrength;
    public float thirdStrength;
    public int colorAlpha;
    public int smoothLevel;
    public int clarityLevel;
    public int structureLevel;
    public int textureLevel;
    public int softenLevel;
    public int eyeTiltLevel;
    public int lipShapeLevel;
    public int lipSizeLevel;
    public int noseSizeLevel;
    public int faceWidthLevel;
    public int eyebrowLevel;
    public int eyebrowShapeLevel;
    public int eyebrowThicknessLevel;
    public int cheekboneLevel;
    public int mouthLevel;
    public int browLiftLevel;
    public int browDistanceLevel;
    public int browPeakLevel;
    public int browTailLevel;
    public String styleGuid;
    public FenveBexLayer fenveBexLayer;
    public MakeupLayer upperLayer;
    public MakeupLayer lowerLayer;
    public AiAgingSetting aiAging;
    public int aiUsageCount;

    public static class AiHairStyleSetting implements Serializable {
        public String hairStyle;
        public String gridUse;
        public String gridNum;
        public String variationChange;
        public String category;
        public String subcategory;

        /**
         * Each key is cast to String. A value of another type throws ClassCastException, and a
         * missing key leaves that field null.
         */
        public AiHairStyleSetting(Map<String, Object> map) {
            hairStyle = (String) map.get("ai_hairstyle_item_guid");
            gridUse = (String) map.get("grid_use");
            gridNum = (String) map.get("grid_num");
            variationChange = (String) map.get("variation_change");
            category = (String) map.get("ai_hairstyle_category");
            subcategory = (String) map.get("ai_hairstyle_subcategory");
        }
    }

    public static class AiExpressionSetting implements Serializable {
        public String guid;
        public String gridUse;
        public Boolean isFreeFeature;

        /**
         * A missing expression guid stays null, but a missing grid_use is stored as "no" so it is
         * never null.
         */
        public AiExpressionSetting(Map<String, Object> map, Boolean isFreeFeature) {
            guid = (String) map.get("expression_guid");
            // The map must be non-null, and a non-String value under either key throws
            // ClassCastException.
            if ((gridUse = (String) map.get("grid_use")) == null) {
                gridUse = "no";
            }
            this.isFreeFeature = isFreeFeature;
        }
    }

    public static class AiExpansionSetting implements Serializable {
        /**
         * The flag defaults to false until a caller sets it.
         */
        public boolean isFreeFeature = false;
    }

    public static class AiRetakeSetting implements Serializable {
        /**
         * The flag defaults to false until a caller sets it.
         */
        public boolean isFreeFeature = false;
    }

    public static class AiSceneSetting implements Serializable {
        public String guid;
        public String category;

        /**
         * A missing key leaves the matching field null, and a non-String value throws
         * ClassCastException.
         */
        public AiSceneSetting(Map<String, Object> map) {
            guid = (String) map.get("ai_style_guid");
            category = (String) map.get("ai_style_category");
        }
    }

    public static class AiAgingSetting implements Serializable {
        public String aiAgingTemplate;
        public String aiAgingGenerateType;
        public String aiAgingFaceCount;

        /**
         * A null map leaves all three fields null.
         */
        public AiAgingSetting(@Nullable Map<String, Object> map) {
            if(null==map){
                return;
            }
            this.aiAgingTemplate = (String) map.get("ai_aging_template");
            this.aiAgingGenerateType = (String) map.get("ai_aging_generate_type");
            this.aiAgingFaceCount = (String) map.get("ai_aging_face_count");

        }
    }

    /**
     * The fields are final and set only in the constructor, so an instance never changes after it
     * is built.
     */
    @Gsonlizable
    public static final class ShimmerParams {
        private final int color;
        private final int intensity;
        private final int density;
        private final int granularity;

        public ShimmerParams(int color, int intensity, int density, int granularity) {
            this.color = color;
            this.intensity = intensity;
            this.density = density;
            this.granularity = granularity;
        }

        public int getColor() {
            return color;
        }

        public int getDensity() {
            return density;
        }

        public int getGranularity() {
            return granularity;
        }

        public int getIntensity() {
            return intensity;
        }

        /**
         * Each call builds a new UIShimmer with the four values in constructor order: color,
         * intensity, density, granularity.
         */
        public UIShimmer toUIShimmer() {
            return new UIShimmer(color, intensity, density, granularity);
        }
    }

    @WorkerThread
    public static FenveBexLayer createFenveBexState(YMKPrimitiveData.Effect effect) {
        // This asserts it is off the main thread, because the SKU metadata and palette lookups
        // below read the database.
        ThreadChecks.assertWorkerThread();
        final List<YMKPrimitiveData.MakeupColor> colors = getEffectColors(effect);
        // Metadata is looked up by the SKU guid derived from the pattern guid, not by the raw
        // pattern guid.
        final String guid = SkuTemplateUtils.getPatternSkuGuid(effect.getPatternId());
        final SkuMetadata skuMetadata = SkuManager.createDefaultSkuFlow().getMetadata(guid, SkuUnit.isSelectedSku(guid));
        // The options are read with the effect's palette and pattern guids, and are dereferenced
        // without a null check in both branches below.
        final PatternPaletteInfo.Options options = PatternPaletteInfoDao.getPatternPaletteExtra(DatabaseHelper.getDatabase(), effect.getPaletteGuid(), effect.getPatternId());
        if (effect.getBeautyMode() == BeautyMode.LIP_ART) {
            // For LIP_ART, the name and item guid come from the palette options in the database.
            // Every other mode takes the palette and item guids from the effect itself. The colors
            // list must hold at least one color, or get(0) throws.
            return new FenveBexLayer(skuMetadata, options.getName(), effect.getPatternId(), options.getGuid(), colors, colors.get(0).getIntensity(), options.getGloss(),
                    new ShimmerParams(options.getShimmerColorInt(), options.getShimmerIntensity(), options.getShimmerDensity(), options.getShimmerGranularity()));
        }
        // The first color's intensity becomes the layer's strength. The full list is still
        // passed along, and gloss and shimmer always come from the palette options.
        return new FenveBexLayer(skuMetadata, effect.getPatternId(), effect.getPaletteGuid(), effect.getItemGuid(), colors, colors.get(0).getIntensity(), options.getGloss(),
                new ShimmerParams(options.getShimmerColorInt(), options.getShimmerIntensity(), options.getShimmerDensity(), options.getShimmerGranularity()));
    }

    @WorkerThread
    public static NecklaceState createNecklaceState(YMKPrimitiveData.Effect effect) {
        // This asserts it is off the main thread, because the SKU metadata lookup may hit storage.
        ThreadChecks.assertWorkerThread();
        // Metadata is fetched with the SKU guid derived from the palette, while the state itself
        // stores the raw palette guid as its skuGuid.
        final String guid = SkuTemplateUtils.resolveSkuName(effect.getPaletteGuid());
        final SkuMetadata skuMetadata = SkuManager.createDefaultSkuFlow().getMetadata(guid, SkuUnit.isSelectedSku(guid));
        // A new necklace starts with no transform and hidden. The effect's intensity is applied as
        // strength afterwards.
        final NecklaceState necklaceState = new NecklaceState(skuMetadata, effect.getPaletteGuid(), null, false);
        necklaceState.setStrength(effect.getIntensity());
        return necklaceState;
    }

    public int getEyebrowShapeLevel() {
        return eyebrowShapeLevel;
    }

    public int getClarityLevel() {
        return clarityLevel;
    }

    @WorkerThread
    public void sendEvent(YMKApplyBaseEvent event) {
        // applyState fills the event from this state. Only its result is sent, not the event
        // passed in.
        YMKApplyBaseEvent applied = fillEvent(event);
        // A save event also sends a page-level event, and that goes out before the main event is
        // built and sent.
        if (applied instanceof YMKSaveEvent) {
            final YMKSaveEvent saveEvent = (YMKSaveEvent) applied;
            buildSaveFeature(saveEvent, saveEvent.page).send();
        }
        applied.build().send();
    }

    public void setEyeDistanceLevel(int eyeDistanceLevel) {
        this.eyeDistanceLevel = eyeDistanceLevel;
    }

    public void setFenveBexLayer(FenveBexLayer fenveBexLayer) {
        this.fenveBexLayer = fenveBexLayer;
    }

    /**
     * Returns null when no expansion setting was stored.
     */
    @Nullable
    public AiExpansionSetting getAiExpansion() {
        return aiExpansion;
    }

    public int getEyebrowThicknessLevel() {
        return eyebrowThicknessLevel;
    }

    public int getStructureLevel() {
        return structureLevel;
    }

    @WorkerThread
    public void sendEventToPage(YMKApplyBaseEvent event, YMKSaveEvent.Page page) {
        // Only the page-level event is sent here. The applied event itself is never built or sent.
        buildSaveFeature(fillEvent(event), page).send();
    }

    public void setTempleLevel(int templeLevel) {
        this.templeLevel = templeLevel;
    }

    public void setLookGuid(String lookGuid) {
        this.lookGuid = lookGuid;
        setLabel(lookGuid);
    }

    /**
     * Returns null when no expression setting was stored.
     */
    @Nullable
    public AiExpressionSetting getAiExpression() {
        return aiExpression;
    }

    public int getEyebrowLevel() {
        return eyebrowLevel;
    }

    public int getSoftenLevel() {
        return softenLevel;
    }

    public void setCheekboneLevel(int cheekboneLevel) {
        this.cheekboneLevel = cheekboneLevel;
    }

    /**
     * Only the current intensity changes here. getDefaultIntensity keeps its starting value.
     */
    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    public int getIntensity() {
        return intensity;
    }

    /** The look's base intensity (the level it started from): getDefaultIntensity's value. */
    public int getBaseIntensity() {
        return defaultIntensity;
    }

    public void setBaseIntensity(int baseIntensity) {
        this.defaultIntensity = baseIntensity;
    }

    /**
     * Returns null when no hair style setting was stored.
     */
    @Nullable
    public AiHairStyleSetting getAiHairStyle() {
        return aiHairStyle;
    }

    public EyeWearState getEyeWearState() {
        return eyeWearState;
    }

    public int getSharpenLevel() {
        return sharpenLevel;
    }

    public void setForeheadLevel(int foreheadLevel) {
        this.foreheadLevel = foreheadLevel;
    }

    public void setStyleGuid(String styleGuid) {
        this.styleGuid = styleGuid;
    }

    public int getAiUsageCount() {
        return aiUsageCount;
    }

    public int getEyeSizeLevel() {
        return eyeSizeLevel;
    }

    public int getSmoothLevel() {
        return smoothLevel;
    }

    /**
     * Null is allowed and clears any stored aging setting.
     */
    public void setAiAging(@Nullable AiAgingSetting aiAging) {
        this.aiAging = aiAging;
    }

    public void setEyebrowShapeLevel(int eyebrowShapeLevel) {
        this.eyebrowShapeLevel = eyebrowShapeLevel;
    }

    public void setTextureLevel(int textureLevel) {
        this.textureLevel = textureLevel;
    }

    @Nullable
    public AiRetakeSetting getAiRetake() {
        return aiRetake;
    }

    public int getLipShapeLevel() {
        return lipShapeLevel;
    }

    public ColorLayer getPrimaryLayer() {
        return primaryLayer;
    }

    /**
     * Null is allowed and clears any stored clothing setting.
     */
    public void setAiClothing(@Nullable AiClothingSetting aiClothing) {
        this.aiClothing = aiClothing;
    }

    public void setEyebrowThicknessLevel(int eyebrowThicknessLevel) {
        this.eyebrowThicknessLevel = eyebrowThicknessLevel;
    }

    public void setClarityLevel(int clarityLevel) {
        this.clarityLevel = clarityLevel;
    }

    @Nullable
    public AiSceneSetting getAiScene() {
        return aiScene;
    }

    public MakeupLayer getLowerLayer() {
        return lowerLayer;
    }

    public int getLipSizeLevel() {
        return lipSizeLevel;
    }

    /**
     * Null is allowed and clears the expansion setting.
     */
    public void setAiExpansion(@Nullable AiExpansionSetting aiExpansion) {
        this.aiExpansion = aiExpansion;
    }

    public void setEyebrowLevel(int eyebrowLevel) {
        this.eyebrowLevel = eyebrowLevel;
    }

    public void setStructureLevel(int structureLevel) {
        this.structureLevel = structureLevel;
    }

    public int getNoseSizeLevel() {
        return noseSizeLevel;
    }

    public MakeupLayer getUpperLayer() {
        return upperLayer;
    }

    // Fields read and written by the accessors below.
    public NecklaceState necklaceMakeup;
    public MakeupLayer displayState;
    public BackgroundState skinLayer;
    private DetailLayer eyeState;
    public int midtoneLevelAlt;

    // The necklace is the state's glowState (copied and applied under that name).
    public NecklaceState getNecklaceMakeup() {
        return glowState;
    }

    /**
     * Null is allowed and clears the expression setting.
     */
    public void setAiExpression(@Nullable AiExpressionSetting aiExpression) {
        this.aiExpression = aiExpression;
    }

    public void setEyeWearState(EyeWearState eyeWearState) {
        this.eyeWearState = eyeWearState;
    }

    public void setSoftenLevel(int softenLevel) {
        this.softenLevel = softenLevel;
    }

    public int getHueRange() {
        return hueRange;
    }

    public MakeupLayer getDisplayState() {
        return displayState;
    }

    public int getMidtoneLevel() {
        return midtoneLevel;
    }

    /**
     * Null is allowed and clears the hair style setting.
     */
    public void setAiHairStyle(@Nullable AiHairStyleSetting aiHairStyle) {
        this.aiHairStyle = aiHairStyle;
    }

    public void setEyeSizeLevel(int eyeSizeLevel) {
        this.eyeSizeLevel = eyeSizeLevel;
    }

    public void setSharpenLevel(int sharpenLevel) {
        this.sharpenLevel = sharpenLevel;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public ColorLayer getSecondaryLayer() {
        return secondaryLayer;
    }

    public float getFourthStrength() {
        return fourthStrength;
    }

    public void setAiUsageCount(int aiUsageCount) {
        this.aiUsageCount = aiUsageCount;
    }

    public void setLipShapeLevel(int lipShapeLevel) {
        this.lipShapeLevel = lipShapeLevel;
    }

    public void setSmoothLevel(int smoothLevel) {
        this.smoothLevel = smoothLevel;
    }

    @Nullable
    public BackgroundState getSkinLayer() {
        return skinLayer;
    }

    public int getLightness() {
        return lightness;
    }

    public int getHighlightLevel2() {
        return highlightLevel2;
    }

    public void setAiPhotoRepair(@Nullable AiPhotoRepairSetting aiPhotoRepair) {
        this.aiPhotoRepair = aiPhotoRepair;
    }

    public void setLowerLayer(MakeupLayer lowerLayer) {
        this.lowerLayer = lowerLayer;
    }

    public void setPrimaryLayer(ColorLayer primaryLayer) {
        this.primaryLayer = primaryLayer;
    }

    @Nullable
    public DetailLayer getEyeState() {
        return eyeState;
    }

    public OverlayLayer getOverlayLayer() {
        return overlayLayer;
    }

    public int getMouthLevel() {
        return mouthLevel;
    }

    /**
     * Null is allowed and clears the retake setting.
     */
    public void setAiRetake(@Nullable AiRetakeSetting aiRetake) {
        this.aiRetake = aiRetake;
    }

    public void setUpperLayer(MakeupLayer upperLayer) {
        this.upperLayer = upperLayer;
    }

    public void setLipSizeLevel(int lipSizeLevel) {
        this.lipSizeLevel = lipSizeLevel;
    }

    public Boolean getVisibleFlag() {
        return visibleFlag;
    }

    public int getMidtoneLevelAlt() {
        return midtoneLevelAlt;
    }

    public int getFirstAlpha() {
        return firstAlpha;
    }

    /**
     * Null is allowed and clears the scene setting.
     */
    public void setAiScene(@Nullable AiSceneSetting aiScene) {
        this.aiScene = aiScene;
    }

    public void setDisplayState(MakeupLayer displayState) {
        this.displayState = displayState;
    }

    // The face and hair masks a look's render leaves (the looks bar copies them into its next state).
    public MakeupLayer getFaceMask() {
        return faceMask;
    }

    public void setFaceMask(MakeupLayer faceMask) {
        this.faceMask = faceMask;
    }

    public MakeupLayer getHairMask() {
        return hairMask;
    }

    public void setHairMask(MakeupLayer hairMask) {
        this.hairMask = hairMask;
    }

    public void setNecklaceMakeup(NecklaceState necklaceMakeup) {
        this.glowState = necklaceMakeup;
    }

    public MakeupLayer getBaseLayer() {
        return baseLayer;
    }

    public int getShadowLevel() {
        return shadowLevel;
    }

    public int getFourthAlpha() {
        return fourthAlpha;
    }

    public void setAiTransfer(@Nullable AiTransferSetting aiTransfer) {
        this.aiTransfer = aiTransfer;
    }

    public void setSecondaryLayer(ColorLayer secondaryLayer) {
        this.secondaryLayer = secondaryLayer;
    }

    public void setMidtoneLevel(int midtoneLevel) {
        this.midtoneLevel = midtoneLevel;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getCoolLevel() {
        return coolLevel;
    }

    public int getLipWidth() {
        return lipWidth;
    }

    public void setNoseSizeLevel(int noseSizeLevel) {
        this.noseSizeLevel = noseSizeLevel;
    }

    public void setLightness(int lightness) {
        this.lightness = lightness;
    }

    public void setFourthStrength(float fourthStrength) {
        this.fourthStrength = fourthStrength;
    }

    public int getSaturationRange() {
        return saturationRange;
    }

    public int getVibrance() {
        return vibrance;
    }

    public int getMatteLevel() {
        return matteLevel;
    }

    public void setHueRange(int hueRange) {
        this.hueRange = hueRange;
    }

    public void setOverlayLayer(OverlayLayer overlayLayer) {
        this.overlayLayer = overlayLayer;
    }

    public void setHighlightLevel2(int highlightLevel2) {
        this.highlightLevel2 = highlightLevel2;
    }

    public int getColorAlpha() {
        return colorAlpha;
    }

    public int getWarmLevel() {
        return warmLevel;
    }

    public int getCheekLift() {
        return cheekLift;
    }

    /**
     * Null is allowed and clears the skin layer.
     */
    public void setSkinLayer(@Nullable BackgroundState skinLayer) {
        this.skinLayer = skinLayer;
    }

    public void setMidtoneLevelAlt(int midtoneLevelAlt) {
        this.midtoneLevelAlt = midtoneLevelAlt;
    }

    public void setMouthLevel(int mouthLevel) {
        this.mouthLevel = mouthLevel;
    }

    public int getHueShift() {
        return hueShift;
    }

    public int getGrainLevel() {
        return grainLevel;
    }

    public int getChinLength() {
        return chinLength;
    }

    /**
     * Null is allowed and clears the eye state.
     */
    public void setEyeState(@Nullable DetailLayer eyeState) {
        this.eyeState = eyeState;
    }

    public void setShadowLevel(int shadowLevel) {
        this.shadowLevel = shadowLevel;
    }

    public void setFirstAlpha(int firstAlpha) {
        this.firstAlpha = firstAlpha;
    }

    public int getMaskOffset() {
        return maskOffset;
    }

    public int getOpacity() {
        return opacity;
    }

    public int getJawShape() {
        return jawShape;
    }

    public void setVisibleFlag(Boolean visibleFlag) {
        this.visibleFlag = visibleFlag;
    }

    public void setCoolLevel(int coolLevel) {
        this.coolLevel = coolLevel;
    }

    public void setFourthAlpha(int fourthAlpha) {
        this.fourthAlpha = fourthAlpha;
    }

    private LevelState filterLayer;
    public int tintLevelAlt;
    public Boolean enabledFlag;

    public LevelState getFilterLayer() {
        return filterLayer;
    }

    public int getBlushSize() {
        return blushSize;
    }

    public int getTintLevelAlt() {
        return tintLevelAlt;
    }

    public void setBaseLayer(MakeupLayer layer) {
        // Unlike the other layer setters, this stores a copy, so later changes to the caller's
        // layer do not reach this state. A null argument is passed straight into the copy
        // constructor.
        baseLayer = new MakeupLayer(layer);
    }

    public void setVibrance(int vibrance) {
        this.vibrance = vibrance;
    }

    public void setLipWidth(int lipWidth) {
        this.lipWidth = lipWidth;
    }

    public int getBrightnessOffset() {
        return brightnessOffset;
    }

    public int getLipHeight() {
        return lipHeight;
    }

    public Boolean getEnabledFlag() {
        return enabledFlag;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setWarmLevel(int warmLevel) {
        this.warmLevel = warmLevel;
    }

    public void setMatteLevel(int matteLevel) {
        this.matteLevel = matteLevel;
    }

    public int getDefaultIntensity() {
        return defaultIntensity;
    }

    public int getFadeLevel() {
        return fadeLevel;
    }

    public int getContrastLevel() {
        return contrastLevel;
    }

    public void setSaturationRange(int saturationRange) {
        this.saturationRange = saturationRange;
    }

    public void setGrainLevel(int grainLevel) {
        this.grainLevel = grainLevel;
    }

    public void setCheekLift(int cheekLift) {
        this.cheekLift = cheekLift;
    }

    public Boolean getFlagged() {
        return flagged;
    }

    public int getSparkleLevel() {
        return sparkleLevel;
    }

    // Returns the stored level for the given beauty mode, or -1000 when the mode has none.
    public int getLevel(BeautyMode mode) {
        // Levels are looked up by the enum's ordinal, not by its constants. Inserting, removing or
        // reordering BeautyMode constants silently changes which getter each mode reads.
        int ordinal = mode.ordinal();
        switch (ordinal) {
            case 5:
                // The cast truncates the float toward zero. For example, 12.9f is returned as 12
                // and -0.5f as 0, and 0 then counts as unset under isValidValue.
                return (int) getFourthStrength();
            default:
                switch (ordinal) {
                    case 29:
                        return getLipHeight();
                    case 30:
                        return getOpacity();
                    case 31:
                        return getBlushSize();
                    case 56:
                        return getEarLevel();
                    case 32:
                        return getMaskOffset();
                    case 33:
                        return getColorAlpha();
                    case 34:
                        return getHueShift();
                    case 35:
                        return getSaturationRange();
                    case 36:
                        return getShoulderLevel();
                    case 37:
                        return getFadeLevel();
                    case 38:
                        return getWarmLevel();
                    case 39:
                        return getCoolLevel();
                    case 40:
                        return getVibrance();
                    case 41:
                        return getGrainLevel();
                    case 42:
                        return getTintStrength();
                    case 43:
                        return getHueRange();
                    case 44:
                        return getLightness();
                    case 45:
                        return getShadowLevel();
                    case 46:
                        return getMidtoneLevelAlt();
                    case 47:
                        return getGlossLevel();
                    case 48:
                        return getSparkleLevel();
                    case 49:
                        return getTintLevel();
                    case 50:
                        return getFaceShapeLevel();
                    case 51:
                        return getJawLevelAlt();
                    case 52:
                        return getLipCornerLevel();
                    case 53:
                        return getJawShape();
                    case 54:
                        return getCheekLift();
                    case 55:
                        return getChinLength();
                    case 86:
                        return getSharpenLevel();
                    case 87:
                        return getSmoothLevel();
                    case 88:
                        return getClarityLevel();
                    case 89:
                        return getStructureLevel();
                    case 90:
                        return getBodyShapeLevel();
                    case 91:
                        return getSoftenLevel();
                    case 57:
                        return getFirstAlpha();
                    case 58:
                        return getHighlightLevel2();
                    case 59:
                        return getMidtoneLevel();
                    case 60:
                        return getFourthAlpha();
                    case 61:
                        return getMatteLevel();
                    case 62:
                        return getLipWidth();
                    case 63:
                        return getMouthLevel();
                    case 64:
                        return getSmileLevel();
                    case 65:
                        return getTeethLevel();
                    case 66:
                        return getBodyLevel();
                    case 67:
                        return getEyeSizeLevel();
                    case 68:
                        return getNoseTipLevel();
                    case 69:
                        return getChinLevel();
                    case 70:
                        return getHeightLevel();
                    case 71:
                        return getBustLevel();
                    case 72:
                        return getLegLevel();
                    case 73:
                        return getArmLevel();
                    case 74:
                        return getCheekWidth();
                    case 75:
                        return getChinShapeLevel();
                    case 76:
                        return getJawWidth();
                    case 77:
                        return getHipLevel();
                    case 78:
                        return getNeckLevel();
                    case 79:
                        return getWaistLevel();
                    case 80:
                        return getEyebrowLevel();
                    case 81:
                        return getEyebrowShapeLevel();
                    case 82:
                        return getEyebrowThicknessLevel();
                    case 83:
                        return getWeightLevel();
                    case 84:
                        return getTallerLevel();
                    case 85:
                        return getSlimLevel();
                    default:
                        // -1000 marks a mode with no level here. isValidValue rejects it, so
                        // callers can pass getLevel's result straight to that check.
                        return -1000;
                }
        }
    }

    public void setColorAlpha(int colorAlpha) {
        this.colorAlpha = colorAlpha;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public void setChinLength(int chinLength) {
        this.chinLength = chinLength;
    }

    public NamedColorState getGradientState() {
        return gradientState;
    }

    public int getTintLevel() {
        return tintLevel;
    }

    public float getSecondStrength() {
        return secondStrength;
    }

    public void setHueShift(int hueShift) {
        this.hueShift = hueShift;
    }

    public void setBlushSize(int blushSize) {
        this.blushSize = blushSize;
    }

    public void setJawShape(int jawShape) {
        this.jawShape = jawShape;
    }

    // The earrings are the state's earringsState (copied and applied under that name).
    public CropLayer getCropLayer() {
        return earringsState;
    }

    public int getGlossLevel() {
        return glossLevel;
    }

    public float getThirdStrength() {
        return thirdStrength;
    }

    public void setMaskOffset(int maskOffset) {
        this.maskOffset = maskOffset;
    }

    public void setLipHeight(int lipHeight) {
        this.lipHeight = lipHeight;
    }

    public void setTintLevelAlt(int tintLevelAlt) {
        this.tintLevelAlt = tintLevelAlt;
    }

    public int getTintStrength() {
        return tintStrength;
    }

    public FaceShapeLayer getFaceShapeLayer() {
        return faceShapeLayer;
    }

    public void setFilterLayer(LevelState filterLayer) {
        this.filterLayer = filterLayer;
    }

    public void setFadeLevel(int fadeLevel) {
        this.fadeLevel = fadeLevel;
    }

    public void setEnabledFlag(Boolean enabledFlag) {
        this.enabledFlag = enabledFlag;
    }
    public PatternMakeupState peltaRel;
    public ColorLayer fentaRixLayer;
    public ColorLayer secondaryFentaRixLayer;
    public boolean lookEnabled;
    public boolean lookApplied;
    public MakeupLayer blushState;
    public float eyeSparkleLevel;
    public int blushAlt;
    public int lipWrinkleLevel;
    public int faceWidth;
    public int hueShift;
    public int chinWidth;
    public int lightness;
    public int shadowLevel;
    public int eyeInnerLevel;
    public int eyeShadowAlt;
    public int chinLift;
    public int eyePositionLevel;
    public int chinLevel;
    public int eyeOuterLevel;
    public int eyeTailLevel;
    public int noseWidth;
    public int noseHeight;
    public int eyePositionLeft;
    public float teethWhitenerLevel;
    public int eyeTailLeft;
    public int unevenSkintoneLevel;
    public Boolean highlightFlag;
    public Boolean eyeFlag;
    public int eyeInnerLeft;
    public int eyeOuterLeft;
    public int chinRight;
    public int chinLeft;
    public int eyePositionRight;
    public int eyeInnerRight;
    public int powderAlt;
    public int displayMode;
    public Boolean valsaVelFlag;
    public MakeupLayer faceMask;
    public MakeupLayer quaternaryState;
    public LevelState concealerLevel;
    public DetailLayer beardState;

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
        YMKApplyBaseEvent.logFeatureOnce(YMKFeatures.EventFeature.Blush, baseLayer, event);
        YMKApplyBaseEvent.logFeatureOnce(YMKFeatures.EventFeature.Eyelashes, secondaryState, event);
        YMKApplyBaseEvent.logFeatureOnce(YMKFeatures.EventFeature.EyeLiner, baseState, event);
        YMKApplyBaseEvent.logReshapeFeature(YMKFeatures.EventFeature.Eyebrows, colorState, event);
        YMKApplyBaseEvent.logFeatureOnce(YMKFeatures.EventFeature.EyeColor, sizeStrengthState, event);
        YMKApplyBaseEvent.logFeatureOnce(YMKFeatures.EventFeature.Wig, wigState, event);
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
        YMKApplyBaseEvent.logFeatureStates(YMKFeatures.EventFeature.HighlightContour, Arrays.asList(new MakeupLayer[]{getHighlight(), getOverlayLayer()}), event);
        YMKApplyBaseEvent.logFeatureOnce(YMKFeatures.EventFeature.FentaRix, secondaryLayer, event);
        YMKApplyBaseEvent.logFeatureOnce(YMKFeatures.EventFeature.Effect, concealerState, event);
        YMKApplyBaseEvent.logFeatureOnce(YMKFeatures.EventFeature.Background, getSkinLayer(), event);

        // Float values are truncated by the int cast, so 37.9 is logged as 37 and any value below
        // 1 is logged as 0.
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.SkinSmoothener, getBrightness(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.FaceReshaper, getRotation(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.FaceReshaperLeft, getOpacity(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.FaceReshaperRight, getBlendMode(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.HeadSize, getHeadSize(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.ChinReshaper, getMaskOffset(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.ChinReshaperLeft, getTintIndex(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.ChinReshaperRight, getHueShift(), event);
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

        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.LipReshape, getLipSizeLevel(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.LipWidth, getBlushLevel(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.LipHeight, getBrowLevel(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.LipHeightUpper, getEyelashLevel(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.LipHeightLower, getLiftLevel(), event);
        YMKApplyBaseEvent.logReshapeIntensity(YMKFeatures.EventFeature.LipPeak, getContourLevel(), event);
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
        YMKApplyBaseEvent.logBeard(applyEvent, eyeState);
        YMKApplyBaseEvent.logAiHairStyle(applyEvent, aiHairStyle);
        YMKApplyBaseEvent.logPhotoRepair(applyEvent, aiPhotoRepair);
        YMKApplyBaseEvent.logAiClothing(applyEvent, aiClothing);
        YMKApplyBaseEvent.logAiTransferSetting(applyEvent, aiTransfer);
        YMKApplyBaseEvent.logAiScene(applyEvent, aiScene);
        YMKApplyBaseEvent.logAiAging(applyEvent, agingSetting);
        YMKApplyBaseEvent.logSmile(applyEvent, faceShapeLayer);
        ReshapeMinerixHelper reshapeMinerixHelper = ReshapeMinerixHelper.INSTANCE;
        applyEvent.setReshapeUse(reshapeMinerixHelper.getReshapeUse());
        applyEvent.setReshapeFeatures(reshapeMinerixHelper.getReshapeFeatures());
        Set<String> featureSet = applyEvent.getUsedFeatures();
        int selectedFaceCount = getSelectedFaceCount();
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

    /**
     * Takes over from source the parts a look leaves to the current edit (LookApplyHelper): the hair
     * dye and the double eyelid, each only when its flag says the look brings none. A look
     * sets them as the hair dye and double eyelid effects of its payload do (setPeltaRel,
     * setGradientState).
     */
    public void copySpecificSetting(AbstractMakeupState source, boolean copyHairDye, boolean copyDoubleEyelid) {
        if (copyHairDye) {
            setPeltaRel(source.getPeltaRel() == null ? null : new PatternMakeupState(source.getPeltaRel()));
        }
        if (copyDoubleEyelid) {
            setGradientState(source.getGradientState() == null ? null : new NamedColorState(source.getGradientState()));
        }
    }

    // Copies the face reshape values of another state into this one.
    public void copyFrom(AbstractMakeupState state) {
        setRotation(state.getRotation());
        setOpacity(state.getOpacity());
        setBlendMode(state.getBlendMode());
        setHeadSize(state.getHeadSize());
        setMaskOffset(state.getMaskOffset());
        setTintIndex(state.getTintIndex());
        setHueShift(state.getHueShift());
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
        setMatteLevel(state.getMatteLevel());
        setSparkleLevel(state.getSparkleLevel());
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
        // Copied into a new MakeupLayer so the two states hold separate layer objects. The face
        // shape layer at the next step is assigned as is, so both states keep the same object.
        if (makeupImage && state.getEffectLayer() != null) setEffectLayer(new MakeupLayer(state.getEffectLayer()));
        if (state.getVisibleFlag() != null) setVisibleFlag(state.getVisibleFlag());
        if (state.getTeethWhitener() > -1) setTeethWhitener(state.getTeethWhitener());

        if (state.getFaceShapeLayer() != null) setFaceShapeLayer(state.getFaceShapeLayer());
        if (state.getVibrance() > -1) setVibrance(state.getVibrance());
        if (state.getBrightnessOffset() > -1) setRednessRemoval(state.getBrightnessOffset());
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
    public Boolean pendingFlag;
    public EyebrowState browsState;
    public MakeupLayer paletteLayer;
    public MakeupLayer thirdState;
    public int secondIntensity;
    public int thirdIntensity;
    public int secondAlpha;
    public int whiteLevel;
    public int radiant;
    public int thirdAlpha;
    public int eyeBag;
    public int blemish;
    public int eyeLevel;
    public BackgroundState backgroundLayer;
    public int eyeHeight;
    public int headSize;
    public MakeupLayer maskState;
    public MakeupLayer hairMask;

    /**
     * Lists the makeup modes that have a layer, then the face-shape modes whose level is set.
     * Left/right and upper/lower variants are reported once, under their combined mode. The list
     * keeps the iteration order and holds no duplicates from that folding.
     */
    public List<BeautyMode> getAvailableModes() {
        List<BeautyMode> result = new ArrayList<>();
        for (BeautyMode mode : makeupModes) {
            if (isModeAvailable(mode)) {
                result.add(mode);
            }
        }
        for (BeautyMode mode : faceShapeModes) {
            // These reshape modes are tested with isReshapeLevelSet. Every other face-shape mode
            // is tested with isLevelSet.
            if (mode == BeautyMode.APPLE_CHEEK
                || mode == BeautyMode.FACE_CHEEKBONE
                || mode == BeautyMode.FACE_JAW
                || mode == BeautyMode.CONTOUR_NOSE
                || mode == BeautyMode.FACE_SHORTEN
                || mode == BeautyMode.FACE_LESSEN
                || mode == BeautyMode.FACE_LESSEN_LEFT
                || mode == BeautyMode.FACE_LESSEN_RIGHT
                || mode == BeautyMode.V_SHAPE_FACE
                || mode == BeautyMode.V_SHAPE_FACE_LEFT
                || mode == BeautyMode.V_SHAPE_FACE_RIGHT
            ) {
                if (!isReshapeLevelSet(getLevel(mode))) {
                    continue;
                }
                // With both FACE_LESSEN_LEFT and FACE_LESSEN_RIGHT set, FACE_LESSEN is still added
                // only once.
                if (mode == BeautyMode.FACE_LESSEN_LEFT
                        || mode == BeautyMode.FACE_LESSEN_RIGHT) {
                    BeautyMode existed = BeautyMode.FACE_LESSEN;
                    if (!result.contains(existed)) {
                        result.add(existed);
                    }
                } else if (mode == BeautyMode.V_SHAPE_FACE_LEFT
                        || mode == BeautyMode.V_SHAPE_FACE_RIGHT) {
                    BeautyMode existed = BeautyMode.V_SHAPE_FACE;
                    if (!result.contains(existed)) {
                        result.add(existed);
                    }
                } else {
                    // A combined reshape mode that is itself set is added directly with no
                    // contains check. If a side variant has already added it, it can appear twice.
                    result.add(mode);
                }
            } else {
                if (!isLevelSet(getLevel(mode))) {
                    continue;
                }
                // Left and right variants are reported as their combined mode.
                switch(mode) {
                    case EYE_POSITION_LEFT:
                    case EYE_POSITION_RIGHT:
                        BeautyMode existed = BeautyMode.EYE_POSITION;
                        if (!result.contains(existed)) {
                            result.add(existed);
                        }
                        break;
                    case EYE_SIZE_LEFT:
                    case EYE_SIZE_RIGHT:
                        existed = BeautyMode.EYE_SIZE;
                        if (!result.contains(existed)) {
                            result.add(existed);
                        }
                        break;

                    case LIP_HEIGHT_UPPER:
                    case LIP_HEIGHT_LOWER:
                        existed = BeautyMode.LIP_HEIGHT;
                        if (!result.contains(existed)) {
                            result.add(existed);
                        }
                        break;
                    case EYE_UNDER_LEFT:
                    case EYE_UNDER_RIGHT:
                        existed = BeautyMode.EYE_UNDER;
                        if (!result.contains(existed)) {
                            result.add(existed);
                        }
                        break;
                    case EYE_TAIL_LEFT:
                    case EYE_TAIL_RIGHT:
                        existed = BeautyMode.EYE_TAIL;
                        if (!result.contains(existed)) {
                            result.add(existed);
                        }
                        break;
                    case EYE_INNER_LEFT:
                    case EYE_INNER_RIGHT:
                        existed = BeautyMode.EYE_INNER;
                        if (!result.contains(existed)) {
                            result.add(existed);
                        }
                        break;
                    case EYE_OUTER_LEFT:
                    case EYE_OUTER_RIGHT:
                        existed = BeautyMode.EYE_OUTER;
                        if (!result.contains(existed)) {
                            result.add(existed);
                        }
                        break;
                    case FACE_RESHAPE_LEFT:
                    case FACE_RESHAPE_RIGHT:
                        existed = BeautyMode.FACE_RESHAPE;
                        if (!result.contains(existed)) {
                            result.add(existed);
                        }
                        break;
                    case POINTY_CHIN_LEFT:
                    case POINTY_CHIN_RIGHT:
                        existed = BeautyMode.POINTY_CHIN;
                        if (!result.contains(existed)) {
                            result.add(existed);
                        }
                        break;
                    case CHIN_RESHAPE_LEFT:
                    case CHIN_RESHAPE_RIGHT:
                        existed = BeautyMode.CHIN_RESHAPE;
                        if (!result.contains(existed)) {
                            result.add(existed);
                        }
                        break;
                    case FACE_TEMPLE_LEFT:
                    case FACE_TEMPLE_RIGHT:
                        existed = BeautyMode.FACE_TEMPLE;
                        if (!result.contains(existed)) {
                            result.add(existed);
                        }
                        break;
                    default:
                        // A combined mode listed in faceShapeModes is added here with no contains
                        // check, so it can follow its own folded side variants.
                        result.add(mode);
                        break;
                }
            }
        }
        return result;
    }

    public void setGradientState(NamedColorState state) {
        this.gradientState = state;
    }

    public void setFaceWidth(int faceWidth) {
        this.faceWidth = faceWidth;
    }

    public void setFaceShapeLayer(FaceShapeLayer faceShapeLayer) {
        this.faceShapeLayer = faceShapeLayer;
    }

    /**
     * Only the levels listed here are zeroed. Levels such as hairLevel, eyeWidth, eyeHeight,
     * tonerLevel and the intensity and alpha fields keep their values.
     */
    public void resetLevels() {
        smoothLevel = 0;
        whiteLevel = 0;
        radiant = 0;
        saturation = 0;
        brightness = 0;
        liftLevel = 0;
        contrast = 0;
        eyeBag = 0;
        blemish = 0;
        noseLevel = 0;
        lipLevel = 0;
        eyeLevel = 0;
        faceWidth = 0;
        eyeDistanceLevel = 0;
        glowLevel = 0;
        bronzerLevel = 0;
        eyelashLevel = 0;
        contourLevel = 0;
        shineLevel = 0;
        eyeLinerLevel = 0;
        tintLevel = 0;
        blushSize = 0;
    }

    /** The eye colour layer: EyeColorPanel fills sizeStrengthState with MakeupStateFactory.createAlmeZa(). */
    public SizeStrengthState getAlmeZaState() {
        return getSizeStrengthState();
    }

    public SizeStrengthState getSizeStrengthState() {
        return sizeStrengthState;
    }

    public int getSecondDensity() {
        return secondDensity;
    }

    /**
     * Copies the layers of this state that the channel supports into {@code that}.
     *
     * @return {@code that}
     */
    public AbstractMakeupState copyStateTo(ChannelUnit.ChannelId channel, AbstractMakeupState that) {
        // Common settings are copied first and without conditions. Each layer is copied only when
        // the channel supports it. A layer that is not copied keeps whatever value it already had
        // in that.
        that.setCommonSetting(getCommonSetting());
        if (isLayerAvailable(getColorUnitsState(), channel)) {
            that.setEyeShadow(getColorUnitsState());
        }
        if (isLayerAvailable(getBaseState(), channel)) {
            that.setEyeLine(getBaseState());
        }
        if (isLayerAvailable(getSecondaryState(), channel)) {
            that.setEyeLash(getSecondaryState());
        }
        // The eyebrow is also copied when shouldCopyEyebrow allows it, even if the channel does
        // not support the layer.
        if (isLayerAvailable(getEyebrowState(), channel) || hasActiveEyebrow()) {
            that.setEyeBrow(getEyebrowState());
        }

        if (isLayerAvailable(getSizeStrengthState(), channel)) {
            that.setSizeStrengthState(getSizeStrengthState());
        }
        if (isLayerAvailable(getBlendState(), channel)) {
            that.setLipStick(getBlendState());
        }
        if (isLayerAvailable(getOverlayState(), channel)) {
            that.setFenveBex(getOverlayState());
        }
        if (isLayerAvailable(getBaseLayer(), channel)) {
            that.setBaseLayer(getBaseLayer());
        }
        if (isLayerAvailable(getPatternState(), channel)) {
            that.setFoundation(getPatternState());
        }
        if (isLayerAvailable(getWigState(), channel)) {
            that.setWig(getWigState());
        }
        if (isLayerAvailable(getGradientState(), channel)) {
            that.setGradientState(getGradientState());
        }
        if (isLayerAvailable(getSecondaryLayer(), channel)) {
            that.setSecondaryLayer(getSecondaryLayer());
        }
        if (isLayerAvailable(getOverlayLayer(), channel)) {
            that.setOverlayLayer(getOverlayLayer());
        }
        if (isLayerAvailable(getHighlight(), channel)) {
            that.setHighlight(getHighlight());
        }
        if (isLayerAvailable(getPeltaRel(), channel)) {
            that.setPeltaRel(getPeltaRel());
        }
        if (isLayerAvailable(getEyeWearMakeup(), channel)) {
            that.setEyeWearMakeup(getEyeWearMakeup());
        }
        if (isLayerAvailable(getHairBandState(), channel)) {
            that.setHairBandAccessory(getHairBandState());
        }
        if (isLayerAvailable(getNecklaceMakeup(), channel)) {
            that.setNecklaceMakeup(getNecklaceMakeup());
        }
        if (isLayerAvailable(getEarringsState(), channel)) {
            that.setEarringsState(getEarringsState());
        }
        if(isLayerAvailable(getHatState(), channel)) {
            that.setHatAccessory(getHatState());
        }
        if (isLayerAvailable(getEffectState(), channel)) {
            that.setEffectState(getEffectState());
        }
        if (isLayerAvailable(getSkinLayer(), channel)) {
            that.setSkinLayer(getSkinLayer());
        }

        // Reshape, beautify, smile and AI settings are copied whatever the channel.
        copyReshapeSettingsTo(that);
        copyBaseValuesTo(that);
        copySmileSettingsTo(that);
        copyAiSettingsTo(that);

        return that;
    }

    void setEarringsState(CropLayer earringsState) {
        this.earringsState = earringsState;
    }

    public void setTonerLevel(int toners) {
        this.tonerLevel = toners;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public boolean isModeAvailable(BeautyMode mode) {
        // Contour counts as available when either its contour or its highlight layer exists.
        if (mode == BeautyMode.FACE_CONTOUR) {
            return getOverlayLayer() != null || getHighlight() != null;
        } else {
            return getGeneralSetting(mode) != null;
        }
    }

    public int getHairLevel() {
        return hairLevel;
    }

    public int getEyeWidth() {
        return eyeWidth;
    }

    public void setEffectState(@Nullable EffectState effectState) {
        // The effect state is stored in concealerState, which is the field that getEffectState is
        // expected to read.
        this.concealerState = effectState;
    }

    public void setVignetteLevel(int vignetteLevel) {
        this.vignetteLevel = vignetteLevel;
    }

    public void setPendingFlag(Boolean flag) {
        this.pendingFlag = flag;
    }

    /**
     * Fills this state from a look's effects. Only modes present in data are touched; layers and
     * levels for modes missing from data keep their current values.
     */
    @WorkerThread
    public final void applyPrimitiveData(YMKPrimitiveData.Payload2 data,
                                    @Nullable AbstractMakeupState fallbackState) {
        // Must not run on the main thread. The check fails otherwise.
        ThreadChecks.assertWorkerThread();
        List<YMKPrimitiveData.Effect> imageEffects = PanelDataCenter.getPreparedEffects(data);
        // Eye shadow, face art, mustache and hair dye can each have several effects. They are
        // collected here and built into one layer per mode after the loop. For every other mode, a
        // later effect of the same mode overwrites an earlier one.
        List<YMKPrimitiveData.Effect> eyeShadowList = new ArrayList<>();
        List<YMKPrimitiveData.Effect> fentaRixList = new ArrayList<>();
        List<YMKPrimitiveData.Effect> mustacheList = new ArrayList<>();
        List<YMKPrimitiveData.Effect> peltaRelList = new ArrayList<>();

        // Counts only the contour effects that were placed by position. It picks the mask offset
        // for the next such effect.
        int index = 0;
        for (YMKPrimitiveData.Effect effect : imageEffects) {
            switch (effect.getBeautyMode()) {
                case FACE_CONTOUR:
                    // When either intensity is -1 and the effect does not have exactly one mask,
                    // mask 0 becomes the highlight and mask 1 the contour. This branch does not
                    // advance index.
                    if ((effect.getHighlightIntensity() == -1.0 || effect.getContourIntensity() == -1.0) && effect.getMasks().size() != 1) {
                        setHighlight(createOverlayLayer(effect, 0));
                        setOverlayLayer(createOverlayLayer(effect, 1));
                        break;
                    }
                    // Each mask goes to the highlight or the contour by its position.
                    int offsetIndex = index;
                    OverlayLayer overlayLayer = createOverlayLayer(effect, offsetIndex);
                    YMKPrimitiveData.Mask.Position positionValue = overlayLayer.getMaskPosition();
                    // A contour with no position is logged and dropped. index is not advanced, so
                    // the next contour effect reuses the same offset.
                    if (positionValue == null) {
                        Log.error("AbstractMakeupState", "fromLook. position is null. pattern:" + effect.getPatternId());
                        break;
                    }
                    if (positionValue == YMKPrimitiveData.Mask.Position.HIGHLIGHT) {
                        setHighlight(overlayLayer);
                    } else {
                        setOverlayLayer(overlayLayer);
                    }
                    // Example: two single-mask contour effects use offsets 0 and then 1.
                    ++index;
                    break;

                case MUSTACHE:
                    mustacheList.add(effect);
                    break;

                case LIP_STICK:
                    setLipStick(createFenveBexState(effect));
                    break;

                case SKIN_TONER:
                    setFoundation(createPatternState(effect));
                    break;

                case BLUSH:
                    setBaseLayer(createMakeupLayer(effect));
                    break;

                case LIP_ART:
                    // The lip art combines a lipstick layer and a one-effect color layer from the
                    // same effect, together with the item info for its pattern.
                    YMKPrimitiveData.ItemInfo lipItem = PanelDataCenter.findPattern(effect.getPatternId());
                    ColorLayer colorLayer = createColorLayer(Collections.singletonList(effect));
                    ReshapeState fenveBexState = new ReshapeState(createFenveBexState(effect), colorLayer, lipItem);
                    setFenveBex(fenveBexState);
                    break;

                case WIG:
                    // The wig from fallbackState, if there is one, is passed along to the wig
                    // builder.
                    setWig(createBackgroundLayer(effect, fallbackState != null ? fallbackState.getWigState() : null));
                    break;

                case HAT:
                    setHatAccessory(createHatState(effect));
                    break;

                case DOUBLE_EYELID:
                    setGradientState(createNamedColorState(effect));
                    break;

                case COLOR_EFFECT:
                    setEffectState(createEffectState(effect));
                    break;

                case HAIR_BAND:
                    setHairBandAccessory(createHairBandState(effect));
                    break;

                case EYE_WEAR:
                    setEyeWearMakeup(createEyeWearState(effect));
                    break;

                case EYE_LINES:
                    setEyeLine(createPlainLayer(effect));
                    break;

                case EYE_LASHES:
                    setEyeLash(createPlainLayer(effect));
                    break;

                case EYE_CONTACT:
                    setSizeStrengthState(createSizeStrengthState(effect));
                    break;

                case HAIR_DYE:
                    peltaRelList.add(effect);
                    break;

                case NECKLACE:
                    setNecklaceMakeup(createNecklaceState(effect));
                    break;

                case EARRINGS:
                    setEarringsState(createCropLayer(effect));
                    break;

                case BACKGROUND:
                    setSkinLayer(createBackgroundState(effect, data.getGuid(), data.getVersion()));
                    break;

                case FACE_ART:
                    fentaRixList.add(effect);
                    break;

                case EYE_SHADOW:
                    eyeShadowList.add(effect);
                    break;

                case CONTOUR_NOSE:
                    setScale(effect.getIntensity());
                    break;

                case EYE_BROW:
                    setEyeBrow(createEyebrowState(effect, data.getVersion()));
                    break;

                case FACE_RESHAPE:
                    setRotation(effect.getIntensity());
                    break;

                case FACE_RESHAPE_LEFT:
                    setOpacity(effect.getIntensity());
                    break;

                case FACE_RESHAPE_RIGHT:
                    setBlendMode(effect.getIntensity());
                    break;

                case CHIN_RESHAPE:
                    setMaskOffset(effect.getIntensity());
                    break;

                case CHIN_RESHAPE_LEFT:
                    setTintIndex(effect.getIntensity());
                    break;

                case CHIN_RESHAPE_RIGHT:
                    setHueShift(effect.getIntensity());
                    break;

                case HEAD_SIZE:
                    // The sign is inverted for head size. For example, an effect intensity of 30
                    // is stored as -30.
                    setHeadSize(effect.getIntensity() * -1);
                    break;

                case CHIN_LENGTH:
                    setSaturationRange(effect.getIntensity());
                    break;

                case HEAD_TOP:
                    setHeadTop(effect.getIntensity());
                    break;

                case FACE_SHORTEN:
                    setFadeLevelAlt(effect.getIntensity());
                    break;

                case FACE_LESSEN:
                    setGrainLevel(effect.getIntensity());
                    break;

                case FACE_LESSEN_LEFT:
                    setWarmLevel(effect.getIntensity());
                    break;

                case FACE_LESSEN_RIGHT:
                    setCoolLevelAlt(effect.getIntensity());
                    break;

                case FACE_MIDDLE:
                    setTintLevel(effect.getIntensity());
                    break;

                case FACE_WIDTH:
                    setFaceWidth(effect.getIntensity());
                    break;

                case APPLE_CHEEK:
                    setHueRange(effect.getIntensity());
                    break;

                case FACE_CHEEKBONE:
                    setFadeLevel(effect.getIntensity());
                    break;

                case FACE_JAW:
                    setCoolLevel(effect.getIntensity());
                    break;

                case FACE_FOREHEAD:
                    setMidtoneLevel(effect.getIntensity());
                    break;

                case FACE_TEMPLE:
                    setGlossLevel(effect.getIntensity());
                    break;

                case FACE_TEMPLE_LEFT:
                    setMatteLevel(effect.getIntensity());
                    break;

                case FACE_TEMPLE_RIGHT:
                    setSparkleLevel(effect.getIntensity());
                    break;

                case V_SHAPE_FACE:
                    setVShapeFace(effect.getIntensity());
                    break;

                case V_SHAPE_FACE_LEFT:
                    setVShapeFaceLeft(effect.getIntensity());
                    break;

                case V_SHAPE_FACE_RIGHT:
                    setVShapeFaceRight(effect.getIntensity());
                    break;

                case POINTY_CHIN:
                    setMaskAlpha(effect.getIntensity());
                    break;

                case POINTY_CHIN_LEFT:
                    setMaskScale(effect.getIntensity());
                    break;

                case POINTY_CHIN_RIGHT:
                    setMaskRotation(effect.getIntensity());
                    break;

                case LIP_SIZE:
                    setLipSizeLevel(effect.getIntensity());
                    break;

                case LIP_WIDTH:
                    setBlushLevel(effect.getIntensity());
                    break;

                case LIP_HEIGHT:
                    setBrowLevel(effect.getIntensity());
                    break;

                case LIP_HEIGHT_UPPER:
                    int lipHeightUpper = effect.getIntensity();
                    setEyelashLevel(lipHeightUpper);
                    break;

                case LIP_HEIGHT_LOWER:
                    int lipHeightLower = effect.getIntensity();
                    setLiftLevel(lipHeightLower);
                    break;

                case LIP_PEAK:
                    setContourLevel(effect.getIntensity());
                    break;

                case NOSE_SIZE:
                    setRenderWidth(effect.getIntensity());
                    break;

                case NOSE_LENGTH:
                    setRenderHeight(effect.getIntensity());
                    break;

                case NOSE_BRIDGE:
                    setOffsetX(effect.getIntensity());
                    break;

                case NOSE_TIP:
                    setOffsetY(effect.getIntensity());
                    break;

                case NOSE_WING:
                    setScaleX(effect.getIntensity());
                    break;

                case NOSE_WIDTH:
                    setScaleY(effect.getIntensity());
                    break;

                case NOSE_ROOT:
                    setEyeshadowLevel(effect.getIntensity());
                    break;

                case EYE_SIZE:
                    setEyeSizeLevel(effect.getIntensity());
                    break;

                case EYE_SIZE_LEFT:
                    setEyeLeft(effect.getIntensity());
                    break;

                case EYE_SIZE_RIGHT:
                    setEyeRight(effect.getIntensity());
                    break;

                case EYE_WIDTH:
                    setStrength(effect.getIntensity());
                    break;

                case EYE_HEIGHT:
                    setEyeHeightLevel(effect.getIntensity());
                    break;

                case EYE_DISTANCE:
                    setEyeDistanceLevel(effect.getIntensity());
                    break;

                case EYE_SLANT:
                    setGlowLevel(effect.getIntensity());
                    break;

                case EYE_POSITION:
                    setEyePositionLevel(effect.getIntensity());
                    break;

                case EYE_POSITION_LEFT:
                    setEyePositionLeft(effect.getIntensity());
                    break;

                case EYE_POSITION_RIGHT:
                    setEyePositionRight(effect.getIntensity());
                    break;

                case EYE_INNER:
                    setEyeInnerLevel(effect.getIntensity());
                    break;

                case EYE_INNER_LEFT:
                    setEyeInnerLeft(effect.getIntensity());
                    break;

                case EYE_INNER_RIGHT:
                    setEyeInnerRight(effect.getIntensity());
                    break;

                case EYE_OUTER:
                    setEyeOuterLevel(effect.getIntensity());
                    break;

                case EYE_OUTER_LEFT:
                    setEyeOuterLeft(effect.getIntensity());
                    break;

                case EYE_OUTER_RIGHT:
                    setEyeOuterRight(effect.getIntensity());
                    break;

                case EYE_UNDER:
                    setEyeUnder(effect.getIntensity());
                    break;

                case EYE_UNDER_LEFT:
                    setEyeUnderLeft(effect.getIntensity());
                    break;

                case EYE_UNDER_RIGHT:
                    setEyeUnderRight(effect.getIntensity());
                    break;

                case EYE_TAIL:
                    setEyeTailLevel(effect.getIntensity());
                    break;

                case EYE_TAIL_LEFT:
                    setEyeTailLeft(effect.getIntensity());
                    break;

                case EYE_TAIL_RIGHT:
                    setEyeTailRight(effect.getIntensity());
                    break;

                case SKIN_SMOOTHER:
                    setBrightness(effect.getIntensity());
                    break;
                case LIP_WRINKLE:
                    setLipWrinkleLevel(effect.getIntensity());
                    break;
                case LIP_PLUMPER:
                    setLipPlumper(effect.getIntensity());
                    break;
                // Modes not listed here are skipped without any error.
                default: // Ignore others
                    break;
            }
        }

        // Set only when the look had eye shadow effects, so an existing eye shadow layer is not
        // cleared by a look that has none.
        if (!eyeShadowList.isEmpty()) {
            setEyeShadow(createColorUnitsState(eyeShadowList));
        }

        // All face art effects are merged into a single color layer.
        if (!fentaRixList.isEmpty()) {
            ColorLayer fentaRixState = createColorLayer(fentaRixList);
            setSecondaryLayer(fentaRixState);
        }

        // All mustache effects are merged into a single color layer.
        if (!mustacheList.isEmpty()) {
            ColorLayer mustacheState = createColorLayer(mustacheList);
            setMainLayer(mustacheState);
        }

        // All hair dye effects are built into a single hair dye state.
        if (!peltaRelList.isEmpty()) {
            setPeltaRel(createPatternMakeupState(peltaRelList));
        }
    }
    public PatternMakeupState peltaRelMakeup;
    public ColorLayer colorLayerA;
    public ColorLayer colorLayerB;
    public boolean armedFlag;
    public boolean dirtyFlag;
    public boolean visible;
    public float extraIntensity;
    public float vibrantIntensity;
    public float matteIntensity;
    public float shineIntensity;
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
    public int bronzeAmount;
    public int cheekAmount;
    public int ringLevel;
    public int scatterLevel;
    public int auraLevel;
    public int haloLevel;
    public int veilLevel;
    public float fadeAmount;
    public int tintAmount;
    public int teethLevel;
    public Boolean applyFromIntentFlag;
    public Boolean deeplinkFlag;
    public int eyeSpacing;
    public int gapLevel;
    public int regionCount;
    public int patchLevel;
    public int tertiaryLevel;
    public Boolean opacityFlag;
    public int aiSettingsVersion;

    public int getFirstIntensity() {
        return firstIntensity;
    }

    public FoundationState getSkinTonerState() {
        return getPatternState();
    }

    public FoundationState getPatternState() {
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
                return getPeltaRel();
            case LIP_STICK:
                return getBlendState();
            case LIP_ART:
                return getOverlayState();
            case WIG:
                return getWigSetting();
            case BLUSH:
                return getBaseLayer();
            case EYE_SHADOW:
                return getColorUnitsState();
            case EYE_LASHES:
                return getSecondaryState();
            case EYE_CONTACT:
                return getSizeStrengthState();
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
                return getGradientState();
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
                hatSetting,
                baseState,
                secondaryState,
                tertiaryState,
                patternState,
                blendState,
                overlayState,
                overlayLayer, glossState,
                peltaRel,
                colorLayerA, colorLayerB,
                levelState,
                concealerState,
                backgroundLayer
        );
    }

    public BackgroundState getBackgroundState() {
        return backgroundState;
    }

    /** A background is applied through its cut-out mask (the state holds a background state, keyed by its mask name). */
    public boolean isMaskApplied() {
        return getBackgroundState() != null;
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
            if (layer != null && layer.isActive() && layer.isPaid()) {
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

    public void setPatternState(final FoundationState patternState) {
        this.patternState = new FoundationState(patternState);
    }

    public void setEyeLength(final int length) {
        this.eyeLength = length;
    }

    /** The EYE_LASHES layer (getGeneralSetting's switch, the Eyelashes tryout event). */
    public MakeupLayer getEyelashes() {
        return getSecondaryState();
    }

    public MakeupLayer getEyeLashesState() {
        return getSecondaryState();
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

    public void setBackgroundState(final BackgroundState backgroundState) {
        this.backgroundState = backgroundState;
    }

    public int getBrightness() {
        return brightness;
    }

    // The hat is the state's hatSetting (copied, merged and applied under that name).
    public HatSetting getHatState() {
        return hatSetting;
    }

    public boolean hasFilterLevel() {
        return getFilterLayer() != null && getFilterLayer().isValid();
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

    /** The EYE_LINES layer (getGeneralSetting's switch, the EyeLiner tryout event). */
    public MakeupLayer getEyeLinerLayer() {
        return getBaseState();
    }

    public MakeupLayer getEyeLinesState() {
        return getBaseState();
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
        // for NaN. eyeLength, eyeWidth, noseBridge, fadeLevel, coolLevel, grainLevel and tintLevel
        // go through isChangedValue instead of a fixed bound, so a new field must be added here
        // with the same sentinel its setters and copy methods use.
        if (firstIntensity <= -1000 && brightness <= -1000 && contrast <= -1000 && strength <= -1000 && sharpness <= -1000
                && secondDensity <= -1000 && glowLevel <= -1000
                && !(extraIntensity >= 0.0F) && !(vibrantIntensity >= 0.0F) && !(matteIntensity >= 0.0F) && !(scale >= 0.0F)
                && rotation <= -1000 && opacity <= -1000 && blendMode <= -1000 && hueRange <= -1000 && !isChangedValue(fadeLevel)
                && !isChangedValue(coolLevel) && lipHeight <= -1000 && shadowLevel <= -1000 && blushSize <= -1000
                && !isChangedValue(eyeLength) && !isChangedValue(eyeWidth) && !isChangedValue(noseBridge)
                && maskAlpha <= -1000 && maskScale <= -1000 && maskRotation <= -1000 && browArch <= -1000 && browTilt <= -1000
                && noseTip <= -1000 && lipCurve <= -1000 && eyeRotation <= -1 && eyeCornerTilt <= -1000 && expansionLevel <= -1000
                && levelStrength < 0 && effectLevel < 0
                && toneLevel <= -1000 && sheenLevel <= -1000 && pearlLevel <= -1000 && glowAmount <= -1000 && maskOffset <= -1000
                && tintIndex <= -1000 && hueShift <= -1000 && saturationRange <= -1000 && liftLevel <= -1000 && !isChangedValue(grainLevel)
                && foundationLevel <= -1000 && warmLevel <= -1000 && !isChangedValue(tintLevel) && bronzeAmount <= -1000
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
        this.hatSetting = hatState;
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
        this.isVisible = visible;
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

    /** The lower lip height: LipReshapePanel's lower-height button reads and writes liftLevel. */
    public int getLipHeightLower() {
        return getLiftLevel();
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
        YMKTryoutEvent.applyEvent(YMKFeatures.EventFeature.EyeColor, getSizeStrengthState(), event);
        YMKTryoutEvent.applyEvent(YMKFeatures.EventFeature.EyeShadow, getColorUnitsState(), event);
        // lip color
        YMKTryoutEvent.applyEvent(YMKFeatures.EventFeature.LipColor, getBlendState(), event);
        // HairColor
        YMKTryoutEvent.applyEvent(YMKFeatures.EventFeature.PeltaRel, getPeltaRel(),event);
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

    public boolean stateFlag1;
    public boolean stateFlag2;
    public boolean stateFlag3;
    public String stateId = "";
    public EyebrowState eyebrowState;
    public int effectLevel1;
    public int effectLevel2;
    public int effectLevel3;
    public int effectLevel4;
    public int effectLevel5;
    public int effectLevel6;
    public int effectLevel7;
    public float effectRatio1;
    public float effectRatio2;
    public float effectRatio3;
    public float effectRatio4;
    public int featureLevel1;
    public int featureLevel2;
    public int featureLevel3;
    public int featureLevel4;
    public int featureLevel5;
    public int featureLevel6;
    public int featureLevel7;
    public int featureLevel8;
    public int featureLevel9;
    public int featureLevel10;
    public int featureLevel11;
    public int featureLevel12;
    public int featureLevel13;
    public int featureLevel14;
    public int featureLevel15;
    public int featureLevel16;
    public int featureLevel17;
    public int extraLevel1;
    public int extraLevel2;
    public int extraLevel3;
    public FenveBexLayer secondFenveBexLayer;
    public MakeupLayer thirdLayer;
    public MakeupLayer fourthLayer;

    public static class ColorUnitsState extends MakeupLayer {

        public final List<ColorUnit> colorUnits = new ArrayList<>();

        public ColorUnitsState() {
        }

        public ColorUnitsState(SkuMetadata skuMetadata,
                               String patternId,
                               String paletteId,
                               List<YMKPrimitiveData.MakeupColor> colors) {
            // One unit per color, with palette and mask index equal to the color's position.
            super(skuMetadata);
            for (int i = 0; i < colors.size(); i++) {
                colorUnits.add(new ColorUnit(patternId, paletteId, i, i, colors));
            }
        }

        public ColorUnitsState(SkuMetadata skuMetadata,
                               final List<ColorUnit> colorUnits) {
            // Each unit and its colors are copied rather than shared with the source list.
            super(skuMetadata);
            for (ColorUnit colorUnit : colorUnits) {
                this.colorUnits.add(new ColorUnit(
                        ColorUnit.patternIdOf(colorUnit),
                        ColorUnit.paletteIdOf(colorUnit),
                        ColorUnit.paletteColorIndexOf(colorUnit),
                        ColorUnit.patternMaskIndexOf(colorUnit),
                        ColorUnit.colorsOf(colorUnit)));
            }
        }

        public ColorUnitsState(ColorUnitsState other) {
            // A null source yields a state with null metadata and no units.
            this(other == null ? null : other.getMetadata(),
                    other == null ? Collections.<ColorUnit>emptyList() : other.getColorUnits());
        }

        @Override
        @Deprecated
        public YMKPrimitiveData.MakeupColor getFirstColor() {
            throw new UnsupportedOperationException();
        }

        @NonNull
        @Override
        public List<YMKPrimitiveData.MakeupColor> getColors() {
            final List<YMKPrimitiveData.MakeupColor> colors = new ArrayList<>();
            for (ColorUnit colorUnit : colorUnits) {
                // Units whose palette index falls outside their own color list are skipped, so the
                // result can be shorter than the unit list.
                if (ColorUnit.paletteColorIndexOf(colorUnit) < ColorUnit.colorsOf(colorUnit).size()) {
                    colors.add((YMKPrimitiveData.MakeupColor) ColorUnit.colorsOf(colorUnit).get(ColorUnit.paletteColorIndexOf(colorUnit)));
                }
            }
            return colors;
        }

        @Override
        public String getPaletteId() {
            // Only the first unit's palette id is reported; other units may hold different ids.
            return colorUnits.isEmpty() ? null : ColorUnit.paletteIdOf(colorUnits.get(0));
        }

        @Override
        public String getPatternId() {
            return !colorUnits.isEmpty() ? ColorUnit.patternIdOf(colorUnits.get(0)) : null;
        }

        @Override
        public boolean isValid() {
            // Validity looks only at the first unit; an empty pattern or palette id on a later
            // unit does not make the state invalid.
            return !colorUnits.isEmpty() &&
                    !TextUtils.isEmpty(ColorUnit.patternIdOf(colorUnits.get(0))) &&
                    !TextUtils.isEmpty(ColorUnit.paletteIdOf(colorUnits.get(0)));
        }

        @WorkerThread
        @Override
        public boolean hasChanged() {
            // A fresh cache per call means each palette is loaded at most once per check, even
            // when several units share a palette id; nothing is kept between calls.
            final LoadingCache<String, List<YMKPrimitiveData.MakeupColor>> loadingCache = CacheBuilder.newBuilder().
                    build(new CacheLoader<String, List<YMKPrimitiveData.MakeupColor>>() {
                        @Override
                        public List<YMKPrimitiveData.MakeupColor> load(@NonNull String key) {
                            return PanelDataCenter.getPaletteColors(PanelDataCenter.loadLookData(key));
                        }
                    });
            for (ColorUnit colorUnit : colorUnits) {
                // Units are looked up by their own palette id, so a state whose units span several
                // palettes is checked against each of them.
                final List<YMKPrimitiveData.MakeupColor> paletteColors = loadingCache.getUnchecked(colorUnit.getPaletteId());
                // Changed when the palette no longer holds the unit's color, or its color or intensity differs.
                if (!(colorUnit.getPaletteColorIndex() < paletteColors.size()) ||
                        !paletteColors.get(colorUnit.getPaletteColorIndex()).equals(colorUnit.getUnmodifiableColors().get(colorUnit.getPaletteColorIndex())) ||
                        paletteColors.get(colorUnit.getPaletteColorIndex()).getIntensity() != colorUnit.getUnmodifiableColors().get(colorUnit.getPaletteColorIndex()).getIntensity()) {
                    // The cache is cleared on both exits so the loaded palette lists are dropped
                    // before returning.
                    loadingCache.invalidateAll();
                    return true;
                }
            }
            loadingCache.invalidateAll();

            return false;
        }

        @Override
        public boolean isSameAs(MakeupLayer o) {
            if (!(o instanceof ColorUnitsState)) {
                return super.isSameAs(o);
            }

            final ColorUnitsState cus = (ColorUnitsState) o;

            if (getColorUnits().size() != cus.getColorUnits().size()) {
                return false;
            }

            // Only pattern ids and palette ids are compared.
            for (int i = 0; i < cus.getColorUnits().size(); i++) {
                // Ids are compared ignoring case; a null pattern id on this side throws.
                if (!ColorUnit.patternIdOf(getColorUnits().get(i)).equalsIgnoreCase(ColorUnit.patternIdOf(cus.getColorUnits().get(i)))) {
                    return false;
                }
            }

            for (int i = 0; i < cus.getColorUnits().size(); i++) {
                if (!ColorUnit.paletteIdOf(getColorUnits().get(i)).equalsIgnoreCase(ColorUnit.paletteIdOf(cus.getColorUnits().get(i)))) {
                    return false;
                }
            }

            return true;
        }

        @Override
        public boolean isAvailable(ChannelUnit.ChannelId channelId) {
            // Only the first unit's colors decide availability; the channel id is not consulted.
            return !CollectionUtils.isCollectionEmpty(colorUnits) &&
                    !CollectionUtils.isCollectionEmpty(ColorUnit.colorsOf(colorUnits.get(0)));
        }

        @Override
        @Deprecated
        public void addColor(YMKPrimitiveData.MakeupColor color) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setColors(List<YMKPrimitiveData.MakeupColor> colors) {
            // Each color becomes its own unit with palette and mask index both equal to its
            // position, e.g. three colors give units (0,0), (1,1), (2,2). Pattern and palette ids
            // are read before the list is cleared, so they are carried over from the old first
            // unit, or null when it was empty.
            final List<ColorUnit> colorUnits = new ArrayList<>();
            for (int i = 0; i < colors.size(); i++) {
                colorUnits.add(new ColorUnit(getPatternId(), getPaletteId(), i, i, colors));
            }

            this.colorUnits.clear();
            this.colorUnits.addAll(colorUnits);
        }

        @NonNull
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("Sku guid=").append(getMetadata() == null ? "NULL metadata" : getMetadata().getGuid());
            sb.append(", getColorUnits=").append(getColorUnits());
            return sb.toString();
        }

        @Override
        public void setPaletteId(String paletteId) {
            final List<ColorUnit> colorUnits = new ArrayList<>();
            // With no units yet, a placeholder unit with an empty pattern id and no colors is
            // created so the palette id is kept.
            if (!this.colorUnits.isEmpty()) {
                for (ColorUnit colorUnit : this.colorUnits) {
                    colorUnits.add(new ColorUnit(
                            ColorUnit.patternIdOf(colorUnit),
                            paletteId,
                            ColorUnit.paletteColorIndexOf(colorUnit),
                            ColorUnit.patternMaskIndexOf(colorUnit),
                            ColorUnit.colorsOf(colorUnit)));
                }
            } else {
                colorUnits.add(new ColorUnit(
                        "",
                        paletteId,
                        0,
                        0,
                        Collections.<YMKPrimitiveData.MakeupColor>emptyList()));
            }
            this.colorUnits.clear();
            this.colorUnits.addAll(colorUnits);
        }

        @Override
        public void setPatternId(String patternId) {
            // Every unit gets the same new pattern id; indices and colors are copied unchanged.
            final List<ColorUnit> colorUnits = new ArrayList<>();
            // With no units yet, a placeholder unit with an empty palette id and no colors is
            // created so the pattern id is kept.
            if (!this.colorUnits.isEmpty()) {
                for (ColorUnit colorUnit : this.colorUnits) {
                    colorUnits.add(new ColorUnit(
                            patternId,
                            ColorUnit.paletteIdOf(colorUnit),
                            ColorUnit.paletteColorIndexOf(colorUnit),
                            ColorUnit.patternMaskIndexOf(colorUnit),
                            ColorUnit.colorsOf(colorUnit)));
                }
            } else {
                colorUnits.add(new ColorUnit(
                        patternId,
                        "",
                        0,
                        0,
                        Collections.<YMKPrimitiveData.MakeupColor>emptyList()));
            }
            this.colorUnits.clear();
            this.colorUnits.addAll(colorUnits);
        }

        public List<ColorUnit> getColorUnits() {
            // Callers get a read-only view; changes must go through the setters, which rebuild the
            // units.
            return Collections.unmodifiableList(colorUnits);
        }

        /**
         * Units are copied, so later changes to the caller's list or units do not reach this
         * state.
         */
        public void setColorUnits(List<ColorUnit> colorUnits) {
            this.colorUnits.clear();
            for (ColorUnit colorUnit : colorUnits) {
                this.colorUnits.add(new ColorUnit(
                        ColorUnit.patternIdOf(colorUnit),
                        ColorUnit.paletteIdOf(colorUnit),
                        ColorUnit.paletteColorIndexOf(colorUnit),
                        ColorUnit.patternMaskIndexOf(colorUnit),
                        ColorUnit.colorsOf(colorUnit)));
            }
        }

        public static class ColorUnit {

            public final String patternId;

            public final String paletteId;

            public final int paletteColorIndex;

            public final int patternMaskIndex;

            public final List<YMKPrimitiveData.MakeupColor> colors;

            public ColorUnit(String patternId,
                             String paletteId,
                             int paletteColorIndex,
                             int patternMaskIndex,
                             List<YMKPrimitiveData.MakeupColor> colors) {
                this.patternId = patternId;
                this.paletteId = paletteId;
                this.paletteColorIndex = paletteColorIndex;
                this.patternMaskIndex = patternMaskIndex;
                // Colors are copied one by one, so the unit does not share MakeupColor objects
                // with the caller's list.
                this.colors = new ArrayList<>();
                for (YMKPrimitiveData.MakeupColor color : colors) {
                    this.colors.add(new YMKPrimitiveData.MakeupColor(color));
                }
            }

            public static String patternIdOf(ColorUnit arg) {return arg.patternId;}

            public static String paletteIdOf(ColorUnit arg) {return arg.paletteId;}

            public static int paletteColorIndexOf(ColorUnit arg) {return arg.paletteColorIndex;}

            public static int patternMaskIndexOf(ColorUnit arg) {return arg.patternMaskIndex;}

            public static List colorsOf(ColorUnit arg) {return arg.colors;}

            /**
             * Two color lists match only when equal in order and also equal in intensity, gloss
             * and shimmer intensity, which equals() alone is not relied on to compare.
             */
            public boolean hasSameColors(List<YMKPrimitiveData.MakeupColor> otherColors) {
                if (colors.size() != otherColors.size()) {
                    return false;
                }

                for (int i = 0; i < colors.size(); i++) {
                    if (!colors.get(i).equals(otherColors.get(i)) ||
                            colors.get(i).getIntensity() != otherColors.get(i).getIntensity() ||
                            colors.get(i).getShineIntensity() != otherColors.get(i).getShineIntensity() ||
                            colors.get(i).getShimmerIntensity() != otherColors.get(i).getShimmerIntensity()) {
                        return false;
                    }
                }
                return true;
            }

            public List<YMKPrimitiveData.MakeupColor> getUnmodifiableColors() {
                return Collections.unmodifiableList(colors);
            }

            public int getPaletteColorIndex() {
                return paletteColorIndex;
            }

            public String getPaletteId() {
                return paletteId;
            }

            public String getPatternId() {
                return patternId;
            }

            public int getPatternMaskIndex() {
                return patternMaskIndex;
            }

            public int getPatternIndex() {
                return patternMaskIndex;
            }

            public int getColorIndex() {
                return paletteColorIndex;
            }

            public boolean isSameUnit(ColorUnit o) {
                // Ids are compared ignoring case; a null pattern or palette id on this unit
                // throws.
                return o != null &&
                        patternId.equalsIgnoreCase(o.patternId) &&
                        paletteId.equalsIgnoreCase(o.paletteId) &&
                        paletteColorIndex == o.paletteColorIndex &&
                        patternMaskIndex == o.patternMaskIndex &&
                        hasSameColors(o.colors);
            }

            @NonNull
            @Override
            public String toString() {
                String result = "";
                result = result + "patternId=" + patternId;
                result = result + ", " + "paletteId=" + paletteId;
                result = result + ", " + "paletteColorIndex=" + paletteColorIndex;
                result = result + ", " + "patternMaskIndex=" + patternMaskIndex;
                result = result + ", " + "colors=" + colors;

                return result;
            }
        public List<YMKPrimitiveData.MakeupColor> getColors() {
            return colors;
        }
        }
    }

    public static class EyebrowState extends PanelItemState {

        public int thickness;

        // -1 and -1000 mark values that have not been set.
        public int zOrder = -1;

        public int xOffset = -1000;

        public int yOffset = -1000;

        public int rotation = -1000;

        public int scale = -1000;

        public int opacity = -1;

        public int density = -1000;

        public int hueShift = -1000;

        public boolean flipped;

        public boolean mirrored;

        public boolean fromTemplate;

        public final YMKPrimitiveData.EyebrowMode eyebrowMode;

        public boolean active;

        public boolean dirty;

        public boolean locked;

        /** The free trial is not offered for this state (kept with the saved state). */
        public boolean trialSuppressed;

        /**
         * A null source yields unset values, mode NONE, no colors and intensity -1.
         */
        public EyebrowState(EyebrowState other) {
            super(other == null ? null : other.getMetadata(),
                    other == null ? null : other.getPatternId(),
                    other == null ? null : other.getPaletteId(),
                    other == null ? null : other.getLookId(),
                    other == null ? new ArrayList() : other.getColors(),
                    other == null ? -1 : other.getStrength());

            // Thickness is -1 unless copied, since only the thickness constructor sets it.
            thickness = -1;

            if (other != null) {
                thickness = other.getThickness();
                xOffset = other.getXOffset();
                yOffset = other.getYOffset();
                rotation = other.getRotation();
                scale = other.getScale();
                zOrder = other.getZOrder();
                opacity = other.getOpacity();
                density = other.getDensity();
                hueShift = other.getHueShift();
                flipped = other.isFlipped();
                mirrored = other.isMirrored();
                fromTemplate = other.fromTemplate;
                eyebrowMode = other.eyebrowMode;
                active = other.isActive();
                dirty = other.dirty;
                locked = other.isLocked();
                trialSuppressed = other.isTrialSuppressed();
            } else {
                eyebrowMode = YMKPrimitiveData.EyebrowMode.NONE;
            }
        }

        /**
         * The 2D style mode maps to ORIGINAL as well; any native mode not listed maps to NONE.
         */
        public static YMKPrimitiveData.EyebrowMode toEyebrowMode(VN_EyebrowMode nativeMode) {
            final YMKPrimitiveData.EyebrowMode eyebrowMode;
            switch (nativeMode) {
                case EYEBROW_ORIGINAL_MODE:
                case EYEBROW_2D_STYLE_MODE:
                    eyebrowMode = YMKPrimitiveData.EyebrowMode.ORIGINAL;
                    break;
                case EYEBROW_ART_DESIGN_MODE:
                    eyebrowMode = YMKPrimitiveData.EyebrowMode.ART_DESIGN;
                    break;
                case EYEBROW_KAI_PLUS_MODE:
                    eyebrowMode = YMKPrimitiveData.EyebrowMode.KAI_PLUS;
                    break;
                case EYEBROW_KAI_GOLDEN_MODE:
                    eyebrowMode = YMKPrimitiveData.EyebrowMode.KAI_GOLDEN;
                    break;
                case EYEBROW_KAI_MINUS_MODE:
                    eyebrowMode = YMKPrimitiveData.EyebrowMode.KAI_MINUS;
                    break;
                default:
                    eyebrowMode = YMKPrimitiveData.EyebrowMode.NONE;
                    break;
            }
            return eyebrowMode;
        }

        public EyebrowState(SkuMetadata skuMetadata,
                            String patternId,
                            String name,
                            Iterable<YMKPrimitiveData.MakeupColor> colors,
                            float intensity,
                            int thickness,
                            YMKPrimitiveData.EyebrowMode eyebrowMode) {
            super(skuMetadata, patternId, name, null, colors, intensity);

            this.thickness = thickness;

            // Eyebrows built from a thickness are not from a template, so isPaid() returns false
            // for them.
            this.fromTemplate = false;
            this.eyebrowMode = eyebrowMode;
        }

        public EyebrowState(SkuMetadata skuMetadata,
                            String patternId,
                            String name,
                            Iterable<YMKPrimitiveData.MakeupColor> colors,
                            float intensity,
                            int scale,
                            int rotation,
                            int xOffset,
                            int yOffset,
                            int zOrder,
                            int opacity,
                            int density,
                            int hueShift,
                            boolean flipped,
                            boolean mirrored,
                            YMKPrimitiveData.EyebrowMode eyebrowMode) {
            super(skuMetadata, patternId, name, null, colors, intensity);

            this.thickness = -1;

            this.xOffset = xOffset;
            this.yOffset = yOffset;
            this.rotation = rotation;
            this.scale = scale;
            this.zOrder = zOrder;
            this.opacity = opacity;
            this.density = density;
            this.hueShift = hueShift;

            this.flipped = flipped;
            this.mirrored = mirrored;

            // Eyebrows built from explicit placement values count as from a template, so isPaid()
            // returns true for them.
            this.fromTemplate = true;
            this.eyebrowMode = eyebrowMode;
        }

        // Takes the eyebrow values from a camera preset.
        public EyebrowState(SkuMetadata skuMetadata,
                            String patternId,
                            String name,
                            Iterable<YMKPrimitiveData.MakeupColor> colors,
                            float intensity,
                            CameraConstants.EyebrowPresets.CameraPresetHolder preset) {
            super(skuMetadata, patternId, name, null, colors, intensity);

            this.thickness = -1;

            // The unset markers are assigned first and then all overwritten from the preset.
            this.zOrder = -1;
            this.xOffset = -1000;
            this.yOffset = -1000;
            this.rotation = -1000;
            this.scale = -1000;
            this.opacity = -1;
            this.density = -1000;
            this.hueShift = -1000;

            this.xOffset = preset.getXOffset();
            this.yOffset = preset.getYOffset();
            this.rotation = preset.getRotation();
            this.scale = preset.getScale();
            this.zOrder = preset.getZOrder();
            this.opacity = preset.getOpacity();
            this.density = preset.getDensity();
            this.hueShift = preset.getHueShift();
            this.flipped = preset.isFlipped();
            this.mirrored = preset.isMirrored();
            this.fromTemplate = preset.isFromTemplate();
            this.eyebrowMode = toEyebrowMode(preset.getEyebrowMode());
        }

        public int getScale() {
            return scale;
        }

        public int getZOrder() {
            return zOrder;
        }

        public int getDensity() {
            return density;
        }

        public int getOpacity() {
            return opacity;
        }

        public int getXOffset() {
            return xOffset;
        }

        public int getYOffset() {
            return yOffset;
        }

        public int getHueShift() {
            return hueShift;
        }

        public int getRotation() {
            return rotation;
        }

        public YMKPrimitiveData.EyebrowMode getEyebrowMode() {
            return eyebrowMode;
        }

        public int getThickness() {
            return thickness;
        }

        public boolean isActive() {
            return active;
        }

        public boolean isDirty() {
            return dirty;
        }

        public boolean isLocked() {
            return locked;
        }

        public boolean isFlipped() {
            return flipped;
        }

        public boolean isMirrored() {
            return mirrored;
        }

        /**
         * True for the default 3D eyebrow pattern when its position values are unset or zero.
         */
        public boolean isDefault() {
            // Both the unset marker and zero count as default for each position value; opacity,
            // density and hue shift are not checked.
            return (TextUtils.equals(getGuid(), "pattern_eyebrow_210722_original_eyebrow_3D") && (zOrder == -1 || zOrder == 0))
                    && (xOffset == -1000 || xOffset == 0)
                    && (yOffset == -1000 || yOffset == 0)
                    && (rotation == -1000 || rotation == 0)
                    && (scale == -1000 || scale == 0);
        }

        public void setScale(int scale) {
            this.scale = scale;
        }

        public void setZOrder(int zOrder) {
            this.zOrder = zOrder;
        }

        public void setDensity(int density) {
            this.density = density;
        }

        public void setXOffset(int xOffset) {
            this.xOffset = xOffset;
        }

        public void setYOffset(int yOffset) {
            this.yOffset = yOffset;
        }

        public void setHueShift(int hueShift) {
            this.hueShift = hueShift;
        }

        public void setRotation(int rotation) {
            this.rotation = rotation;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public void markDirty() {
            this.dirty = true;
        }

        public void setLocked(boolean locked) {
            this.locked = locked;
        }

        public void setThickness(int thickness) {
            this.thickness = thickness;
        }

        // The brow shape values under the names the eyebrow panels use; the shape constructor
        // takes them in this order: curvature (scale), thickness (rotation), position x/y, shape
        // intensity or definition (zOrder), oversized ratio (opacity), head location (density),
        // tail location (hue shift), arch lock (flipped), width lock (mirrored).
        public int getCurvature() {
            return scale;
        }

        public void setCurvature(int curvature) {
            this.scale = curvature;
        }

        public int getDefinition() {
            return zOrder;
        }

        public void setDefinition(int definition) {
            this.zOrder = definition;
        }

        public int getShapeIntensity() {
            return zOrder;
        }

        public int getPositionX() {
            return xOffset;
        }

        public void setPositionX(int positionX) {
            this.xOffset = positionX;
        }

        public int getPositionY() {
            return yOffset;
        }

        public void setPositionY(int positionY) {
            this.yOffset = positionY;
        }

        public int getOversizedRatio() {
            return opacity;
        }

        public int getHeadLocation() {
            return density;
        }

        public void setHeadLocation(int headLocation) {
            this.density = headLocation;
        }

        public int getTailLocation() {
            return hueShift;
        }

        public void setTailLocation(int tailLocation) {
            this.hueShift = tailLocation;
        }

        public boolean isArchLocked() {
            return flipped;
        }

        public boolean isWidthLocked() {
            return mirrored;
        }

        public boolean isTrialSuppressed() {
            return trialSuppressed;
        }

        /** The state's free trial is over unless trials are offered (PremiumFeatureFreeTrialUtils.isFreeTrialEnabled). */
        public boolean isTrialEnded() {
            return !com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils.isFreeTrialEnabled();
        }

        /** The state holds 3D values (its definition is set; -1 marks it unset). */
        public boolean is3D() {
            return getDefinition() != -1;
        }

        public void setTrialSuppressed(boolean trialSuppressed) {
            this.trialSuppressed = trialSuppressed;
        }

        @Override
        public boolean isPaid() {
            // Paid status follows fromTemplate only.
            return fromTemplate;
        }

        /** The eyebrow pattern is a paid item (PanelItemState's purchase check on its panel entry). */
        public boolean isPremium() {
            return super.isPaid();
        }

        @Override
        public boolean isAvailable(ChannelUnit.ChannelId channelId) {
            // The built-in 3D pattern counts as available without a panel entry, but the palette
            // must still be valid for the channel.
            return super.isValid() && (PanelDataCenter.hasPattern(getPatternId(), channelId)
                    || TextUtils.equals(getPatternId(), "pattern_eyebrow_210722_original_eyebrow_3D"))
                    && (PanelDataCenter.isLookValid(getPaletteId(), channelId));

        }

    }
    public boolean modified;
    public boolean initialized;
    public int version;
    public ColorUnitsState eyeShadowState;
    public MakeupLayer eyeLinerState;
    public MakeupLayer eyelashState;
    public OverlayLayer fentaRixState;
    public OverlayLayer tattooState;
    public int skinSmoothIntensity;
    public int skinToneIntensity;
    public int skinToneColor;
    public int faceSlimIntensity;
    public int eyeEnlargeIntensity;
    public int eyeBagIntensity;
    public int shineReduceIntensity;
    public float noseLength;
    public int eyeSizeIntensity;
    public int eyeHeightIntensity;
    public int eyeDistanceIntensity;
    public int eyeAngleIntensity;
    public int browHeightIntensity;
    public int browThicknessIntensity;
    public int lipHeightIntensity;
    public int lipWidthIntensity;
    public int lipPeakIntensity;
    public int mouthSizeIntensity;
    public int smileIntensity;
    public int teethWhitenIntensity;
    public int redEyeIntensity;
    public int wrinkleIntensity;
    public int acneIntensity;
    public int spotIntensity;
    public int cheekboneIntensity;
    public int jawIntensity;
    public int hairVolumeIntensity;
    public int foreheadIntensity;
    public int headSizeIntensity;
    public int neckIntensity;
    public int shoulderIntensity;
    public NamedColorState eyeColorState;
    public BackgroundItemState wigState;
    public EyeWearState eyewearState;
    public HairBandState headbandState;
    public MakeupLayer contourState;
    public MakeupLayer highlightState;
    public MakeupLayer doubleEyelidState;
    public ColorLayer mustacheState;
    public MakeupLayer lipLinerState;
    public AiHairStyleSetting aiHairStyleSetting;
    public AiPhotoRepairSetting aiPhotoRepairSetting;
    public AiClothingSetting aiClothingSetting;
    public AiTransferSetting aiTransferSetting;
    public AiExpressionSetting aiExpressionSetting;
    public AiExpansionSetting aiExpansionSetting;
    public AiRetakeSetting aiRetakeSetting;
    public AiSceneSetting aiSceneSetting;
    public AiAgingSetting aiAgingSetting;
    public int selectedIndex;

    public static class MakeupLayer {
        public String patternId;
        public String paletteId;
        public String lookId;
        public String styleId;
        /**
         * Each constructor and setter copies every MakeupColor it receives, so later edits to the
         * caller's colors do not reach this layer. The list itself is returned live by getColors.
         */
        public final List<MakeupColor> colors = new ArrayList<>();
        public boolean flagged = false;
        public final SkuMetadata metadata;

        // -1 marks a strength that has not been set
        public float strength = -1f;

        // The name an exported effect falls back to when its pattern can't be named; null when none was given.
        public String fallbackName;

        public String getFallbackName() {
            return fallbackName;
        }

        /** The colour was picked with the colour picker (a plain colour, see isPureColor). */
        public boolean isColorPickerUsed() {
            return isPureColor();
        }

        /** The layer's colour is a plain colour, not a palette's: its palette id is a colour code or a colour-picker guid. */
        public boolean isPureColor() {
            return paletteId != null && (PanelDataCenter.isColorCode(paletteId) || PeltaRelUtilsKt.isColorPickerGuid(paletteId));
        }

        public void setFallbackName(String fallbackName) {
            this.fallbackName = fallbackName;
        }

        public MakeupLayer() {
            this.metadata = SkuManager.noSkuMetadata;
        }

        public MakeupLayer(SkuMetadata metadata) {
            this.metadata = metadata;
        }

        public MakeupLayer(SkuMetadata metadata, String patternID, MakeupColor firstColor, float strength) {
            this(metadata);
            this.patternId = patternID;
            this.strength = strength;
            if (firstColor != null) {
                colors.add(new MakeupColor(firstColor));
            }
        }

        public MakeupLayer(SkuMetadata metadata, String patternID, String paletteID, String lookID, Iterable<MakeupColor> colors, float strength) {
            this(metadata);
            this.patternId = patternID;
            this.paletteId = paletteID;
            this.lookId = lookID;
            this.strength = strength;
            for (MakeupColor color : colors) {
                this.colors.add(new MakeupColor(color));
            }
        }

        public MakeupLayer(SkuMetadata metadata, String patternID, String paletteID, String lookSpecifiedStyleID, String lookID, Iterable<MakeupColor> colors, float strength) {
            this(metadata);
            this.patternId = patternID;
            this.paletteId = paletteID;
            this.lookId = lookID;
            this.strength = strength;
            this.styleId = lookSpecifiedStyleID;
            for (MakeupColor color : colors) {
                this.colors.add(new MakeupColor(color));
            }
        }

        /**
         * A null source gives a layer with null metadata, null ids, strength -1, no colors and not
         * flagged. This differs from the no-argument constructor, which sets the default SKU
         * metadata.
         */
        public MakeupLayer(MakeupLayer state) {
            this.metadata = state == null ? null : state.getMetadata();
            this.patternId = state == null ? null : state.getPatternId();
            this.paletteId = state == null ? null : state.getPaletteId();
            this.lookId = state == null ? null : state.getLookId();
            this.strength = state == null ? -1.0F : state.getStrength();
            this.styleId = state == null ? null : state.getStyleId();
            this.flagged = state == null ? false : state.isFlagged();
            this.skuSetGuid = state == null ? null : state.getSkuSetGuid();
            this.fallbackName = state == null ? null : state.getFallbackName();
            if (state != null) {
                for (MakeupColor color : state.getColors()) {
                    this.colors.add(new MakeupColor(color));
                }
            }
        }

        public MakeupColor getFirstColor() {
            return !colors.isEmpty() ? colors.get(0) : null;
        }

        public boolean isFlagged() {
            return flagged;
        }

        public List<MakeupColor> getColors() {
            return colors;
        }

        public String getLookId() {
            return lookId;
        }

        public String getPaletteId() {
            return paletteId;
        }

        public String getPatternId() {
            return patternId;
        }

        public SkuMetadata getMetadata() {
            return metadata;
        }

        public String getStyleId() {
            return styleId;
        }

        public float getStrength() {
            return strength;
        }

        public boolean isValid() {
            return !TextUtils.isEmpty(patternId) && !TextUtils.isEmpty(paletteId);
        }

        public boolean isPaid() {
            return false;
        }

        public boolean isPurchasable() {
            return false;
        }

        /**
         * Loads the palette from PanelDataCenter, so it is meant for a worker thread. It returns
         * true when the color count differs from the palette, or when any color at the same index
         * differs by equals or by alpha. Alpha is compared separately as well as through equals.
         */
        @WorkerThread
        public boolean hasChanged() {
            Palette palette = PanelDataCenter.loadLookData(getPaletteId());
            if (getColors().size() != palette.getColorCount()) {
                return true;
            }
            for (int i = 0; i < palette.getColorCount(); i++) {
                MakeupColor masterColor = PanelDataCenter.getPaletteColors(palette).get(i);
                MakeupColor localColor = getColors().get(i);
                if (!masterColor.equals(localColor) || masterColor.getAlpha() != localColor.getAlpha()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Compares pattern and palette ids case-insensitively. String.valueOf turns a null id into
         * "null", so two layers whose ids are both null count as the same.
         */
        public boolean isSameAs(MakeupLayer rhs) {
            return rhs != null && String.valueOf(getPatternId()).equalsIgnoreCase(String.valueOf(rhs.getPatternId()))
                    && String.valueOf(getPaletteId()).equalsIgnoreCase(String.valueOf(rhs.getPaletteId()));
        }

        public boolean isAvailableByDefault() {
            return isAvailable(ChannelUnit.getDefaultChannelId());
        }

        /**
         * Needs both ids set, the pattern listed for the channel, and the palette valid as a look
         * for that channel.
         */
        public boolean isAvailable(ChannelId channelId) {
            return isValid()
                && PanelDataCenter.hasPattern(patternId, channelId)
                && PanelDataCenter.isLookValid(paletteId, channelId);
        }

        /**
         * Replaces all colors with a copy of this single color.
         */
        public void setFirstColor(MakeupColor color) {
            this.colors.clear();
            this.colors.add(new MakeupColor(color));
        }

        public void markFlagged() {
            this.flagged = true;
        }

        public void setColors(List<MakeupColor> colors){
            this.colors.clear();
            for (MakeupColor color : colors) {
                this.colors.add(new MakeupColor(color));
            }
        }

        @Override
        public String toString() {
            String information = "Sku guid=";
            information += (this.metadata == null ? "NULL metadata" : this.metadata.getGuid());
            information += ", getLookSpecifiedStyleID=" + getLookId();
            information += ", getPatternID=" + getPatternId();
            information += ", getPaletteID=" + getPaletteId();
            information += ", getStrength=" + getStrength();
            information += ", getColors=" + getColors();
            return information;
        }

        public void setPaletteId(String paletteId) {
            this.paletteId = paletteId;
        }

        public void setPatternId(String patternId) {
            this.patternId = patternId;
        }

        public void setStyleId(String styleId) {
            this.styleId = styleId;
        }

        /** The hair SKU set this layer was made from (null when none). */
        public String skuSetGuid;

        public String getSkuSetGuid() {
            return skuSetGuid;
        }

        public void setSkuSetGuid(String skuSetGuid) {
            this.skuSetGuid = skuSetGuid;
        }

        public void setStrength(float strength) {
            this.strength = strength;
        }

        // The strength is also read and set as the layer's intensity.
        public int getIntensity() {
            return (int) strength;
        }

        public void setIntensity(float intensity) {
            this.strength = intensity;
        }

        public String getPaletteGuid() {
            return getPaletteId();
        }

        // The pattern id is also read as the layer's guid, item guid and name.
        public String getGuid() {
            return patternId;
        }

        public String getItemGuid() {
            return patternId;
        }

        public String getPatternGuid() {
            return getPatternId();
        }

        public String getName() {
            return patternId;
        }

        public boolean hasName() {
            return !TextUtils.isEmpty(patternId);
        }

        public boolean isAvailableFor(ChannelId channelId) {
            return isAvailable(channelId);
        }

        public boolean isSupported(ChannelId channelId) {
            return isValid();
        }

        public boolean isDisplayable() {
            return isValid();
        }

        public void addColor(MakeupColor color) {
            this.colors.add(new MakeupColor(color));
        }

        /** Whether the layer is applied: it names a pattern and a palette. */
        public boolean isActive() {
            return isValid();
        }

        public boolean isApplied() {
            return isActive();
        }

        /** The layer's items: its colours. */
        public List<MakeupColor> getItems() {
            return getColors();
        }

        /** The SKU the layer was taken from (its metadata's SKU guid); null when it has none. */
        public String getSourceUrl() {
            return metadata != null ? metadata.getSkuGuid() : null;
        }
    }

    public static final class OverlayLayer extends MakeupLayer {
        public String maskSetId;
        public int opacity;
        public int maskIndex = -1;// -1 means none
        public int colorIndex = -1;

        public OverlayLayer() {
            this.opacity = 50;
        }

        /**
         * Whether the layer's colours are fixed by its SKU (FaceContourPanel's colour picker). No
         * template or SKU fixes them: EDITABLE.
         */
        public com.torletro.youcammakeup.kernelctrl.sku.SkuColorState getColorState() {
            return com.torletro.youcammakeup.kernelctrl.sku.SkuColorState.EDITABLE;
        }

        /**
         * The source must not be null, because its opacity is read after the super call. maskSetId
         * is taken from the source's pattern id, not from its maskSetId field.
         */
        public OverlayLayer(OverlayLayer state) {
            super(state);
            this.opacity = state.opacity;
            this.maskSetId = state.getPatternId();
            this.maskIndex = state.getMaskIndex();
            this.colorIndex = state.getColorIndex();
        }

        public OverlayLayer(SkuMetadata metadata, String maskSetId, String paletteId, List<MakeupColor> colors, float strength, int opacity, int maskIndex, int colorIndex) {
            // The mask set id doubles as the pattern id, and the look id is set to an empty
            // string.
            super(metadata, maskSetId, paletteId, "", colors, strength);
            this.opacity = opacity;
            this.maskIndex = maskIndex;
            this.colorIndex = colorIndex;
            this.maskSetId = maskSetId;
        }

        public int getMaskIndex() {
            return maskIndex;
        }

        public int getPatternMaskIndex() {
            return maskIndex;
        }

        public int getPatternIndex() {
            return maskIndex;
        }

        public int getPaletteColorIndex() {
            return colorIndex;
        }

        /**
         * Returns null when there is no mask set id, when the set has no masks, or when maskIndex
         * is -1 or past the end of the set.
         */
        @Nullable
        public Mask.Position getMaskPosition() {
            if (TextUtils.isEmpty(maskSetId)) {
                return null;
            }

            List<Mask> masks = PanelDataCenter.getMasks2(maskSetId);
            return !CollectionUtils.isCollectionEmpty(masks) && maskIndex > -1 && maskIndex < masks.size() ? masks.get(maskIndex).getPosition() : null;
        }

        public void setOpacity(int opacity) {
            this.opacity = opacity;
        }

        /**
         * Only the color at colorIndex is compared. The method returns false whenever colorIndex
         * is negative or outside either the palette's color list or the layer's color list.
         */
        @Override
        @WorkerThread
        public boolean hasChanged() {
            List<MakeupColor> masterColors = PanelDataCenter.getPaletteColors(PanelDataCenter.loadLookData(getPaletteId()));
            return getColorIndex() >= 0
                    && masterColors.size() > getColorIndex()
                    && getColors().size() > getColorIndex()
                    && !masterColors.get(getColorIndex()).equals(getColors().get(getColorIndex()));
        }

        public int getOpacity() {
            return opacity;
        }

        public int getColorIndex() {
            return colorIndex;
        }
    }

    /**
     * Keeps an ordered guid list and a guid-to-color map side by side. addEntry and clear are what
     * keep the two in step.
     */
    public static class ColorLayer extends MakeupLayer {
        public List<String> guids;
        public Map<String, MakeupColor> colorsByGuid;

        public ColorLayer() {
            this.guids = new ArrayList<>();
            this.colorsByGuid = new HashMap<>();
        }

        /**
         * The lists and maps are fresh, but the MakeupColor values from the source map are shared,
         * not copied. A null source gives an empty layer.
         */
        public ColorLayer(ColorLayer state) {
            this();
            if (state != null) {
                guids.addAll(state.guids);
                colorsByGuid.putAll(state.colorsByGuid);
            }
        }

        /**
         * Returns the live raw list, not a copy. The layer must not be null.
         */
        public static List getGuids(ColorLayer layer) {
            return layer.guids;
        }

        public void addGuid(String guid) {
            addEntry(guid, null);
        }

        public void clear() {
            guids.clear();
            colorsByGuid.clear();
        }

        public MakeupColor getColor(String guid) {
            return colorsByGuid.get(guid);
        }

        public List<String> copyGuids() {
            return new ArrayList<>(guids);
        }

        /**
         * Every guid gets a map entry built from a null color.
         */
        public void setGuids(List<String> guids) {
            clear();
            for (String guid : guids) {
                addGuid(guid);
            }
        }

        /**
         * Valid only when there is at least one guid and none of them is null or empty. Pattern
         * and palette ids are not checked.
         */
        @Override
        public boolean isValid() {
            if (guids.isEmpty()) {
                return false;
            }

            for (String guid : guids) {
                if (TextUtils.isEmpty(guid)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * True when any guid resolves to a paid pattern. Guids that PanelDataCenter cannot find
         * are skipped.
         */
        @Override
        public boolean isPaid() {
            if (!isValid()) {
                return false;
            }

            for (String guid : guids) {
                ItemInfo item = PanelDataCenter.findPattern(guid);
                if (item != null && item.getPurchaseInfo().isPaid()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Every guid must have a valid entry for the channel. A single failing guid makes the
         * whole layer unavailable.
         */
        @Override
        public boolean isAvailable(ChannelId channelId) {
            if (!isValid()) {
                return false;
            }

            for (String guid : guids) {
                if (!PanelDataCenter.hasPattern(guid, channelId)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * A repeated guid is added to the list again, while its map entry is overwritten with the
         * newer color.
         */
        public void addEntry(String guid, MakeupColor color) {
            guids.add(guid);
            colorsByGuid.put(guid, new MakeupColor(color));
        }
    }

    /**
     * The pattern id is always the FOUNDATION guid, so validity and availability depend only on
     * the palette id.
     */
    public static class FoundationState extends MakeupLayer {
        public FoundationIntensityMode intensityMode;
        public FoundationState(SkuMetadata metadata, String paletteId, Iterable<MakeupColor> colors, float strength, FoundationIntensityMode intensityMode) {
            super(metadata, ItemInfo.FOUNDATION.getGuid(), paletteId, null, colors, strength);
            this.intensityMode = intensityMode;
        }

        /**
         * The source must not be null, because intensityMode is read from it after the super call.
         */
        public FoundationState(FoundationState state) {
            super(state);
            this.intensityMode = state.intensityMode;
        }

        public FoundationState(SkuMetadata metadata) {
            super(metadata);
            this.intensityMode = FoundationIntensityMode.NORMAL;
        }

        @Override
        public boolean isValid() {
            return !TextUtils.isEmpty(getPaletteId());
        }

        @Override
        public boolean isAvailable(ChannelId channelId) {
            return isValid() && PanelDataCenter.isLookValid(getPaletteId(), channelId);
        }

        public FoundationIntensityMode getIntensityMode() {
            return intensityMode;
        }

        public void setIntensityMode(FoundationIntensityMode intensityMode) {
            this.intensityMode = intensityMode;
        }
    }

    /**
     * guids, weights and colorValues are parallel lists: index i of each one describes the same
     * color entry.
     */
    public static class PatternMakeupState extends MakeupLayer {
        public final List<String> guids = new ArrayList<>();
        public final List<Integer> weights = new ArrayList<>();
        public final List<Integer> colorValues = new ArrayList<>();
        /** The palette colour index of each entry (parallel to colorValues, as the hair colour picker fills them). */
        public final List<Integer> colorIndices = new ArrayList<>();

        public boolean overlayEnabled;
        public boolean multiplyEnabled;
        public int layerIndex;
        /**
         * The defaults -1 and -2 lie outside the range that isValidRange accepts, so a state that
         * was never filled in fails that check.
         */
        public float startValue = -1.0f;
        public float endValue = -2.0f;
        public float minValue;
        public float maxValue;
        public String primaryName;
        public String secondaryName;
        public PeltaRelPatternType patternType = PeltaRelPatternType.NONE;

        public int orderIndex;

        @Deprecated
        public float legacyStrength = -1.0f;

        // The effect's coloring section is TOP (a one-colour ombre coloured from the top), as the loader reads it.
        public boolean ombreTop;
        // The full-colours pattern's brightness as an RGB level (PeltaRelUtils.brightnessToRgb of the effect's brightness).
        public int brightnessColor;

        public boolean isOmbreTop() {
            return ombreTop;
        }

        /** The apply logger's names: the colour intensities (weights) and the ombre-from-top flag. */
        public List<Integer> getIntensities() {
            return getColorIntensities();
        }

        public boolean isReversed() {
            return isOmbreTop();
        }

        /** The pattern's image in the template (its stored pattern path); null when the pattern is not stored. */
        public String getPatternImagePath() {
            ItemInfo pattern = PanelDataCenter.findPattern(getPatternGuid());
            return pattern != null ? pattern.getPatternPath() : null;
        }

        /** The pattern is a user-made one (its stored source type is CUSTOM); false when it is not stored. */
        public boolean isCustomPattern() {
            ItemInfo pattern = PanelDataCenter.findPattern(getPatternGuid());
            return pattern != null && pattern.getSourceType() == YMKPrimitiveData.SourceType.CUSTOM;
        }

        // The hair dye state is active (the live factory reads and sets it before giving intensity bounds).
        public boolean active;

        public boolean getEyeState() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public void setOmbreTop(boolean ombreTop) {
            this.ombreTop = ombreTop;
        }

        public int getBrightnessColor() {
            return brightnessColor;
        }

        public void setBrightnessColor(int brightnessColor) {
            this.brightnessColor = brightnessColor;
        }

        // The hair state was applied from a perfect-style palette pair (the hair dye panel sets and reads it).
        public boolean perfectStyleDisplay;

        public boolean isPerfectStyleDisplay() {
            return perfectStyleDisplay;
        }

        public void setPerfectStyleDisplay(boolean perfectStyleDisplay) {
            this.perfectStyleDisplay = perfectStyleDisplay;
        }

        // The blend's coverage ratio between the first two colours, -1..1 (the colour blend panel's coverage bar sets it, getRetakeSetting reads it back).
        public float coverageRatio;

        public void setCoverageRatio(float coverageRatio) {
            this.coverageRatio = coverageRatio;
        }

        public float getRetakeSetting() {
            return coverageRatio;
        }

        @Deprecated
        public PatternMakeupState(MakeupLayer layer, float strength) {
            super(layer);
            this.legacyStrength = strength;
        }

        /**
         * A null source leaves the pattern lists empty and the start and end values at their
         * defaults.
         */
        public PatternMakeupState(PatternMakeupState state) {
            super(state);

            if (state == null) {
                return;
            }

            this.legacyStrength = state.getLegacyStrength();
            this.ombreTop = state.isOmbreTop();
            this.active = state.getEyeState();
            this.brightnessColor = state.getBrightnessColor();
            this.perfectStyleDisplay = state.isPerfectStyleDisplay();
            this.coverageRatio = state.getRetakeSetting();
            this.setGuids(state.getGuids());
            this.setWeights(state.getWeights());
            this.setColorValues(state.getColorValues());
            this.setColorIndices(state.getColorIndices());
            this.setStartValue(state.getStartValue());
            this.setEndValue(state.getEndValue());
            this.setOverlayEnabled(state.isOverlayEnabled());
            this.setShineIntensities(state.getShineIntensities());
            this.setPatternType(state.getPatternType());
            this.setMultiplyEnabled(state.isMultiplyEnabled());
            this.setMinValue(state.getMinValue());
            this.setMaxValue(state.getMaxValue());
            this.setPrimaryName(state.getPrimaryName());
            this.setSecondaryName(state.getSecondaryName());
            this.setLayerIndex(state.getLayerIndex());
            this.setOrderIndex(state.getOrderIndex());
        }

        /**
         * Builds the parallel lists from the payload's color entries in order. A null payload
         * keeps only the copied layer fields.
         */
        public PatternMakeupState(MakeupLayer layer, PeltaRelPayload payload) {
            super(layer);

            if (payload == null) {
                return;
            }

            List<PeltaRelPayload.ColorEntry> colors = payload.getColors();

            List<String> guids = new ArrayList<>();
            List<Integer> colorVals = new ArrayList<>();
            List<Integer> weights = new ArrayList<>();

            for (final PeltaRelPayload.ColorEntry color : colors) {
                guids.add(color.getName());
                colorVals.add(color.getColorValue());
                weights.add(color.getWeight());
            }

            setGuids(guids);
            setWeights(weights);
            setColorValues(colorVals);
            // Brightness is stored as the end value and saturation as the start value. Priority
            // becomes layerIndex and the payload's layer becomes orderIndex.
            setEndValue(payload.getBrightness());
            setStartValue(payload.getSaturation());
            setOverlayEnabled(payload.isFadeEnabled());
            setPatternType(payload.getPatternType());
            setPrimaryName(payload.getName());
            setSecondaryName(payload.getGuid());
            setLayerIndex(payload.getPriority());
            setOrderIndex(payload.getLayer());
        }

        public List<Integer> getWeights() {
            return weights;
        }

        public List<String> getPaletteGuids() {
            return getGuids();
        }

        public int getLayerIndex() {
            return layerIndex;
        }

        public String getPrimaryName() {
            return primaryName;
        }

        public String getSecondaryName() {
            return secondaryName;
        }

        public PeltaRelPatternType getPatternType() {
            return patternType;
        }

        public float getEndValue() {
            return endValue;
        }

        public float getMaxValue() {
            return maxValue;
        }

        public float getStartValue() {
            return startValue;
        }

        public float getMinValue() {
            return minValue;
        }

        /**
         * The guid list is read-only to callers, while the weights and color values lists are
         * returned live.
         */
        public List<String> getGuids() {
            return Collections.unmodifiableList(guids);
        }

        public List<Integer> getColorValues() {
            return colorValues;
        }

        /**
         * The end value must lie within UNIT_RANGE and the start value must be above -1. The
         * defaults -2 and -1 therefore fail.
         */
        public boolean isValidRange() {
            return TemplateConsts.UNIT_RANGE.contains(getEndValue()) && getStartValue() > -1.0f;
        }

        public final boolean isOverlayEnabled() {
            return overlayEnabled;
        }

        public boolean isMultiplyEnabled() {
            return multiplyEnabled;
        }

        public void setOrderIndex(int orderIndex) {
            this.orderIndex = orderIndex;
        }

        public final void setWeights(List<Integer> weights) {
            this.weights.clear();
            this.weights.addAll(weights);
        }

        public final void setLayerIndex(int layerIndex) {
            this.layerIndex = layerIndex;
        }

        public final void setPrimaryName(String primaryName) {
            this.primaryName = primaryName;
        }

        public final void setSecondaryName(String secondaryName) {
            this.secondaryName = secondaryName;
        }

        public final void setPatternType(PeltaRelPatternType patternType) {
            this.patternType = patternType;
        }

        public final void setEndValue(float endValue) {
            this.endValue = endValue;
        }

        public final void setMaxValue(float maxValue) {
            this.maxValue = maxValue;
        }

        public final void setStartValue(float startValue) {
            this.startValue = startValue;
        }

        public final void setMinValue(float minValue) {
            this.minValue = minValue;
        }

        public final void setGuids(List<String> guids) {
            this.guids.clear();
            this.guids.addAll(guids);
        }

        public final void setColorValues(List<Integer> colorValues) {
            this.colorValues.clear();
            this.colorValues.addAll(colorValues);
        }

        public List<Integer> getColorIndices() {
            return colorIndices;
        }

        public final void setColorIndices(List<Integer> colorIndices) {
            this.colorIndices.clear();
            this.colorIndices.addAll(colorIndices);
        }

        public final void setOverlayEnabled(boolean overlayEnabled) {
            this.overlayEnabled = overlayEnabled;
        }

        public final void setMultiplyEnabled(boolean multiplyEnabled) {
            this.multiplyEnabled = multiplyEnabled;
        }

        // The hair panels' names: the ombre range is the start value (-1 = unset, valid above -1),
        // the ombre line offset the end value (-2 = unset, valid in UNIT_RANGE), as isValidRange and
        // the serializers' unset markers read them; the colour intensities are the weights.
        public float getOmbreRange() {
            return getStartValue();
        }

        public void setOmbreRange(float ombreRange) {
            setStartValue(ombreRange);
        }

        public float getOmbreLineOffset() {
            return getEndValue();
        }

        public void setOmbreLineOffset(float ombreLineOffset) {
            setEndValue(ombreLineOffset);
        }

        public List<Integer> getColorIntensities() {
            return getWeights();
        }

        public void setColorIntensities(List<Integer> colorIntensities) {
            setWeights(colorIntensities);
        }

        /** Shine intensity per colour, parallel to guids. */
        public final List<Integer> shineIntensities = new ArrayList<>();

        public List<Integer> getShineIntensities() {
            return shineIntensities;
        }

        public final void setShineIntensities(List<Integer> shineIntensities) {
            this.shineIntensities.clear();
            this.shineIntensities.addAll(shineIntensities);
        }

        /**
         * A non-empty style id is enough on its own. Otherwise there must be at least one guid and
         * none of them may be null or empty.
         */
        @Override
        public boolean isValid() {
            if (!TextUtils.isEmpty(getStyleId())) {
                return true;
            }

            if (CollectionUtils.isCollectionEmpty(guids)) {
                return false;
            }

            for (final String guid : guids) {
                if (TextUtils.isEmpty(guid)) {
                    return false;
                }
            }

            return true;
        }

        /**
         * With both a style id and guids present, every guid must be a valid look for the channel.
         */
        @Override
        public boolean isAvailable(ChannelId channelId) {
            if (!TextUtils.isEmpty(getStyleId()) && !CollectionUtils.isCollectionEmpty(guids)) {
                boolean allValid = true;

                for (final String guid : guids) {
                    final boolean valid = PanelDataCenter.isLookValid(guid, channelId);

                    if (!valid) {
                        allValid = false;
                        break;
                    }
                }

                return isValid() && allValid;
            }

            // Without a style, the palette id is checked instead
            return isValid() && (
                    PanelDataCenter.isPaletteAvailable(getPaletteId(), channelId)
                            || PeltaRelUtilsKt.isColorPickerGuid(getPaletteId())
                );
        }

        public int getOrderIndex() {
            return orderIndex;
        }

        public float getLegacyStrength() {
            return legacyStrength;
        }
    }

    public static class BackgroundItemState extends MakeupLayer {
        public boolean visible;
        public String backgroundId;
        public UITransform transform;
        public boolean mirrored;
        public boolean flipped;
        public int intensity;

        /**
         * mirrored always starts false and intensity always starts at 40. The transform is copied
         * so the caller's instance is not shared.
         */
        public BackgroundItemState(SkuMetadata metadata, String patternID, String paletteID, List<MakeupColor> colors, float strength, String backgroundId, UITransform transform, boolean flipped, boolean visible) {
            super(metadata, patternID, paletteID, null, colors, strength);
            this.backgroundId = backgroundId;
            this.transform = UITransform.copyOf(transform);
            this.mirrored = false;
            this.flipped = flipped;
            this.intensity = 40;
            this.visible = visible;
        }

        /**
         * A null source gives intensity 40 and every flag false.
         */
        public BackgroundItemState(BackgroundItemState state) {
            super(state);
            this.backgroundId = state == null ? null : state.getBackgroundId();
            this.transform = state == null ? null : UITransform.copyOf(state.getTransform());
            this.mirrored = state != null && state.isMirrored();
            this.flipped = state != null && state.isFlipped();
            this.intensity = state == null ? 40 : state.getIntensity();
            this.visible = state != null && state.isVisible();
        }

        public boolean isVisible() {
            return visible;
        }

        public boolean isMirrored() {
            return mirrored;
        }

        public boolean isFlipped() {
            return flipped;
        }

        public String getBackgroundId() {
            return backgroundId;
        }

        public UITransform getTransform() {
            return transform;
        }

        public int getIntensity() {
            return intensity;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public void setBackgroundId(String backgroundId) {
            this.backgroundId = backgroundId;
        }

        // The wig panel keeps its setting in this state: the reapply mark and the model it was put on.
        public boolean needApply;
        public String modelId;

        /** Marks the wig setting to be applied again (the wig panel's restore). */
        public void setNeedApply(boolean needApply) {
            this.needApply = needApply;
        }

        /** The wig model the setting was put on. */
        public void setModelId(String modelId) {
            this.modelId = modelId;
        }

        /** Whether the wig is recoloured: the setting holds colours. */
        public boolean isColored() {
            return !getColors().isEmpty();
        }
    }

    public static final class FenveBexLayer extends MakeupLayer {
        public int gloss;
        public ShimmerParams shimmer;

        public FenveBexLayer(SkuMetadata metadata, String patternID, String paletteID, String lookID, Iterable<MakeupColor> colors, float strength, int gloss, ShimmerParams shimmer) {
            super(metadata, patternID, paletteID, lookID, colors, strength);
            this.gloss = gloss;
            this.shimmer = shimmer;
        }

        /**
         * The ShimmerParams instance is shared with the source, since it has no setters.
         */
        public FenveBexLayer(FenveBexLayer state) {
            super(state);
            this.gloss = state.gloss;
            this.shimmer = state.shimmer;
        }


        /**
         * Every value is stored as a string. The shimmer color becomes six uppercase hex digits,
         * for example red 255, green 16 and blue 0 give "FF1000". Channels above 255 produce more
         * than two digits each.
         */
        public static PatternPaletteInfo.Options buildOptions(int gloss, int shimmerIntensity, int shimmerGranularity, int shimmerDensity, int shimmerColorRed, int shimmerColorGreen, int shimmerColorBlue) {
            JsonObject builder = new JsonObject();
            builder.addProperty("gloss", String.valueOf(gloss));
            builder.addProperty("shimmer_color", String.format("%02X%02X%02X", shimmerColorRed, shimmerColorGreen, shimmerColorBlue));
            builder.addProperty("shimmer_intensity", String.valueOf(shimmerIntensity));
            builder.addProperty("shimmer_density", String.valueOf(shimmerDensity));
            builder.addProperty("shimmer_granularity", String.valueOf(shimmerGranularity));
            return new PatternPaletteInfo.Options(builder, false);
        }

        /**
         * Requires a non-null shimmer. The packed color is split into red, green and blue channels
         * before they are passed to buildOptions.
         */
        public PatternPaletteInfo.Options toPatternOptions() {
            ShimmerParams shimmerParams = getShimmer();
            MakeupColor shimmerColor = new MakeupColor(shimmerParams.getColor());
            return buildOptions(getGloss(), shimmerParams.getIntensity(), shimmerParams.getGranularity(), shimmerParams.getDensity(), shimmerColor.getRed(), shimmerColor.getGreen(), shimmerColor.getBlue());
        }

        public void setGloss(int gloss) {
            this.gloss = gloss;
        }

        public void setShimmer(ShimmerParams shimmer) {
            this.shimmer = shimmer;
        }

        public int getGloss() {
            return gloss;
        }

        public ShimmerParams getShimmer() {
            return shimmer;
        }
    }
    /**
     * The default intensity and strength both start from the default preset's intensity.
     */
    public int defaultIntensity = defaultStrength = LookApplyHelper.getIntensityForLook(LookApplyHelper.LookInfo.defaultInstance());
    public MakeupLayer currentLayer;
    public MakeupLayer shadeState;
    public int width;
    public int height;
    public int size;
    public int angle;
    public int distance;
    public int curvature;
    public int warmth;
    public MakeupLayer effectLayer;
    public MakeupLayer tintState;
    public MakeupLayer styleState;
    public int mode;

    public static final class BackgroundState extends MakeupLayer {
        @NonNull
        public final BackgroundInfo background;
        @NonNull
        public final String key;
        public String tag;
        /**
         * -1 means no order has been assigned.
         */
        public int order= -1;
        /** The file name of the custom background image copied for this state; null when none. */
        private String fileName;
        /** The background is also kept in the saved settings (the colour picker's needSaveSettings). */
        private boolean saveToSettings;
        public BackgroundState(@NonNull BackgroundInfo background) {
            this.background = Objects.requireNonNull(background);
            // Without an explicit key, the panel's default mask name is used.
            this.key = BackgroundPanel.getDefaultMaskName();
        }

        /**
         * The key is not null-checked here, unlike the background.
         */
        public BackgroundState(@NonNull BackgroundInfo backgroundInfo, @NonNull String key) {
            this.background = Objects.requireNonNull(backgroundInfo);
            this.key = key;
        }

        /**
         * The copy shares the same BackgroundInfo instance and also keeps order. The tag is not
         * copied.
         */
        public BackgroundState(@NonNull BackgroundState other) {
            super(other);
            background = other.background;
            key = other.key;
            this.order= other.order;
        }

        @NonNull
        public BackgroundInfo getBackground() {
            return this.background;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setSaveToSettings() {
            this.saveToSettings = true;
        }

        public boolean isSaveToSettings() {
            return this.saveToSettings;
        }

        public String getFileName() {
            return this.fileName;
        }

        @NonNull
        public String getKey() {
            return this.key;
        }

        /**
         * Compares the usage type against PURCHASE by identity.
         */
        public boolean isPurchase() {
            return this.background.usageType == BackgroundUsageType.PURCHASE;
        }

        public boolean isPremium() {
            return isPurchase();
        }

        /**
         * A background state is always valid and never reports a change, so its availability does
         * not depend on the channel.
         */
        @Override
        public boolean isValid() {
            return true;
        }

        @Override
        public boolean hasChanged() {
            return false;
        }

        /**
         * Two background states match when both the background guid and the key are equal. Order
         * and tag are ignored.
         */
        @Override
        public boolean isSameAs(MakeupLayer o) {
            if (o instanceof BackgroundState) {
                BackgroundState other = (BackgroundState) o;
                return isSameBackground(other);
            }
            return false;
        }

        public final boolean isSameBackground(@NonNull BackgroundState other) {
            return TextUtils.equals(background.guid, other.background.guid) && TextUtils.equals(key, other.key);
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        @Override
        public boolean isAvailable(ChannelUnit.ChannelId channelId) {
            return isValid();
        }
    }

    public static class PanelItemState extends MakeupLayer {

        public PanelItemState(SkuMetadata metadata, String guid, MakeupColor initialColor, float initialStrength) {
            super(metadata, guid, initialColor, initialStrength);
        }

        public PanelItemState(SkuMetadata metadata, String guid, String name, String lutName, Iterable<MakeupColor> colors, float initialStrength) {
            super(metadata, guid, name, lutName, colors, initialStrength);
        }

        @Override
        public boolean isPaid() {
            // An item without a guid counts as neither paid nor free. Both methods return false
            // for it, so isFree is not simply the opposite of isPaid.
            if (TextUtils.isEmpty(getGuid())) {
                return false;
            }

            // Also false when the pattern cannot be found in the panel data.
            ItemInfo itemInfo = PanelDataCenter.findPattern(getGuid());
            return itemInfo != null && itemInfo.getPurchaseInfo().isPaid();
        }

        public boolean isFree() {
            if (TextUtils.isEmpty(getGuid())) {
                return false;
            }

            ItemInfo itemInfo = PanelDataCenter.findPattern(getGuid());
            return itemInfo != null && itemInfo.getPurchaseInfo().isFree();
        }
    }

    public static class BaseEffect extends PanelItemState implements TryoutEventProvider {
        public final EventFeature feature;
        public Mask mask;
        /**
         * A null mask leaves the field at its default of null. The base state gets no initial
         * color and zero strength.
         */
        public BaseEffect(EventFeature feature, SkuMetadata metadata, String guid, Mask mask) {
            super(metadata, guid, null, 0);
            this.feature = feature;
            if (mask != null) {
                this.mask = mask;
            }
        }

        /**
         * Does nothing for an item without a guid. That keeps events for empty selections from
         * being recorded.
         */
        public final void applyTo(YMKApplyBaseEvent event) {
            if (TextUtils.isEmpty(getGuid())) {
                return;
            }

            event.setFeature(feature);
            event.setPatternGuid(getGuid());
            event.setSkuGuid(getMetadata().getSkuGuid());
            event.setItemGuid(getGuid());
            event.setColorCode(getTemplateNames());
            // The feature is set only for the length of this recording, so the event object can be
            // reused with no feature attached.
            event.recordUsedFeature();

            // Clear the feature again once it has been recorded.
            event.setFeature(null);
        }

        /**
         * Unlike applyTo, this builds the event even when the guid is empty. The ids are then
         * simply empty.
         */
        @Override
        public final YMKTryoutEvent createTryoutEvent() {
            YMKTryoutEvent event = new YMKTryoutEvent(feature, YMKTryoutEvent.Page.FEATURE_ROOM, MakeupMenuBottomToolbarRegroupingViewModel.ItemType.BEAUTIFY);

            event.setPatternGuid(getGuid());
            event.setSkuGuid(getMetadata().getSkuGuid());
            event.setItemGuid(getGuid());
            event.setColorCode(getTemplateNames());

            return event;
        }

        public final Mask getMask() {
            return this.mask;
        }

        /**
         * Whether the accessory was picked while it carried a "new" tag (the accessory panels hand it to
         * Stylist.selectHat/selectEyewear); nothing sets it, so it reads false.
         */
        public boolean isNewTag() {
            return newTag;
        }

        private boolean newTag;

        public Position getPosition() {
            return Position.UNDEFINED;
        }

        public final void setMask(Mask mask) {
            this.mask = mask;
        }

        /**
         * Returns the file paths of the mask's templates, joined by
         * YMKApplyBaseEvent.joinCommaSuffixes. Returns null when there is no mask, when the mask
         * has no guid, or when the query returns null. This runs a database query on every call.
         */
        public final String getTemplateNames() {
            String maskGuid = getMask() != null ? getMask().getPatternGuid() : null;
            List<TemplateInfo> templateInfos = maskGuid != null ? ColorDao.queryBySetId(
                    DatabaseHelper.getDatabase(),
                    maskGuid) : null;
            if (templateInfos != null) {
                String[] templateNames = new String[templateInfos.size()];
                for (int i = 0; i < templateInfos.size(); i++) {
                    templateNames[i] = templateInfos.get(i).getFilePath();
                }
                return YMKApplyBaseEvent.joinCommaSuffixes(templateNames);
            }
            return null;
        }

        @Override
        public boolean isValid() {
            return !TextUtils.isEmpty(getGuid());
        }

        @Override
        public boolean isDisplayable() {
            return true;
        }

        @Override
        public boolean isAvailable(ChannelUnit.ChannelId channelId) {
            // Available only if the guid is set and the panel data has both an entry and color
            // sets for this channel.
            return isValid() && PanelDataCenter.hasPattern(getGuid(), channelId) && PanelDataCenter.hasColorSets(getGuid(), channelId);
        }
        public EventFeature getFeature() {
            return feature;
        }
    }


    public static class CropLayer extends BaseEffect {
        public boolean left;
        public boolean right;
        public boolean flipped;
        public boolean mirrored;
        public UITransform leftTransform;
        public UITransform rightTransform;

        /**
         * The transforms are copied on the way in, so later changes to the caller's objects do not
         * reach this layer. The setters below keep the reference they are given, without copying.
         */
        public CropLayer(SkuMetadata metadata, String guid, UITransform leftTransform, UITransform rightTransform, boolean flipped, boolean mirrored, boolean left, boolean right) {
            super(EventFeature.Earrings, metadata, guid, null);
            this.leftTransform = UITransform.copyOf(leftTransform);
            this.rightTransform = UITransform.copyOf(rightTransform);
            this.flipped = flipped;
            this.mirrored = mirrored;
            this.left = left;
            this.right = right;
        }
        @Override
        public Position getPosition() {
            // Neither side nor left alone both map as written. Only right is reported for the case
            // where left is false, even when right is false too.
            return this.left&&this.right ? Position.BOTH : this.left ? Position.LEFT : Position.RIGHT;
        }

        public boolean isLeft() {
            return this.left;
        }

        public boolean isRight() {
            return this.right;
        }

        public boolean isFlipped() {
            return this.flipped;
        }

        public boolean isMirrored() {
            return this.mirrored;
        }

        public UITransform getLeftTransform() {
            return this.leftTransform;
        }

        public UITransform getRightTransform() {
            return this.rightTransform;
        }

        public void setLeft(boolean visible) {
            this.left = visible;
        }

        public void setRight(boolean visible) {
            this.right = visible;
        }

        public void setLeftTransform(UITransform transform) {
            this.leftTransform = transform;
        }

        public void setRightTransform(UITransform transform) {
            this.rightTransform = transform;
        }

        /**
         * Rebuilt from the other layer's getters rather than through the base copy constructor, so
         * only these fields and the mask carry over.
         */
        public CropLayer(CropLayer other) {
            super(EventFeature.Earrings, other.getMetadata(), other.getGuid(), other.getMask());
            this.leftTransform = UITransform.copyOf(other.getLeftTransform());
            this.rightTransform = UITransform.copyOf(other.getRightTransform());
            this.flipped = other.isFlipped();
            this.mirrored = other.isMirrored();
            this.left = other.isLeft();
            this.right = other.isRight();
        }
    }


    public static class DetailLayer {
        public String text;
        public boolean flag;

        public DetailLayer(String text, boolean flag) {
            this.text = text;
            this.flag = flag;
        }
    }

    public static class AiTransferSetting implements Serializable {
        public AiTransferSetting(Map<String, Object> map) {
            // The look type is read from the key spelled "ai_tranfer_look_type". It does not
            // follow the "ai_transfer_" prefix of the other keys.
            this.lookType = (String) map.get("ai_tranfer_look_type");
            this.switchOriginalPhoto = (String) map.get("ai_transfer_switch_original_photo");
            // These three values are turned into strings with String.valueOf, so numbers are
            // accepted too. A key that is present with a null value becomes the text "null". An
            // absent key leaves the field null.
            if(map.containsKey("ai_transfer_face_count")){
                this.faceCount =  String.valueOf(map.get("ai_transfer_face_count"));
            }
            if(map.containsKey("ai_transfer_face_select")){
                this.faceSelect = String.valueOf(map.get("ai_transfer_face_select"));
            }
            if(map.containsKey("ai_transfer_face_edit")){
                this.faceEdit = String.valueOf(map.get("ai_transfer_face_edit"));
            }
            if(map.containsKey("multiple_face_edit")){
                // The cast throws if the value is not a Boolean, and unboxing throws if the value
                // is null. An absent key leaves the field false.
                this.multipleFaceEdit = (Boolean) map.get("multiple_face_edit");
            }
        }

        public String lookType;
        public String switchOriginalPhoto;
        public String faceCount;
        public String faceSelect;
        public String faceEdit;
        public boolean multipleFaceEdit;
    }

    public static class AiClothingSetting implements Serializable {
        /**
         * Every value is cast to String, so a value of another type throws ClassCastException.
         */
        public AiClothingSetting(Map<String, Object> map) {
            this.clothesUse = (String) map.get("clothes_use");
            this.clothesStyleGuid = (String) map.get("clothes_style_guid");
            this.clothesApplicationPart = (String) map.get("clothes_application_part");
            this.clothesStyleGuid = (String) map.get("clothes_style_guid");
            this.clothesFabricGuid = (String) map.get("clothes_fabric_guid");
            this.clothesCategory = (String) map.get("clothes_category");
            this.clothesSubcategory = (String) map.get("clothes_subcategory");
            this.clothesCategoryId = (String) map.get("clothes_category_id");
        }

        public String clothesUse;
        public String clothesStyleGuid;
        public String clothesApplicationPart;
        public String clothesFabricGuid;
        public String clothesCategory;
        public String clothesSubcategory;
        public String clothesCategoryId;
    }

    public static class AiPhotoRepairSetting implements Serializable {
        public AiPhotoRepairSetting(Map<String, Object> map) {
            this.photoEnhance = (String) map.get("photo_repair_ui_photo_enhance");
            this.aiLighting = (String) map.get("photo_repair_ui_ai_lighting");
            this.aiColorize = (String) map.get("photo_repair_ui_ai_colorize");
            this.colorCorrection = (String) map.get("photo_repair_ui_color_correction");
            this.scratchRemoval = (String) map.get("photo_repair_ui_scratch_removal");
        }

        public String photoEnhance;
        public String aiLighting;
        public String aiColorize;
        public String colorCorrection;
        public String scratchRemoval;
    }

    public static class PeltaRelColorUtil {

        /**
         * Builds a new color that copies every field of c and sets only the hair-dye mode name. c
         * itself is left unchanged.
         */
        public static MakeupColor applyPeltaRelMode(MakeupColor c, UIPeltaRelMode peltaRelMode) {
            String peltaRelModeStr = PeltaRelColorUtil.peltaRelModeName(peltaRelMode);
            return new MakeupColor(c, peltaRelModeStr);
        }

        public static String peltaRelModeName(UIPeltaRelMode peltaRelMode) {
            // Only salon mode has a name; every other mode, null included, maps to the empty
            // string.
            return UIPeltaRelMode.HAIR_DYE_SALON_MODE == peltaRelMode ? "salon" : "";
        }

        /**
         * Keeps each old color's hair-dye mode only when both lists have the same nonempty size
         * and the same names. When either list is empty or the sizes differ, newColors is returned
         * itself, not a copy.
         */
        public static List<MakeupColor> mergeColors(List<MakeupColor> oldColors, List<MakeupColor> newColors) {
            if (CollectionUtils.isCollectionEmpty(oldColors) || CollectionUtils.isCollectionEmpty(newColors) || oldColors.size() != newColors.size()) {
                return newColors;
            }

            List<String> oldColorNames = Lists.transform(oldColors, MakeupColor::getName);
            List<String> newColorNames = Lists.transform(newColors, MakeupColor::getName);
            // containsAll only checks that every new name occurs among the old names. It ignores
            // order and duplicates, so ["a","a"] against old ["a","b"] still passes this check.
            boolean findMatchingNames = oldColorNames.containsAll(newColorNames);
            // The first names are compared without regard to case, but containsAll above is case
            // sensitive. So "Red" against "red" fails the whole match, even though this check
            // alone would accept it. A null first name in the old list would throw here.
            boolean matchedFirstName = findMatchingNames && oldColorNames.get(0).equalsIgnoreCase(newColorNames.get(0));

            List<MakeupColor> resultColor = new ArrayList<>();
            if (matchedFirstName) {
                // Modes are copied by position, not by name. New color i takes the mode of old
                // color i, so a reordered list that keeps the same first name pairs colors by
                // index.
                for (int i = 0; i < newColors.size(); i++) {
                    UIPeltaRelMode peltaRelMode = oldColors.get(i).getPeltaRelMode();
                    resultColor.add(PeltaRelColorUtil.applyPeltaRelMode(newColors.get(i), peltaRelMode));
                }
            } else {
                // When the names do not line up, the new colors are kept unchanged, so any old
                // salon mode is dropped.
                resultColor.addAll(newColors);
            }

            return resultColor;
        }
    }

    public static final class EffectState extends MakeupLayer {
        @NonNull
        public final EffectPackInfo effect;
        @NonNull
        public final EffectPackItemInfo effectItem;

        /**
         * The copy shares the same pack and item instances. Only the strength is carried over on
         * top of them; no other layer data from the base is copied.
         */
        public EffectState(@NonNull EffectState other) {
            effect = other.effect;
            effectItem = other.effectItem;
            setStrength(other.getStrength());
        }

        public EffectState(@NonNull EffectPackInfo effectPackInfo, @NonNull EffectPackItemInfo effectItemInfo) {
            effect = Objects.requireNonNull(effectPackInfo);
            effectItem = Objects.requireNonNull(effectItemInfo);
        }

        @NonNull
        public EffectPackInfo getEffect() {
            return this.effect;
        }

        @NonNull
        public EffectPackItemInfo getEffectItem() {
            return this.effectItem;
        }

        public boolean isPurchase() {
            return this.effect.usageType == EffectUsageType.PURCHASE;
        }

        public boolean isPremium() {
            return isPurchase();
        }

        /**
         * Matches on both the pack guid and the item guid. TextUtils.equals treats two null guids
         * as equal.
         */
        public final boolean isSameEffect(@NonNull EffectState other) {
            return TextUtils.equals(effect.guid, other.effect.guid) && TextUtils.equals(effectItem.guid, other.effectItem.guid);
        }

        /**
         * Stricter than isSameAs, since the strength must also match exactly. Float.compare makes
         * NaN equal to NaN and keeps 0.0 and -0.0 apart.
         */
        public boolean equalsState(MakeupLayer o) {
            return o instanceof EffectState && isSameEffect((EffectState) o) && Float.compare(getStrength(), ((EffectState) o).getStrength()) == 0;
        }

        @Override
        public boolean isValid() {
            return true;
        }

        @Override
        public boolean hasChanged() {
            return false;
        }

        @Override
        public boolean isSameAs(MakeupLayer o) {
            if (o instanceof EffectState) {
                EffectState other = (EffectState) o;
                return isSameEffect(other);
            }
            return false;
        }

        @Override
        public boolean isAvailable(ChannelUnit.ChannelId channelId) {
            return isValid();
        }
    }
    public CropLayer getAccessoryState() {
        return accessoryState;
    }

    public float getAlphaLevel() {
        return alphaLevel;
    }

    public int getAlphaOffset() {
        return alphaOffset;
    }

    public BackgroundState getBackgroundImageState() {
        return backgroundImageState;
    }

    public int getBlendLevel() {
        return blendLevel;
    }

    public int getBlendMode() {
        return blendMode;
    }

    public int getBlushLevel() {
        return blushLevel;
    }

    public float getBrightness2() {
        return brightness2;
    }

    public int getBrightnessLevel() {
        return brightnessLevel;
    }

    public int getBronzerLevel() {
        return bronzerLevel;
    }

    public int getBrowArch() {
        return browArch;
    }

    public int getBrowLevel() {
        return browLevel;
    }

    public int getBrowTilt() {
        return browTilt;
    }

    public int getBrowWidth() {
        return browWidth;
    }

    public int getCheekLevel() {
        return cheekLevel;
    }

    public int getCheekWidth() {
        return cheekWidth;
    }

    public int getChinLevel() {
        return chinLevel;
    }

    public int getChinShape() {
        return chinShape;
    }

    public int getContourLevel() {
        return contourLevel;
    }

    public float getContrast2() {
        return contrast2;
    }

    public int getCoolLevelAlt() {
        return coolLevelAlt;
    }

    public MakeupLayer getDoubleEyelidState() {
        return doubleEyelidState;
    }

    public CropLayer getEarringsState() {
        return earringsState;
    }

    public MakeupLayer getEffectLayer() {
        return effectLayer;
    }

    public EffectState getEffectState() {
        return concealerState;
    }

    public int getEyeAngle() {
        return eyeAngle;
    }

    public NamedColorState getEyeColorState() {
        return eyeColorState;
    }

    public int getEyeHeight() {
        return eyeHeight;
    }

    public int getEyeInnerLeft() {
        return eyeInnerLeft;
    }

    public int getEyeInnerRight() {
        return eyeInnerRight;
    }

    public int getEyeLinerLevel() {
        return eyeLinerLevel;
    }

    public int getEyeOffset() {
        return eyeOffset;
    }

    public int getEyeOuterLeft() {
        return eyeOuterLeft;
    }

    public int getEyePositionLeft() {
        return eyePositionLeft;
    }

    public int getEyePositionRight() {
        return eyePositionRight;
    }

    public int getEyeShape() {
        return eyeShape;
    }

    public int getEyeTailLeft() {
        return eyeTailLeft;
    }

    public EyeWearState getEyeWearMakeup() {
        return eyeWearMakeup;
    }

    /** The accessory the state holds (eyewear, hair band, necklace, earrings or hat, in that order); null when it holds none. */
    public BaseEffect getAccessorySetting() {
        for (BaseEffect accessory : new BaseEffect[]{getEyeWearMakeup(), getHairBandState(), getNecklaceMakeup(), getEarringsState(), getHatState()}) {
            if (accessory != null) {
                return accessory;
            }
        }
        return null;
    }

    /** The eyebrow layer: colorState, which the copy constructor, merge and layer list carry. */
    public EyebrowState getEyebrowState() {
        return colorState;
    }

    public int getEyelashLevel() {
        return eyelashLevel;
    }

    public int getEyeshadowLevel() {
        return eyeshadowLevel;
    }

    public int getFaceAngle() {
        return faceAngle;
    }

    public int getFaceLevel() {
        return faceLevel;
    }

    public int getFaceStrength() {
        return faceStrength;
    }

    public int getFadeLevelAlt() {
        return fadeLevelAlt;
    }

    public float getFadeStrength() {
        return fadeStrength;
    }

    public FenveBexLayer getFenveBexLayer() {
        return fenveBexLayer;
    }

    public int getFirstColor() {
        return firstColor;
    }

    public int getForeheadLevel() {
        return foreheadLevel;
    }

    public int getFoundationLevel() {
        return foundationLevel;
    }

    public float getGlossIntensity() {
        return glossIntensity;
    }

    public NecklaceState getGlowState() {
        return glowState;
    }

    public HatSetting getHatSetting() {
        return hatSetting;
    }

    public int getHeadSize() {
        return headSize;
    }

    public int getHeadSizeIntensity() {
        return headSizeIntensity;
    }

    public int getJawWidth() {
        return jawWidth;
    }

    public LevelState getLevelState() {
        return levelState;
    }

    public int getLipBlend() {
        return lipBlend;
    }

    public int getLipDepth() {
        return lipDepth;
    }

    public int getLipGloss() {
        return lipGloss;
    }

    // The lipstick layer is the blend state (getGeneralSetting's LIP_STICK), which copies and the details read.
    public FenveBexLayer getLipstickState() {
        return blendState;
    }

    // The applied look's guid is the label: createFromLook labels the state with it, a new state is labelled
    // "default_original_looks", which the look readers compare getLookGuid with.
    public String getLookGuid() {
        return label;
    }

    /** The looks the state holds: its one applied look's guid, none when no look is applied. */
    public List<String> getLooks() {
        return lookGuid == null ? Collections.<String>emptyList() : Collections.singletonList(lookGuid);
    }

    /** The settings the state keeps beside its layers; copyStateTo hands them over first, whatever the channel supports. */
    @Nullable
    public Object commonSetting;

    @Nullable
    public Object getCommonSetting() {
        return commonSetting;
    }

    public void setCommonSetting(@Nullable Object commonSetting) {
        this.commonSetting = commonSetting;
    }

    public ColorLayer getMainLayer() {
        return mainLayer;
    }

    public int getMaskAlpha() {
        return maskAlpha;
    }

    public int getMaskLevel() {
        return maskLevel;
    }

    public int getMaskOffsetLevel() {
        return maskOffsetLevel;
    }

    public int getMaskRotation() {
        return maskRotation;
    }

    public int getMaskScale() {
        return maskScale;
    }

    public int getMidtoneWeight() {
        return midtoneWeight;
    }

    public int getMistStrength() {
        return mistStrength;
    }

    public NecklaceState getNecklaceState() {
        return necklaceState;
    }

    public int getNoseTip() {
        return noseTip;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public float getOpacityLevel() {
        return opacityLevel;
    }

    public int getOpacityOffset() {
        return opacityOffset;
    }

    public int getOverlayLevel() {
        return overlayLevel;
    }

    public PatternMakeupState getPatternMakeupState() {
        return patternMakeupState;
    }

    public PatternMakeupState getPeltaRel() {
        return peltaRel;
    }

    public int getPeltaRelLevel() {
        return peltaRelLevel;
    }

    public int getPowderLevel() {
        return powderLevel;
    }

    public float getRadius() {
        return radius;
    }

    public int getRenderHeight() {
        return renderHeight;
    }

    public int getRenderWidth() {
        return renderWidth;
    }

    public ReshapeState getReshapeState() {
        return reshapeState;
    }

    public int getRotation() {
        return rotation;
    }

    public float getSaturation() {
        return saturation;
    }

    public float getScale() {
        return scale;
    }

    public int getScaleFactor() {
        return scaleFactor;
    }

    public int getScaleX() {
        return scaleX;
    }

    public int getScaleY() {
        return scaleY;
    }

    public int getSceneLevel() {
        return sceneLevel;
    }

    public int getSecondaryLevel() {
        return secondaryLevel;
    }

    public Boolean getSecondaryToggle() {
        return secondaryToggle;
    }

    public int getSelectedFaceCount() {
        return selectedFaceCount;
    }

    public int getShineLevel() {
        return shineLevel;
    }

    public int getSizeLevel() {
        return sizeLevel;
    }

    public int getSkinLevel() {
        return skinLevel;
    }

    public int getStrength() {
        return strength;
    }

    public int getStrokeLevel() {
        return strokeLevel;
    }

    public int getTeethLevel() {
        return teethLevel;
    }

    public int getTempleLevel() {
        return templeLevel;
    }

    public MakeupLayer getTertiaryState() {
        return tertiaryState;
    }

    public Boolean getTertiaryToggle() {
        return tertiaryToggle;
    }

    public int getTintIndex() {
        return tintIndex;
    }

    public int getVignetteLevel() {
        return vignetteLevel;
    }

    public BackgroundItemState getWigState() {
        return wigState;
    }

    public boolean isLookApplied() {
        return lookApplied;
    }

    public boolean isLookEnabled() {
        return lookEnabled;
    }

    public boolean isModified() {
        return modified;
    }

    public void setAgingSetting(AiAgingSetting agingSetting) {
        this.agingSetting = agingSetting;
    }

    public void setAiStyle(AiSceneSetting aiStyle) {
        this.aiStyle = aiStyle;
    }

    public void setBackgroundImageState(BackgroundState backgroundImageState) {
        this.backgroundImageState = backgroundImageState;
    }

    public void setBlendMode(int blendMode) {
        this.blendMode = blendMode;
    }

    public void setBlushLevel(int blushLevel) {
        this.blushLevel = blushLevel;
    }

    public void setBronzerLevel(int bronzerLevel) {
        this.bronzerLevel = bronzerLevel;
    }

    public void setBrowLevel(int browLevel) {
        this.browLevel = browLevel;
    }

    public void setCheekLevel(int cheekLevel) {
        this.cheekLevel = cheekLevel;
    }

    public void setColorEnabled(boolean colorEnabled) {
        this.colorEnabled = colorEnabled;
    }

    public void setContourLevel(int contourLevel) {
        this.contourLevel = contourLevel;
    }

    public void setContrastLevel(int contrastLevel) {
        this.contrastLevel = contrastLevel;
    }

    public void setDoubleEyelidState(MakeupLayer doubleEyelidState) {
        this.doubleEyelidState = doubleEyelidState;
    }

    public void setEditPending(boolean editPending) {
        this.editPending = editPending;
    }

    public void setEffectLayer(MakeupLayer effectLayer) {
        this.effectLayer = effectLayer;
    }

    public void setEyeHeight(int eyeHeight) {
        this.eyeHeight = eyeHeight;
    }

    public void setEyeHeightLevel(int eyeHeightLevel) {
        this.eyeHeightLevel = eyeHeightLevel;
    }

    public void setEyeInnerLeft(int eyeInnerLeft) {
        this.eyeInnerLeft = eyeInnerLeft;
    }

    public void setEyeInnerRight(int eyeInnerRight) {
        this.eyeInnerRight = eyeInnerRight;
    }

    public void setEyeLinerLevel(int eyeLinerLevel) {
        this.eyeLinerLevel = eyeLinerLevel;
    }

    public void setEyeOuterLeft(int eyeOuterLeft) {
        this.eyeOuterLeft = eyeOuterLeft;
    }

    public void setEyeOuterLevel(int eyeOuterLevel) {
        this.eyeOuterLevel = eyeOuterLevel;
    }

    public void setEyePositionLeft(int eyePositionLeft) {
        this.eyePositionLeft = eyePositionLeft;
    }

    public void setEyePositionLevel(int eyePositionLevel) {
        this.eyePositionLevel = eyePositionLevel;
    }

    public void setEyePositionRight(int eyePositionRight) {
        this.eyePositionRight = eyePositionRight;
    }

    public void setEyeTailLevel(int eyeTailLevel) {
        this.eyeTailLevel = eyeTailLevel;
    }

    public void setEyeWearMakeup(EyeWearState eyeWearMakeup) {
        this.eyeWearMakeup = eyeWearMakeup;
    }

    public void setEyebrowState(EyebrowState eyebrowState) {
        this.colorState = eyebrowState;
    }

    public void setEyelashLevel(int eyelashLevel) {
        this.eyelashLevel = eyelashLevel;
    }

    public void setEyeshadowLevel(int eyeshadowLevel) {
        this.eyeshadowLevel = eyeshadowLevel;
    }

    public void setFlagged(Boolean flagged) {
        this.flagged = flagged;
    }

    public void setFromLiveToEdit(boolean fromLiveToEdit) {
        this.fromLiveToEdit = fromLiveToEdit;
    }

    public void setGlowLevel(int glowLevel) {
        this.glowLevel = glowLevel;
    }

    public void setHeadSize(int headSize) {
        this.headSize = headSize;
    }

    public void setHighlightLevel(int highlightLevel) {
        this.highlightLevel = highlightLevel;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLiftLevel(int liftLevel) {
        this.liftLevel = liftLevel;
    }

    public void setLipLevel(int lipLevel) {
        this.lipLevel = lipLevel;
    }

    public void setLipWrinkleLevel(int lipWrinkleLevel) {
        this.lipWrinkleLevel = lipWrinkleLevel;
    }

    public void setMainLayer(ColorLayer mainLayer) {
        this.mainLayer = mainLayer;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public void setNoseLevel(int noseLevel) {
        this.noseLevel = noseLevel;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void setOverlayEnabled(boolean overlayEnabled) {
        this.overlayEnabled = overlayEnabled;
    }

    public void setPatternMakeupState(PatternMakeupState patternMakeupState) {
        this.patternMakeupState = patternMakeupState;
    }

    public void setPeltaRel(PatternMakeupState peltaRel) {
        this.peltaRel = peltaRel;
    }

    public void setRenderHeight(int renderHeight) {
        this.renderHeight = renderHeight;
    }

    public void setRenderWidth(int renderWidth) {
        this.renderWidth = renderWidth;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setScaleX(int scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(int scaleY) {
        this.scaleY = scaleY;
    }

    public void setSelectedFaceCount(int selectedFaceCount) {
        this.selectedFaceCount = selectedFaceCount;
    }

    public void setShineLevel(int shineLevel) {
        this.shineLevel = shineLevel;
    }

    public void setSparkleLevel(int sparkleLevel) {
        this.sparkleLevel = sparkleLevel;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    public void setTintIndex(int tintIndex) {
        this.tintIndex = tintIndex;
    }

    public void setTintLevel(int tintLevel) {
        this.tintLevel = tintLevel;
    }

    public void setTintStrength(int tintStrength) {
        this.tintStrength = tintStrength;
    }

    public void setBlendLevel(int blendLevel) {
        this.blendLevel = blendLevel;
    }

    public void setMaskScale(int maskScale) {
        this.maskScale = maskScale;
    }

    public void setMaskRotation(int maskRotation) {
        this.maskRotation = maskRotation;
    }

    public void setMaskAlpha(int maskAlpha) {
        this.maskAlpha = maskAlpha;
    }
    public void setEyeBagRemoval(float contrast2) {
        this.contrast2 = contrast2;
    }

    public void setEyeSparkle(float eyeSparkleLevel) {
        this.eyeSparkleLevel = eyeSparkleLevel;
    }

    public void setTeethWhitener(float teethWhitenerLevel) {
        this.teethWhitenerLevel = teethWhitenerLevel;
    }

    public void setUnevenSkintone(int unevenSkintoneLevel) {
        this.unevenSkintoneLevel = unevenSkintoneLevel;
    }

    // Reshape levels that have no field of their own above; they keep the unset sentinel of the
    // other reshape levels.
    public int headTop = -1000;
    public int vShapeFace = -1000;
    public int vShapeFaceLeft = -1000;
    public int vShapeFaceRight = -1000;
    public int eyeLeft = -1000;
    public int eyeRight = -1000;
    public int eyeOuterRight = -1000;
    public int eyeUnder = -1000;
    public int eyeUnderLeft = -1000;
    public int eyeUnderRight = -1000;
    public int eyeTailRight = -1000;
    public int lipPlumper = -1000;
    public int foreheadLines = -1000;

    public int getHeadTop() {
        return headTop;
    }

    public void setHeadTop(int headTop) {
        this.headTop = headTop;
    }

    public int getVShapeFace() {
        return vShapeFace;
    }

    public void setVShapeFace(int vShapeFace) {
        this.vShapeFace = vShapeFace;
    }

    public int getVShapeFaceLeft() {
        return vShapeFaceLeft;
    }

    public void setVShapeFaceLeft(int vShapeFaceLeft) {
        this.vShapeFaceLeft = vShapeFaceLeft;
    }

    public int getVShapeFaceRight() {
        return vShapeFaceRight;
    }

    public void setVShapeFaceRight(int vShapeFaceRight) {
        this.vShapeFaceRight = vShapeFaceRight;
    }

    public int getEyeLeft() {
        return eyeLeft;
    }

    public void setEyeLeft(int eyeLeft) {
        this.eyeLeft = eyeLeft;
    }

    public int getEyeRight() {
        return eyeRight;
    }

    public void setEyeRight(int eyeRight) {
        this.eyeRight = eyeRight;
    }

    public int getEyeOuterRight() {
        return eyeOuterRight;
    }

    public void setEyeOuterRight(int eyeOuterRight) {
        this.eyeOuterRight = eyeOuterRight;
    }

    public int getEyeUnder() {
        return eyeUnder;
    }

    public void setEyeUnder(int eyeUnder) {
        this.eyeUnder = eyeUnder;
    }

    public int getEyeUnderLeft() {
        return eyeUnderLeft;
    }

    public void setEyeUnderLeft(int eyeUnderLeft) {
        this.eyeUnderLeft = eyeUnderLeft;
    }

    public int getEyeUnderRight() {
        return eyeUnderRight;
    }

    public void setEyeUnderRight(int eyeUnderRight) {
        this.eyeUnderRight = eyeUnderRight;
    }

    public int getEyeTailRight() {
        return eyeTailRight;
    }

    public void setEyeTailRight(int eyeTailRight) {
        this.eyeTailRight = eyeTailRight;
    }

    public int getLipPlumper() {
        return lipPlumper;
    }

    public void setLipPlumper(int lipPlumper) {
        this.lipPlumper = lipPlumper;
    }

    public int getForeheadLines() {
        return foreheadLines;
    }

    public void setForeheadLines(int foreheadLines) {
        this.foreheadLines = foreheadLines;
    }

    // The reshape levels below are also set under the feature names that MakeupState mirrors.
    public int getEyeEnlarger() {
        return eyeSizeLevel;
    }

    public void setEyeEnlarge(int eyeSizeLevel) {
        setEyeSizeLevel(eyeSizeLevel);
    }

    public int getEyeDistance() {
        return eyeDistanceLevel;
    }

    public void setEyeDistance(int eyeDistanceLevel) {
        setEyeDistanceLevel(eyeDistanceLevel);
    }

    public int getEyePosition() {
        return eyePositionLevel;
    }

    public int getEyeInner() {
        return eyeInnerLevel;
    }

    public int getEyeOuter() {
        return eyeOuterLevel;
    }

    public int getEyeTail() {
        return eyeTailLevel;
    }

    public int getLipWrinkle() {
        return lipWrinkleLevel;
    }

    public void setLipWrinkle(int lipWrinkleLevel) {
        setLipWrinkleLevel(lipWrinkleLevel);
    }

    /** The highlight half of the face contour; {@link #getOverlayLayer()} holds the contour half. */
    public OverlayLayer getHighlight() {
        return glossState;
    }

    public void setHighlight(OverlayLayer highlight) {
        setGlossState(highlight);
    }

    public boolean isChangedValue(int value) {
        return value != -1;
    }

    /** A reshape value that is set: inside -100..100, not 0 and not the -1 sentinel. */
    public static boolean isValidRange(int value) {
        return value >= -100 && value <= 100 && value != 0 && value != -1;
    }

    // Layer setters under the feature names that MakeupState mirrors into its delegate. Each one
    // hands on to the setter of the field that getGeneralSetting reads for the feature.
    public void setEyeShadow(ColorUnitsState eyeShadow) {
        setColorUnitsState(eyeShadow);
    }

    public void setEyeLine(MakeupLayer eyeLine) {
        setBaseState(eyeLine);
    }

    public void setEyeLash(MakeupLayer eyeLash) {
        setSecondaryState(eyeLash);
    }

    public void setEyeBrow(EyebrowState eyeBrow) {
        setEyebrowState(eyeBrow);
    }

    public void setLipStick(FenveBexLayer lipStick) {
        setBlendState(lipStick);
    }

    public void setFenveBex(ReshapeState fenveBex) {
        setOverlayState(fenveBex);
    }

    public void setFoundation(FoundationState foundation) {
        this.patternState = foundation;
    }

    public void setWig(BackgroundItemState wig) {
        this.wigState = wig;
    }

    public void setHairBandAccessory(HairBandState hairBand) {
        setHairBandState(hairBand);
    }

    public void setHatAccessory(HatSetting hat) {
        setHatState(hat);
    }

    public void setCropAccessory(CropLayer earrings) {
        setEarringsState(earrings);
    }

    public void setAlmeZa(SizeStrengthState almeZa) {
        setSizeStrengthState(almeZa);
    }

    public void setDoubleEyelid(NamedColorState doubleEyelid) {
        setGradientState(doubleEyelid);
    }

    public void setEffect(EffectState effect) {
        setEffectState(effect);
    }

    public void setSmile(FaceShapeLayer smile) {
        setFaceShapeLayer(smile);
    }

    // Levels that getLevel reads for some modes. Nothing sets them yet, so they stay unset.
    public int earLevel = -1000;
    public int shoulderLevel = -1000;
    public int faceShapeLevel = -1000;
    public int jawLevelAlt = -1000;
    public int lipCornerLevel = -1000;
    public int bodyShapeLevel = -1000;
    public int smileLevel = -1000;
    public int bodyLevel = -1000;
    public int noseTipLevel = -1000;
    public int heightLevel = -1000;
    public int bustLevel = -1000;
    public int legLevel = -1000;
    public int armLevel = -1000;
    public int chinShapeLevel = -1000;
    public int hipLevel = -1000;
    public int neckLevel = -1000;
    public int waistLevel = -1000;
    public int weightLevel = -1000;
    public int tallerLevel = -1000;
    public int slimLevel = -1000;

    public int getEarLevel() {
        return earLevel;
    }

    public int getShoulderLevel() {
        return shoulderLevel;
    }

    public int getFaceShapeLevel() {
        return faceShapeLevel;
    }

    public int getJawLevelAlt() {
        return jawLevelAlt;
    }

    public int getLipCornerLevel() {
        return lipCornerLevel;
    }

    public int getBodyShapeLevel() {
        return bodyShapeLevel;
    }

    public int getSmileLevel() {
        return smileLevel;
    }

    public int getBodyLevel() {
        return bodyLevel;
    }

    public int getNoseTipLevel() {
        return noseTipLevel;
    }

    public int getHeightLevel() {
        return heightLevel;
    }

    public int getBustLevel() {
        return bustLevel;
    }

    public int getLegLevel() {
        return legLevel;
    }

    public int getArmLevel() {
        return armLevel;
    }

    public int getChinShapeLevel() {
        return chinShapeLevel;
    }

    public int getHipLevel() {
        return hipLevel;
    }

    public int getNeckLevel() {
        return neckLevel;
    }

    public int getWaistLevel() {
        return waistLevel;
    }

    public int getWeightLevel() {
        return weightLevel;
    }

    public int getTallerLevel() {
        return tallerLevel;
    }

    public int getSlimLevel() {
        return slimLevel;
    }

    public void setFadeLevelAlt(int fadeLevelAlt) {
        this.fadeLevelAlt = fadeLevelAlt;
    }

    public void setCoolLevelAlt(int coolLevelAlt) {
        this.coolLevelAlt = coolLevelAlt;
    }

    // A reshape level may be negative; only the -1000 sentinel and 0 count as unset.
    private static boolean isReshapeLevelSet(int level) {
        return level > -1000 && level != 0;
    }

    private static boolean isLayerActive(MakeupLayer layer) {
        return layer != null && layer.isValid();
    }

    /** Copies the reshape values that are set here: face, mouth and nose groups. */
    public final void copyReshapeSettingsTo(AbstractMakeupState target) {
        copyColorValuesTo(target);
        copyFaceValuesTo(target);
        copyLevelValuesTo(target);
    }

    public final void copySmileSettingsTo(AbstractMakeupState target) {
        if (getFaceShapeLayer() != null) {
            target.setFaceShapeLayer(getFaceShapeLayer());
        }
    }

    public final void copyAiSettingsTo(AbstractMakeupState target) {
        target.setAiHairStyle(aiHairStyle);
        target.setAiPhotoRepair(aiPhotoRepair);
        target.setAiClothing(aiClothing);
        target.setAiTransfer(aiTransfer);
        target.setAiExpression(aiExpression);
        target.setAiExpansion(aiExpansion);
        target.setAiRetake(aiRetake);
        target.setAiScene(aiScene);
        target.setAgingSetting(agingSetting);
    }

    // AI setting setters under the names that MakeupState mirrors into its delegate.
    public void setHairStyleSetting(AiHairStyleSetting setting) {
        setAiHairStyle(setting);
    }

    public void setPhotoRepairSetting(AiPhotoRepairSetting setting) {
        setAiPhotoRepair(setting);
    }

    public void setClothingSetting(AiClothingSetting setting) {
        setAiClothing(setting);
    }

    public void setTransferSetting(AiTransferSetting setting) {
        setAiTransfer(setting);
    }

    public void setExpressionSetting(AiExpressionSetting setting) {
        setAiExpression(setting);
    }

    public void setExpansionSetting(AiExpansionSetting setting) {
        setAiExpansion(setting);
    }

    public void setRetakeSetting(AiRetakeSetting setting) {
        setAiRetake(setting);
    }

    public void setSceneSetting(AiSceneSetting setting) {
        setAiScene(setting);
    }

    // The same layers as read under the panels' names (see getGeneralSetting for the feature map).
    public MakeupLayer getLayer(BeautyMode mode) {
        return getGeneralSetting(mode);
    }

    /** The SKU ids of the layers applied to the SKU features (one per feature with a layer, in feature order). */
    public List<Long> getSkuIds() {
        List<Long> skuIds = new ArrayList<>();
        for (BeautyMode feature : BeautyMode.getSkuFeatures()) {
            MakeupLayer layer = getLayer(feature);
            if (layer != null && layer.getMetadata() != null) {
                skuIds.add(layer.getMetadata().getSkuId());
            }
        }
        return skuIds;
    }

    /** The feature's SKU slot: its layer's SKU and the level stored for the feature; null when the feature has no layer. */
    public EditState.SkuSlot getSlot(BeautyMode feature) {
        MakeupLayer layer = getLayer(feature);
        return layer == null ? null : new EditState.SkuSlot(layer.getMetadata(), getLevel(feature));
    }

    /** True when a face-slimming intensity is stored. */
    public boolean isFaceSlimmingApplied() {
        return faceSlimIntensity != 0;
    }

    public FoundationState getFoundationLayer() {
        return getPatternState();
    }

    public void setFoundationLayer(FoundationState layer) {
        setPatternState(layer);
    }

    public BackgroundItemState getWigSetting() {
        return getWigState();
    }

    public HatSetting getHatMakeup() {
        return getHatState();
    }

    // What the live camera's state factory copies from LiveSettingCtrl (MakeupStateFactory.createMakeupState).
    private int lipIntensity;
    private boolean hasSticker;
    private boolean stickerReady;
    private boolean alignModeSet;

    public int getLipIntensity() {
        return lipIntensity;
    }

    public void setLipIntensity(int lipIntensity) {
        this.lipIntensity = lipIntensity;
    }

    public boolean hasSticker() {
        return hasSticker;
    }

    public void setHasSticker(boolean hasSticker) {
        this.hasSticker = hasSticker;
    }

    public boolean isStickerReady() {
        return stickerReady;
    }

    public void setStickerReady(boolean stickerReady) {
        this.stickerReady = stickerReady;
    }

    public boolean isAlignModeSet() {
        return alignModeSet;
    }

    public void setAlignModeSet(boolean alignModeSet) {
        this.alignModeSet = alignModeSet;
    }

    // Set by the live camera's state factory on the states it makes (MakeupStateFactory.createMakeupState).
    private boolean cameraState;

    /** The state was made by the live camera's state factory. */
    public boolean isCameraState() {
        return cameraState;
    }

    public void setCameraState(boolean cameraState) {
        this.cameraState = cameraState;
    }

    /** The state was brought over from the live camera into the editor. */
    public boolean isLiveState() {
        return fromLiveToEdit;
    }

    // Flags the edit panels set on a state before it is applied or saved.
    private boolean sku;
    private boolean hideCompare;
    private boolean previewMode;
    private boolean reshaped;

    /** The state was made from a SKU (the emulation room keeps the flag across the local state). */
    public boolean isSku() {
        return sku;
    }

    public void setSku(boolean sku) {
        this.sku = sku;
    }

    /** The compare button stays hidden for this state. */
    public boolean isHideCompare() {
        return hideCompare;
    }

    public void setHideCompare(boolean hideCompare) {
        this.hideCompare = hideCompare;
    }

    /** The state is a preview apply, not a committed edit. */
    public boolean isPreviewMode() {
        return previewMode;
    }

    public void setPreviewMode(boolean previewMode) {
        this.previewMode = previewMode;
    }

    /** The state's face was reshaped (the taller room marks its result so). */
    public boolean isReshaped() {
        return reshaped;
    }

    public void setReshaped(boolean reshaped) {
        this.reshaped = reshaped;
    }

    /** The state's colour effect is a premium item (IAPUtils.getBeautyModesForLook reads it so); no purchase state is read. */
    public boolean hasPremiumColorEffect() {
        return getEffectState() != null && getEffectState().isPremium();
    }

    /** The applied look is a premium look (its stored source is MAKEUP_PREMIUM, PanelDataCenter.isPremiumGuid). */
    @WorkerThread
    public boolean isPremiumLook() {
        String lookGuid = getLookGuid();
        return !TextUtils.isEmpty(lookGuid) && PanelDataCenter.isPremiumGuid(lookGuid);
    }

    /** The state uses a feature under a free trial: trials are offered only when PremiumFeatureFreeTrialUtils says so. */
    public boolean isTrialFeature() {
        return com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils.isFreeTrialEnabled();
    }

    /** The state's premium features are locked unless the user is premium (IAPInfo). */
    public boolean isLocked() {
        return !com.torletro.youcammakeup.utility.iap.IAPInfo.getInstance().isPremium();
    }

    /** The state's background is a premium item (as IAPUtils.getBeautyModesForLook reads it). */
    public boolean hasPremiumBackground() {
        return getBackgroundState() != null && getBackgroundState().isPremium();
    }

    public int getChinReshapeRight() {
        return getHueShift();
    }

    // The applied look is kept as lookGuid; callers read it as the state's guid, look key or look id.
    public String getGuid() {
        return getLookGuid();
    }

    public String getLookId() {
        return getLookGuid();
    }

    public int getEyeSlant() {
        return getGlowLevel();
    }

    // The lipstick and eye shadow layers as the former EditState callers read and set them.
    public void setLipstickState(FenveBexLayer lipstickState) {
        this.blendState = lipstickState;
    }

    public ColorUnitsState getData() {
        return getColorUnitsState();
    }

    public void setData(ColorUnitsState eyeShadow) {
        setEyeShadow(eyeShadow);
    }

    // Setters MakeupState mirrors into its delegate, under the feature names it uses. The
    // retouch values hand on to the fields fillEvent logs for the same feature.
    public void setIntensityValue(int intensity) {
        setIntensity(intensity);
    }

    public void setDarkCircleRemoval(int darkCircleRemoval) {
        setVibrance(darkCircleRemoval);
    }

    public void setRednessRemoval(int rednessRemoval) {
        this.brightnessOffset = rednessRemoval;
    }

    public int getRednessRemoval() {
        return brightnessOffset;
    }

    public void setFaceTemple(int faceTemple) {
        setGlossLevel(faceTemple);
    }

    public void setFaceTempleLeft(int faceTempleLeft) {
        setMatteLevel(faceTempleLeft);
    }

    public void setFaceTempleRight(int faceTempleRight) {
        setSparkleLevel(faceTempleRight);
    }

    public void setShine(float shine) {
        this.saturation = shine;
    }

    public void setSkinSmoother(float skinSmoother) {
        setBrightness((int) skinSmoother);
    }

    public void setSparkleEye(float sparkleEye) {
        setEyeSparkle(sparkleEye);
    }

    public void setEyeBag(float eyeBag) {
        setEyeBagRemoval(eyeBag);
    }

    public void setTeethWhiten(float teethWhiten) {
        setTeethWhitener(teethWhiten);
    }

    @WorkerThread
    public void sendTryoutEvent(YMKTryoutEvent event) {
        logTryout(event);
    }

    // Settings that only MakeupState sets; they have no field above.
    public Boolean dradeZoRemoval;
    public Boolean taller;
    public boolean pureLook;
    public boolean appliedFreeLook;
    private int valsavelShape = -1000;
    private int valsavelCheek = -1000;
    private int valsavelEyes = -1000;
    private int valsavelMouth = -1000;
    private int valsavelForehead = -1000;

    public void setDradeZoRemoval(Boolean dradeZoRemoval) {
        this.dradeZoRemoval = dradeZoRemoval;
    }

    public void setTaller(Boolean taller) {
        this.taller = taller;
    }

    public void setPureLook(boolean pureLook) {
        this.pureLook = pureLook;
    }

    public void setAppliedFreeLook(boolean appliedFreeLook) {
        this.appliedFreeLook = appliedFreeLook;
    }

    public void setValsavelShape(int valsavelShape) {
        this.valsavelShape = valsavelShape;
    }

    public void setValsavelCheek(int valsavelCheek) {
        this.valsavelCheek = valsavelCheek;
    }

    public void setValsavelEyes(int valsavelEyes) {
        this.valsavelEyes = valsavelEyes;
    }

    public void setValsavelMouth(int valsavelMouth) {
        this.valsavelMouth = valsavelMouth;
    }

    public void setValsavelForehead(int valsavelForehead) {
        this.valsavelForehead = valsavelForehead;
    }

    public int getValsavelShape() {
        return valsavelShape;
    }

    public int getValsavelCheek() {
        return valsavelCheek;
    }

    public int getValsavelEyes() {
        return valsavelEyes;
    }

    public int getValsavelMouth() {
        return valsavelMouth;
    }

    public int getValsavelForehead() {
        return valsavelForehead;
    }
}
