package com.torletro.youcammakeup.kernelctrl.dataeditcenter;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.jniproxy.VN_EyebrowMode;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.utility.LookApplyHelper;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.pf.common.utility.CollectionUtils;
import com.pf.makeupcam.camera.CameraConstants;
import com.pf.ymk.model.YMKPrimitiveData;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbstractMakeupState {

    public boolean stateFlag1;
    public boolean stateFlag2;
    public boolean stateFlag3;
    public String stateId = "";
    /**
     * The field initializer assigns defaultIntensity as a side effect, so every new instance
     * resets that shared value to the configured default.
     */
    public int intensity = defaultIntensity = LookApplyHelper.getDefaultIntensity(LookApplyHelper.Config.get());
    public EyebrowState eyebrowState;
    public ColorUnitsState colorUnitsState;
    public SizeStrengthState sizeStrengthState;
    public MakeupLayer primaryLayer;
    public MakeupLayer secondaryLayer;
    public FenveBexLayer fenveBexLayer;
    public ReshapeState reshapeState;
    public PatternState patternState;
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
    public BackgroundLayer backgroundLayer;
    public int extraLevel1;
    public int extraLevel2;
    public int extraLevel3;
    public NamedColorState namedColorState;
    public FaceShapeLayer faceShapeLayer;
    public EyeWearState eyeWearState;
    public NecklaceState necklaceState;
    public CropLayer cropLayer;
    public PatternMakeupState patternMakeupState;
    public FenveBexLayer secondFenveBexLayer;
    public MakeupLayer thirdLayer;
    public MakeupLayer fourthLayer;
    public EffectState effectState;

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
    public int aiSettingsVersion;

    public static class SizeStrengthState extends MakeupLayer {

        public int sizeStrength;

        public SizeStrengthState(SkuMetadata defaultMetadata, String patternId, String name, List<YMKPrimitiveData.MakeupColor> colors, float intensity, int sizeStrength) {
            super(defaultMetadata, patternId, name, null, colors, intensity);
            this.sizeStrength = sizeStrength;
        }

        public SizeStrengthState(SizeStrengthState other) {
            super(other);
            // A null source leaves sizeStrength at -1.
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
            this(other == null ? null : other.getSkuMetadata(),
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
            sb.append("Sku guid=").append(getSkuMetadata() == null ? "NULL metadata" : getSkuMetadata().getGuid());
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
                            colors.get(i).getGlossIntensity() != otherColors.get(i).getGlossIntensity() ||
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

        /**
         * A null source yields unset values, mode NONE, no colors and intensity -1.
         */
        public EyebrowState(EyebrowState other) {
            super(other == null ? null : other.getSkuMetadata(),
                    other == null ? null : other.getPatternId(),
                    other == null ? null : other.getPaletteId(),
                    other == null ? null : other.getExtraData(),
                    other == null ? new ArrayList() : other.getColors(),
                    other == null ? -1 : other.getIntensity());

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
            return (TextUtils.equals(g(), "pattern_eyebrow_210722_original_eyebrow_3D") && (zOrder == -1 || zOrder == 0))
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

        @Override
        public boolean isPaid() {
            // Paid status follows fromTemplate only.
            return fromTemplate;
        }

        @Override
        public boolean isAvailable(ChannelUnit.ChannelId channelId) {
            // The built-in 3D pattern counts as available without a panel entry, but the palette
            // must still be valid for the channel.
            return super.isValid() && (PanelDataCenter.hasValidEntry(getPatternId(), channelId)
                    || TextUtils.equals(getPatternId(), "pattern_eyebrow_210722_original_eyebrow_3D"))
                    && (PanelDataCenter.isLookValid(getPaletteId(), channelId));

        }

    }

}
