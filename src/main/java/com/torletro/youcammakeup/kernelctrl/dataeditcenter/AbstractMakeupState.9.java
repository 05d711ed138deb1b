package com.torletro.youcammakeup.kernelctrl.dataeditcenter;

import android.text.TextUtils;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.jniproxy.UIShimmer;
import com.torletro.youcammakeup.jniproxy.UITransform;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit.ChannelId;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.google.gson.JsonObject;
import com.pf.common.gson.Gsonlizable;
import com.pf.common.utility.CollectionUtils;
import com.pf.makeupcam.camera.PeltaRelPayload;
import com.pf.ymk.model.YMKPrimitiveData.FoundationIntensityMode;
import com.pf.ymk.model.YMKPrimitiveData.PeltaRelPatternType;
import com.pf.ymk.model.YMKPrimitiveData.ItemInfo;
import com.pf.ymk.model.YMKPrimitiveData.MakeupColor;
import com.pf.ymk.model.YMKPrimitiveData.Mask;
import com.pf.ymk.model.YMKPrimitiveData.Palette;
import com.pf.ymk.template.TemplateConsts;
import peltarel.PeltaRelUtilsKt;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import pattern.palette.db.PatternPaletteInfo;

public abstract class AbstractMakeupState {
    public boolean modified;
    public boolean initialized;
    public int version;
    public EyeShadowState eyeShadowState;
    public EyeLinerState eyeLinerState;
    public MakeupLayer blushState;
    public MakeupLayer eyelashState;
    public MakeupLayer eyebrowState;
    public FenveBexLayer lipstickState;
    public ReshapeState reshapeState;
    public FoundationState foundationState;
    public OverlayLayer fentaRixState;
    public OverlayLayer tattooState;
    public int skinSmoothIntensity;
    public int skinToneIntensity;
    public int skinToneColor;
    public int faceSlimIntensity;
    public int eyeEnlargeIntensity;
    public int eyeBagIntensity;
    public int shineReduceIntensity;
    public float faceWidth;
    public float chinLength;
    public float noseWidth;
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
    public BackgroundItemState backgroundState;
    public int hairVolumeIntensity;
    public int foreheadIntensity;
    public int headSizeIntensity;
    public int neckIntensity;
    public int shoulderIntensity;
    public NamedColorState eyeColorState;
    public WigState wigState;
    public EarringsState earringsState;
    public NecklaceState necklaceState;
    public HatState hatState;
    public EyewearState eyewearState;
    public HeadbandState headbandState;
    public PatternMakeupState peltaRelState;
    public MakeupLayer contourState;
    public MakeupLayer highlightState;
    public MakeupLayer doubleEyelidState;
    public MustacheState mustacheState;
    public LipLinerState lipLinerState;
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

        public UIShimmer toUIShimmer() {
            return new UIShimmer(color, intensity, density, granularity);
        }
    }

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

        public MakeupLayer() {
            this.metadata = SkuManager.DEFAULT_SKU_METADATA;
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
            if (getColors().size() != palette.size()) {
                return true;
            }
            for (int i = 0; i < palette.size(); i++) {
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
                && PanelDataCenter.hasValidEntry(patternId, channelId)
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

        public void setStrength(float strength) {
            this.strength = strength;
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
                if (item != null && item.getInfo().isPaid()) {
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
                if (!PanelDataCenter.hasValidEntry(guid, channelId)) {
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

    public static class NamedColorState extends MakeupLayer {
        public NamedColorState(String guid, float strength, MakeupColor color) {
            super(SkuManager.DEFAULT_SKU_METADATA, guid, color, strength);
        }

        public NamedColorState(NamedColorState state) {
            super(state);
        }

        /**
         * Only the pattern id is required. Palette id plays no part here.
         */
        @Override
        public boolean isValid() {
            return !TextUtils.isEmpty(getPatternId());
        }

        @Override
        public boolean isAvailable(ChannelId channelId) {
            return isValid() && PanelDataCenter.hasValidEntry(getPatternId(), channelId);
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
            this.setGuids(state.getGuids());
            this.setWeights(state.getWeights());
            this.setColorValues(state.getColorValues());
            this.setStartValue(state.getStartValue());
            this.setEndValue(state.getEndValue());
            this.setOverlayEnabled(state.isOverlayEnabled());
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

        public final void setOverlayEnabled(boolean overlayEnabled) {
            this.overlayEnabled = overlayEnabled;
        }

        public final void setMultiplyEnabled(boolean multiplyEnabled) {
            this.multiplyEnabled = multiplyEnabled;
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
    }

    /**
     * Wraps a lip-art layer and a color layer. The inherited ids are derived from them when the
     * object is built, and are not refreshed later.
     */
    public static final class ReshapeState extends MakeupLayer {
        public final FenveBexLayer primaryState;
        public final ColorLayer secondaryState;
        public final ItemInfo primitiveData;

        public ReshapeState(FenveBexLayer primaryState, ColorLayer secondaryState, ItemInfo primitiveData) {
            // The pattern id is the first guid of secondaryState, or null when it has none. The
            // palette, look, colors and strength come from primaryState, which must not be null.
            super(
                    SkuManager.DEFAULT_SKU_METADATA,
                    CollectionUtils.isCollectionEmpty(ColorLayer.getGuids(secondaryState)) ? null : (String) ColorLayer.getGuids(secondaryState).get(0),
                    primaryState.getPaletteId(),
                    primaryState.getLookId(),
                    primaryState.getColors(),
                    primaryState.getStrength()
            );
            this.primaryState = primaryState;
            this.secondaryState = secondaryState;
            this.primitiveData = primitiveData;
        }

        /**
         * The source must not be null. Both inner layers are deep-copied, while primitiveData is
         * shared.
         */
        public ReshapeState(ReshapeState state) {
            super(state);
            this.primaryState = new FenveBexLayer(state.getPrimaryState());
            this.secondaryState = new ColorLayer(state.getSecondaryState());
            this.primitiveData = state.getPrimitiveData();
        }

        public ItemInfo getPrimitiveData() {
            return primitiveData;
        }

        public ColorLayer getSecondaryState() {
            return secondaryState;
        }

        public FenveBexLayer getPrimaryState() {
            return primaryState;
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
}
