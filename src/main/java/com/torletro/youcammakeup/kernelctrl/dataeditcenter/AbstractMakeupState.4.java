package com.torletro.youcammakeup.kernelctrl.dataeditcenter;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent;
import com.torletro.youcammakeup.clflurry.YMKSaveEvent;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.jniproxy.UIShimmer;
import com.torletro.youcammakeup.jniproxy.UITransform;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.template.SkuTemplateUtils;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.utility.LookApplyHelper;
import com.pf.common.gson.Gsonlizable;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import app.multilayer.DatabaseHelper;
import pattern.palette.db.PatternPaletteInfo;
import pattern.palette.db.PatternPaletteInfoDao;
import threading.ThreadChecks;

public abstract class AbstractMakeupState {
    public ColorLayer primaryLayer;
    public String lookGuid = "";
    /**
     * The chained assignment gives intensity and defaultIntensity the same starting level. Later
     * setIntensity calls change only intensity, so getDefaultIntensity keeps returning the
     * starting level.
     */
    public int intensity = defaultIntensity = LookApplyHelper.toLevel(LookApplyHelper.Defaults.intensity());
    public int presetIndex;
    public int patternIndex;
    public int eyeSizeLevel;
    public int eyeAngleLevel;
    public int eyeHeightLevel;
    public int eyeDistanceLevel;
    public float firstStrength;
    public float secondStrength;
    public float thirdStrength;
    public int colorAlpha;
    public int sharpenLevel;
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
    public int foreheadLevel;
    public int templeLevel;
    public int cheekboneLevel;
    public int mouthLevel;
    public int browLiftLevel;
    public int browDistanceLevel;
    public int browPeakLevel;
    public int browTailLevel;
    public FaceShapeLayer faceShapeLayer;
    public EyeWearState eyeWearState;
    public String styleGuid;
    public FenveBexLayer fenveBexLayer;
    public EffectLayer upperLayer;
    public EffectLayer lowerLayer;
    public AiHairStyleSetting aiHairStyle;
    public AiClothingSetting aiClothing;
    public AiExpressionSetting aiExpression;
    public AiExpansionSetting aiExpansion;
    public AiRetakeSetting aiRetake;
    public AiSceneSetting aiScene;
    public AiAgingSetting aiAging;
    public int aiUsageCount;

    public static class EyeWearState extends BaseEffect {
        public UITransform transform;
        public boolean visible;

        public EyeWearState(SkuMetadata metadata, String skuGuid, UITransform transform, boolean visible) {
            super(YMKFeatures.EventFeature.EyeWear, metadata, skuGuid, null);
            // The transform is copied so that later edits to the caller's object do not move this
            // eyewear.
            this.transform = UITransform.copy(transform);
            this.visible = visible;
        }

        public EyeWearState(EyeWearState other) {
            // The copy constructor keeps the source's metadata, SKU guid and extras, and copies
            // the transform so the two states do not share it.
            super(YMKFeatures.EventFeature.EyeWear, other.getMetadata(), other.getSkuGuid(), other.getExtras());
            transform = UITransform.copy(other.getTransform());
            visible = other.isVisible();
        }

        public boolean isVisible() {
            return visible;
        }

        public UITransform getTransform() {
            return transform;
        }

        /**
         * Unlike the constructors, this stores the given transform without copying. Changes to
         * that object show up in this state.
         */
        public void setTransform(UITransform transform) {
            this.transform = transform;
        }
    }

    public static class NecklaceState extends BaseEffect {
        public UITransform transform;
        public boolean visible;

        public NecklaceState(SkuMetadata metadata, String skuGuid, UITransform transform, boolean visible) {
            super(YMKFeatures.EventFeature.Necklace, metadata, skuGuid, null);
            // The transform is copied so the caller's object and this necklace stay independent.
            this.transform = UITransform.copy(transform);
            this.visible = visible;
        }

        public NecklaceState(NecklaceState other) {
            // The feature is always Necklace, whatever the source; metadata, guid and extras are
            // carried over and the transform is copied.
            super(YMKFeatures.EventFeature.Necklace, other.getMetadata(), other.getSkuGuid(), other.getExtras());
            transform = UITransform.copy(other.getTransform());
            visible = other.isVisible();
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
         * A null map is accepted and leaves all three fields null. Non-String values still throw
         * on the cast.
         */
        public AiAgingSetting(@Nullable Map<String, Object> map) {
            if (map != null) {
                aiAgingTemplate = (String) map.get("ai_aging_template");
                aiAgingGenerateType = (String) map.get("ai_aging_generate_type");
                aiAgingFaceCount = (String) map.get("ai_aging_face_count");
            }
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
        final String guid = SkuTemplateUtils.getPatternSkuGuid(effect.getPatternGuid());
        final SkuMetadata skuMetadata = SkuManager.getInstance().getMetadata(guid, SkuUnit.isSelectedSku(guid));
        // The options are read with the effect's palette and pattern guids, and are dereferenced
        // without a null check in both branches below.
        final PatternPaletteInfo.Options options = PatternPaletteInfoDao.getPatternPaletteExtra(DatabaseHelper.getDatabase(), effect.getPaletteGuid(), effect.getPatternGuid());
        if (effect.getBeautyMode() == BeautyMode.LIP_ART) {
            // For LIP_ART, the name and item guid come from the palette options in the database.
            // Every other mode takes the palette and item guids from the effect itself. The colors
            // list must hold at least one color, or get(0) throws.
            return new FenveBexLayer(skuMetadata, options.getName(), effect.getPatternGuid(), options.getGuid(), colors, colors.get(0).getColor(), options.getStrength(),
                    new ShimmerParams(options.getShimmerColor(), options.getShimmerIntensity(), options.getShimmerDensity(), options.getShimmerGranularity()));
        }
        // Only the first color of the list becomes the layer's main color. The full list is still
        // passed along, and strength and shimmer always come from the palette options.
        return new FenveBexLayer(skuMetadata, effect.getPaletteGuid(), effect.getPatternGuid(), effect.getItemGuid(), colors, colors.get(0).getColor(), options.getStrength(),
                new ShimmerParams(options.getShimmerColor(), options.getShimmerIntensity(), options.getShimmerDensity(), options.getShimmerGranularity()));
    }

    // A level is set when it is above -1000 and not zero.
    public static boolean isValidValue(int value) {
        // Both the -1000 sentinel and a stored level of exactly 0 count as unset. For example,
        // -999 and 5 pass, while -1000, -1500 and 0 fail.
        return value > -1000 && value != 0;
    }

    @WorkerThread
    public static NecklaceState createNecklaceState(YMKPrimitiveData.Effect effect) {
        // This asserts it is off the main thread, because the SKU metadata lookup may hit storage.
        ThreadChecks.assertWorkerThread();
        // Metadata is fetched with the SKU guid derived from the palette, while the state itself
        // stores the raw palette guid as its skuGuid.
        final String guid = SkuTemplateUtils.getPaletteSkuGuid(effect.getPaletteGuid());
        final SkuMetadata skuMetadata = SkuManager.getInstance().getMetadata(guid, SkuUnit.isSelectedSku(guid));
        // A new necklace starts with no transform and hidden. The effect's intensity is applied as
        // strength afterwards.
        final NecklaceState necklaceState = new NecklaceState(skuMetadata, effect.getPaletteGuid(), null, false);
        applyStrength(necklaceState, effect.getIntensity());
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
        YMKApplyBaseEvent applied = applyState(event);
        // A save event also sends a page-level event, and that goes out before the main event is
        // built and sent.
        if (applied instanceof YMKSaveEvent) {
            final YMKSaveEvent saveEvent = (YMKSaveEvent) applied;
            toPageEvent(saveEvent, saveEvent.page).send();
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
        toPageEvent(applyState(event), page).send();
    }

    public void setTempleLevel(int templeLevel) {
        this.templeLevel = templeLevel;
    }

    public void setLookGuid(String lookGuid) {
        this.lookGuid = lookGuid;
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

    public EffectLayer getLowerLayer() {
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

    public EffectLayer getUpperLayer() {
        return upperLayer;
    }

    public NecklaceState getNecklaceMakeup() {
        return necklaceMakeup;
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

    public EffectLayer getDisplayState() {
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

    public void setLowerLayer(EffectLayer lowerLayer) {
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

    public void setUpperLayer(EffectLayer upperLayer) {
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

    public void setDisplayState(EffectLayer displayState) {
        this.displayState = displayState;
    }

    public void setNecklaceMakeup(NecklaceState necklaceMakeup) {
        this.necklaceMakeup = necklaceMakeup;
    }

    public EffectLayer getBaseLayer() {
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

    public LevelState getFilterLayer() {
        return filterLayer;
    }

    public int getBlushSize() {
        return blushSize;
    }

    public int getTintLevelAlt() {
        return tintLevelAlt;
    }

    public void setBaseLayer(EffectLayer layer) {
        // Unlike the other layer setters, this stores a copy, so later changes to the caller's
        // layer do not reach this state. A null argument is passed straight into the copy
        // constructor.
        baseLayer = new EffectLayer(layer);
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

    public CropLayer getCropLayer() {
        return cropLayer;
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
}
