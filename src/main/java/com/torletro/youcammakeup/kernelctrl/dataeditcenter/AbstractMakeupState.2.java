package com.torletro.youcammakeup.kernelctrl.dataeditcenter;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import com.torletro.youcammakeup.database.ymk.background.BackgroundInfo;
import com.torletro.youcammakeup.database.ymk.background.BackgroundInfoDao;
import com.torletro.youcammakeup.database.ymk.background.BackgroundUsageType;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.jniproxy.UITransform;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.template.SkuTemplateUtils;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.utility.BackgroundColors;
import com.torletro.youcammakeup.utility.LookApplyHelper;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.multilayer.DatabaseHelper;
import threading.ThreadChecks;

/**
 * Holds one makeup edit state as flat public fields. mergeStates layers a partial state over a
 * full one, so for most numeric fields -1000, -1 or -1.0F means "not set", and null means "not
 * set" for the object fields.
 */
public abstract class AbstractMakeupState {
    public static final Iterable<BeautyMode> makeupModes;
    public static final List<BeautyMode> supportedModes;
    public static final Iterable<BeautyMode> filterModes;
    public Boolean tintFlag;
    public ColorUnitsState colorUnitsState;
    public ColorLayer secondaryLayer;
    public ColorLayer mainLayer;
    public boolean editPending;
    public boolean fromLiveToEdit;
    public boolean hasOverride;
    public boolean enabled;
    public boolean isVisible;
    public String label = "";
    public int initialStrength;
    /**
     * The chained assignment starts defaultStrength and initialStrength at the same look
     * intensity. mergeStates relies on this: while the two are still equal, the override's
     * intensity counts as untouched.
     */
    public int defaultStrength = initialStrength = LookApplyHelper.getIntensityForLook(LookApplyHelper.LookInfo.defaultInstance());
    public HairBandState hairBandState;
    public EyebrowState colorState;
    public SizeStrengthState sizeStrengthState;
    public MakeupLayer baseState;
    public MakeupLayer secondaryState;
    public MakeupLayer baseLayer;
    public FenveBexLayer blendState;
    public ReshapeState overlayState;
    public AccessoryState accessoryState;
    public OverlayLayer overlayLayer;
    public OverlayLayer glossState;
    public int firstIntensity;
    public int brightnessLevel;
    public int contrast;
    public int strength;
    public int sharpness;
    public int secondDensity;
    public int glowLevel;
    public float contrast2;
    public float saturation;
    public float brightness;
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
    public int eyeLength;
    public int eyeWidth;
    public int noseBridge;
    public int maskAlpha;
    public int maskScale;
    public int maskRotation;
    public int maskOffset;
    public int tintIndex;
    public int mistStrength;
    public int tintStrength;
    public int hueRange;
    public int saturationRange;
    public int secondaryLevel;
    public int fadeLevel;
    public int coolLevel;
    public int midtoneLevel;
    public int glossLevel;
    public int matteLevel;
    public int sparkleLevel;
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
    public int tintLevel;
    public int alphaOffset;
    public int sceneId;
    public int fadeLevelAlt;
    public int grainLevel;
    public int warmLevel;
    public int coolLevelAlt;
    public float alphaLevel;
    public int sceneLevel;
    public int vibrance;
    public int brightnessOffset;
    public int opacityOffset;
    public int contrastLevel;
    public Boolean visibleFlag;
    public Boolean flagged;
    public BackgroundLayer backgroundState;
    public int faceLevel;
    public int maskLevel;
    public int maskOffsetLevel;
    public int strokeCount;
    public int strokeLevel;
    public int strokeOpacity;
    public int sizeLevel;
    public int sceneVariant;
    public int scaleFactor;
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
    public int peltaRelLevel;
    public NamedColorState gradientState;
    public PatternMakeupState patternMakeupState;
    public Boolean overrideFlag;
    public NecklaceState necklaceState;
    public EffectState effectState;
    public EyeWearState eyeWearState;
    public HatSetting hatSetting;
    public LevelState levelState;
    public String styleId;
    public ColorUnitsState altColorUnitsState;
    public FenveBexLayer altBlendState;
    public MakeupLayer firstAltLayer;
    public MakeupLayer secondAltLayer;
    public MakeupLayer thirdAltLayer;
    public FilterState filterState;
    public FaceShapeLayer faceShapeLayer;
    public BackgroundState backgroundImageState;
    public AiStyleSetting aiStyle;
    public AiHairStyleSetting aiHairStyle;
    public AiPhotoRepairSetting aiPhotoRepair;
    public AiClothingSetting aiClothing;
    public AiTransferSetting aiTransfer;
    public AiExpressionSetting aiExpression;
    public AiExpansionSetting aiExpansion;
    public AiRetakeSetting aiRetake;
    public AiSceneSetting aiScene;
    public AiAgingSetting agingSetting;
    public int selectedFaceCount;

    /**
     * A MakeupLayer with an extra integer size value. It is created without an effect item, since
     * null is passed to the super constructor.
     */
    public static class SizeStrengthState extends MakeupLayer {
        public SizeStrengthState(SkuMetadata skuMetadata, String categoryName, String id, List<YMKPrimitiveData.MakeupColor> colors, float strength, int size) {
            super(skuMetadata, categoryName, id, null, colors, strength);
            sizeStrength = size;
        }

        public SizeStrengthState(SizeStrengthState other) {
            super(other);
            // Copying from null gives -1, the same "unset" marker mergeStates uses for several
            // integer fields.
            sizeStrength = other == null ? -1 : other.getSizeStrength();
        }

        @Override
        public String toString() {
            return super.toString() + ", getSizeStrength=" + getSizeStrength();
        }

        public int sizeStrength;

        public int getSizeStrength() {
            return sizeStrength;
        }

        public void setSizeStrength(int size) {
            sizeStrength = size;
        }
    }

    /**
     * Wraps a FenveBexLayer and a ColorLayer into one MakeupLayer. Folder, effect item, colors and
     * strength come from primaryState, so primaryState must not be null.
     */
    public static final class ReshapeState extends MakeupLayer {
        public final FenveBexLayer primaryState;
        public final ColorLayer secondaryState;
        public final YMKPrimitiveData.ItemInfo primitiveData;

        public ReshapeState(FenveBexLayer primaryState, ColorLayer secondaryState, YMKPrimitiveData.ItemInfo itemInfo) {
            // The color id is the first id of secondaryState's color list, or null when that list
            // is empty.
            super(SkuManager.DEFAULT_SKU_ID, CollectionUtils.isCollectionEmpty(ColorLayer.getColorIds(secondaryState)) ? null : (String) ColorLayer.getColorIds(secondaryState).get(0), primaryState.getFolderName(), primaryState.getEffectItem(), primaryState.getColors(), primaryState.getDefaultStrength());
            this.primaryState = primaryState;
            this.secondaryState = secondaryState;
            this.primitiveData = itemInfo;
        }

        /**
         * Deep-copies both wrapped layers. primitiveData is shared by reference.
         */
        public ReshapeState(ReshapeState other) {
            super(other);
            primaryState = new FenveBexLayer(other.getPrimaryState());
            secondaryState = new ColorLayer(other.getSecondaryState());
            primitiveData = other.getPrimitiveData();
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
     * A MakeupLayer identified by name. It counts as available only when the name is non-empty and
     * PanelDataCenter has a valid entry for it on the given channel.
     */
    public static class NamedColorState extends MakeupLayer {

        public NamedColorState(String name, float strength, YMKPrimitiveData.MakeupColor color) {
            super(SkuManager.DEFAULT_SKU_ID, name, color, strength);
        }

        public NamedColorState(NamedColorState other) {
            super(other);
        }

        @Override
        public boolean hasName() {
            return !TextUtils.isEmpty(getName());
        }

        @Override
        public boolean isAvailableFor(ChannelUnit.ChannelId channel) {
            // hasName() runs first, so an empty name never reaches the PanelDataCenter lookup.
            return hasName() && PanelDataCenter.hasValidEntry(getName(), channel);
        }
    }

    /**
     * Builds a background layer from an effect. When previous has the same name, the new layer
     * keeps its id; otherwise it gets a fresh random id under the default folder. Must run off the
     * main thread because the SKU metadata lookup is done here.
     */
    @WorkerThread
    public static BackgroundLayer createBackgroundLayer(YMKPrimitiveData.Effect effect, BackgroundLayer previous) {
        ThreadChecks.assertWorkerThread();
        List<YMKPrimitiveData.MakeupColor> makeupColors = getEffectColors(effect);
        String sku = SkuTemplateUtils.resolveSkuImage(effect.getName());
        SkuMetadata metadata = SkuManager.createDefaultSkuFlow().getSkuMetadata(sku, SkuUnit.isSelectedSku(sku));
        // Strength is 100 minus the first color's intensity (an intensity of 30 gives 70). With no
        // colors it falls back to 50.
        return new BackgroundLayer(metadata,
                effect.getName(),
                effect.getFolderName(),
                makeupColors,
                makeupColors != null  && !makeupColors.isEmpty() ? 100 - makeupColors.get(0).getIntensity() : 100/2.0f,
                previous != null && previous.getName().equals(effect.getName()) ? previous.getId() : Stylist.DEFAULT_FOLDER + "/" + UUID.randomUUID(),
                previous != null && !TextUtils.isEmpty(previous.getName()) ? UITransform.copyOf(previous.getTransform()) : null,
                previous != null && previous.isFlipped(),
                previous != null && previous.isMirrored()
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
        original.accessoryState = override.getAccessoryState() == null ? original.accessoryState : new AccessoryState(override.getAccessoryState());
        original.blendState = override.getBlendState() == null ? original.blendState : new FenveBexLayer(override.getBlendState());
        original.overlayState = override.getOverlayState() == null ? original.overlayState : new ReshapeState(override.getOverlayState());
        original.backgroundState = override.getBackgroundState() == null ? original.backgroundState : new BackgroundLayer(override.getBackgroundState());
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
        original.brightness = override.getBrightness() == -1.0F ? original.getBrightness() : override.getBrightness();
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
        original.tintLevel = override.getTintLevel() == -1000 ? original.getTintLevel() : override.getTintLevel();
        original.alphaOffset = override.getAlphaOffset() == -1000 ? original.getAlphaOffset() : override.getAlphaOffset();
        original.alphaLevel = override.getAlphaLevel() == -1.0F ? original.getAlphaLevel() : override.getAlphaLevel();
        // Assigned by reference, not copied, so original and override share the same pattern state
        // afterwards.
        original.patternMakeupState = override.getPatternMakeupState() == null ? original.getPatternMakeupState() : override.getPatternMakeupState();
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
        original.necklaceState = override.getNecklaceState() != null ? new NecklaceState(override.getNecklaceState()) : original.necklaceState;
        original.effectState = override.getEffectState() != null ? new EffectState(override.getEffectState()) : original.effectState;
        original.eyeWearState = override.getEyeWearState() != null ? new EyeWearState(override.getEyeWearState()) : original.eyeWearState;
        original.hatSetting = override.getHatSetting() != null ? new HatSetting(override.getHatSetting()) : original.hatSetting;
        original.levelState = override.getLevelState() != null ? new LevelState(override.getLevelState()) : original.levelState;
        original.setColorUnitsState(override.getColorUnitsState() == null ? original.colorUnitsState : new ColorUnitsState(override.getColorUnitsState()));
        original.setSecondaryLayer(override.getSecondaryLayer() == null ? original.secondaryLayer : new ColorLayer(override.getSecondaryLayer()));
        original.setMainLayer(override.getMainLayer() == null ? original.mainLayer : new ColorLayer(override.getMainLayer()));
        original.setEditPending(override.editPending);
        original.setFromLiveToEdit(override.fromLiveToEdit);
        original.setFaceShapeLayer(override.getFaceShapeLayer() == null ? original.faceShapeLayer : new FaceShapeLayer(override.getFaceShapeLayer()));
        original.setBackgroundImageState(override.getBackgroundImageState() == null ? original.backgroundImageState : new BackgroundState(override.getBackgroundImageState()));
        AiStyleSetting aiStyle = override.aiStyle;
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
    public static void applyPaletteColor(MakeupState state, int colorIndex) {
        PanelDataCenter.ColoredMaskList coloredMaskList = PanelDataCenter.getColoredMasks(state.getName());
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
                rootFolder = DownloadFolderHelper.getChannelFolder(ChannelUnit.getDefaultChannelId()) + "/";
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

    /**
     * Must run off the main thread because the SKU metadata lookup is done here. Strength is the
     * first color's intensity, and getEffectColors guarantees that a first color exists.
     */
    @WorkerThread
    public static MakeupLayer createMakeupLayer(YMKPrimitiveData.Effect effect) {
        ThreadChecks.assertWorkerThread();
        final List<YMKPrimitiveData.MakeupColor> makeupColors = getEffectColors(effect);
        String sku = SkuTemplateUtils.resolveSkuName(effect.getFolderName());
        SkuMetadata metadata = SkuManager.createDefaultSkuFlow().getSkuMetadata(sku, SkuUnit.isSelectedSku(sku));
        return new MakeupLayer(metadata, effect.getName(), effect.getFolderName(), effect.getEffectItem(), makeupColors, makeupColors.get(0).getIntensity());
    }
}
