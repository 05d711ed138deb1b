package com.pf.ymk.model;

import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.pf.ymk.template.EffectInfo;
import com.pf.ymk.template.LocalizedString;
import com.pf.ymk.template.TemplateConsts;
import com.torletro.clgpuimage.CLMakeupLiveLipStickFilter;
import com.torletro.youcammakeup.jniproxy.UIPeltaRelMode;
import com.torletro.youcammakeup.jniproxy.UIShimmer;
import com.torletro.youcammakeup.template.PanelDataCenter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * The makeup data model: colours, palettes, patterns and looks, as the templates and the database
 * describe them.
 */
public final class YMKPrimitiveData {

    /** The tint a holographic lipstick shows when its palette gives no colour. */
    public static final int DEFAULT_COLOR = Color.WHITE;

    /** The default image of the look detail's lip row, in the assets: no such path stands, so none. */
    public static String getDefaultBitmapPath() {
        return "";
    }

    /** No shimmer: colour, intensity, density and granularity all 0 (a lipstick reset to its default). */
    public static final UIShimmer EMPTY_SHIMMER = new UIShimmer(0, 0, 0, 0);

    private YMKPrimitiveData() {
    }

    /** True when the lipstick type tag names the holographic finish. */
    public static boolean isHolographic(String lipstickTypeTag) {
        return LipstickType.fromString(lipstickTypeTag) == LipstickType.HOLOGRAPHIC;
    }

    /**
     * One colour of a makeup item: its ARGB value and the strengths the engine applies it with.
     * A colour of -1 marks a colour that is not set yet (TemplateConsts.ColorListUtils fills it).
     * Serializable, as the restore session's info file holds the effects' colours.
     */
    public static class MakeupColor implements java.io.Serializable {
        private int color;
        private int intensity;
        private int shineIntensity;
        private String name = "";
        private int colorId = -1;
        private int colorIndex = -1;
        private boolean shimmer;
        private int shimmerIntensity;
        private int shimmerColor;
        private int shimmerDensity;
        private int shimmerGranularity;
        // The hair-dye mode's name ("salon" for salon mode, else empty), as AbstractMakeupState.PeltaRelColorUtil names it.
        private String peltaRelMode = "";
        // The colour row's default and maximum levels (its ExtraData's level_default / level_max; 0 when absent).
        private int levelDefault;
        private int levelMax;
        // The engine's colour values of the row (its ExtraData's engine_color: eight comma-separated slots; -1 = empty).
        private int[] engineColors = {-1, -1, -1, -1, -1, -1, -1, -1};

        public MakeupColor(int color) {
            this.color = color;
        }

        /**
         * A colour with its intensity and name, and the values its ExtraData carries in the same order
         * (level max/default, shimmer, shimmer intensity, engine colours, shine, hair-dye mode name);
         * null engine colours or mode keep the empty defaults.
         */
        public MakeupColor(int color, int intensity, String name, int levelMax, int levelDefault, boolean shimmer,
                           int shimmerIntensity, int[] engineColors, int shineIntensity, String peltaRelMode) {
            this.color = color;
            this.intensity = intensity;
            setName(name);
            this.levelMax = levelMax;
            this.levelDefault = levelDefault;
            this.shimmer = shimmer;
            this.shimmerIntensity = shimmerIntensity;
            if (engineColors != null) {
                this.engineColors = engineColors;
            }
            this.shineIntensity = shineIntensity;
            if (peltaRelMode != null) {
                this.peltaRelMode = peltaRelMode;
            }
        }

        /** A copy of other; the copy of none is a colour not set yet (-1), as a face paint pattern picked with no colour has. */
        public MakeupColor(MakeupColor other) {
            this(other == null ? new MakeupColor(-1) : other, other == null ? -1 : other.color);
        }

        /** A copy of other that carries the given colour. */
        public MakeupColor(MakeupColor other, int color) {
            this.color = color;
            intensity = other.intensity;
            shineIntensity = other.shineIntensity;
            name = other.name;
            colorId = other.colorId;
            colorIndex = other.colorIndex;
            shimmer = other.shimmer;
            shimmerIntensity = other.shimmerIntensity;
            shimmerColor = other.shimmerColor;
            shimmerDensity = other.shimmerDensity;
            shimmerGranularity = other.shimmerGranularity;
            peltaRelMode = other.peltaRelMode;
            levelDefault = other.levelDefault;
            levelMax = other.levelMax;
            engineColors = other.engineColors.clone();
        }

        /** A copy of other that carries the given hair-dye mode name ("salon" or empty). */
        public MakeupColor(MakeupColor other, String peltaRelMode) {
            this(other);
            this.peltaRelMode = peltaRelMode;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public int getRed() {
            return Color.red(color);
        }

        public int getGreen() {
            return Color.green(color);
        }

        public int getBlue() {
            return Color.blue(color);
        }

        public int getAlpha() {
            return Color.alpha(color);
        }

        /** The colour's hue in degrees (0 to 359), from its RGB value. */
        public int getHue() {
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            return Math.round(hsv[0]) % 360;
        }

        /** The colour's HSV saturation in percent (0 to 100). */
        public int getSaturation() {
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            return Math.round(hsv[1] * 100);
        }

        /** The colour's HSV value (brightness) in percent (0 to 100). */
        public int getValue() {
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            return Math.round(hsv[2] * 100);
        }

        /** The colour's HSL lightness in percent (0 to 100): the mean of its largest and smallest channel. */
        public int getLightness() {
            int max = Math.max(getRed(), Math.max(getGreen(), getBlue()));
            int min = Math.min(getRed(), Math.min(getGreen(), getBlue()));
            return Math.round((max + min) * 100 / 510f);
        }

        /** The colour's hair-dye mode: salon when its mode name is "salon", else the generic mode. */
        public UIPeltaRelMode getPeltaRelMode() {
            return "salon".equals(peltaRelMode) ? UIPeltaRelMode.HAIR_DYE_SALON_MODE : UIPeltaRelMode.HAIR_DYE_GENERIC_MODE;
        }

        /** The colour as events log it: six upper-case hex digits, alpha left out. */
        public String getColorCode() {
            return String.format(Locale.US, "%06X", color & 0xFFFFFF);
        }

        public int getIntensity() {
            return intensity;
        }

        public void setIntensity(int intensity) {
            this.intensity = intensity;
        }

        public int getShineIntensity() {
            return shineIntensity;
        }

        public void setShineIntensity(int shineIntensity) {
            this.shineIntensity = shineIntensity;
        }

        /**
         * Whether the colour is switched on in its colour set (the face contour perfect style
         * highlights its colour list for it). Unset: false.
         */
        public boolean isEnabled() {
            return false;
        }

        /**
         * Whether the colour is a neutral one (the hair-dye perfect style's colour sets). Unset:
         * false.
         */
        public boolean isNeutral() {
            return false;
        }

        public int getLevelDefault() {
            return levelDefault;
        }

        public void setLevelDefault(int levelDefault) {
            this.levelDefault = levelDefault;
        }

        public int getLevelMax() {
            return levelMax;
        }

        public void setLevelMax(int levelMax) {
            this.levelMax = levelMax;
        }

        public int[] getEngineColors() {
            return engineColors;
        }

        public void setEngineColors(int[] engineColors) {
            this.engineColors = engineColors;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name == null ? "" : name;
        }

        public int getColorId() {
            return colorId;
        }

        public void setColorId(int colorId) {
            this.colorId = colorId;
        }

        /** The colour's place in its pattern's palette, as the pattern-palette row lists it (-1 = not set). */
        public int getColorIndex() {
            return colorIndex;
        }

        public void setColorIndex(int colorIndex) {
            this.colorIndex = colorIndex;
        }

        public boolean isShimmer() {
            return shimmer;
        }

        public void setShimmer(boolean shimmer) {
            this.shimmer = shimmer;
        }

        public int getShimmerIntensity() {
            return shimmerIntensity;
        }

        public void setShimmerIntensity(int shimmerIntensity) {
            this.shimmerIntensity = shimmerIntensity;
        }

        public int getShimmerColor() {
            return shimmerColor;
        }

        public void setShimmerColor(int shimmerColor) {
            this.shimmerColor = shimmerColor;
        }

        public int getShimmerDensity() {
            return shimmerDensity;
        }

        public void setShimmerDensity(int shimmerDensity) {
            this.shimmerDensity = shimmerDensity;
        }

        public int getShimmerGranularity() {
            return shimmerGranularity;
        }

        public void setShimmerGranularity(int shimmerGranularity) {
            this.shimmerGranularity = shimmerGranularity;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof MakeupColor)) {
                return false;
            }
            MakeupColor that = (MakeupColor) o;
            return color == that.color && intensity == that.intensity && shineIntensity == that.shineIntensity
                    && colorId == that.colorId && shimmer == that.shimmer && shimmerIntensity == that.shimmerIntensity
                    && shimmerColor == that.shimmerColor && shimmerDensity == that.shimmerDensity
                    && shimmerGranularity == that.shimmerGranularity && name.equals(that.name);
        }

        @Override
        public int hashCode() {
            return Objects.hash(color, intensity, shineIntensity, name, colorId, shimmer, shimmerIntensity,
                    shimmerColor, shimmerDensity, shimmerGranularity);
        }

        @Override
        public String toString() {
            return "MakeupColor{#" + Integer.toHexString(color) + ", intensity=" + intensity + "}";
        }

        /**
         * The extra data a colour row of the colour table carries, as one JSON object: the level
         * range of a level colour, the shimmer, the engine colour, the shine and the hair dye mode.
         * The exporters read it back under these keys; an empty level means a plain colour.
         */
        public static final class ExtraData {
            private ExtraData() {
            }

            /** The extra data with every value given as text, as the template parser reads them. */
            public static JSONObject fromStrings(String levelMax, String levelDefault, String isShimmer,
                                                 String shimmerIntensity, String engineColor,
                                                 String shineIntensity, String hairDyeMode) {
                JSONObject json = new JSONObject();
                try {
                    json.put("level_max", levelMax)
                            .put("level_default", levelDefault)
                            .put("is_shimmer", isShimmer)
                            .put("shimmer_intensity", shimmerIntensity)
                            .put("engine_color", engineColor)
                            .put("shine_intensity", shineIntensity)
                            .put("hair_dye_mode", hairDyeMode);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                return json;
            }

            /** The extra data with number values; a non-zero isShimmer marks a shimmer colour. */
            public static JSONObject create(int levelMax, int levelDefault, int isShimmer, int shimmerIntensity,
                                            String engineColor, int shineIntensity, String hairDyeMode) {
                return fromStrings(String.valueOf(levelMax), String.valueOf(levelDefault),
                        String.valueOf(isShimmer != 0), String.valueOf(shimmerIntensity), engineColor,
                        String.valueOf(shineIntensity), hairDyeMode);
            }

            /** The extra data of a plain colour: every value empty. */
            public static JSONObject createDefault() {
                return fromStrings("", "", "", "", "", "", "");
            }

            /** An engine colour as stored: trimmed and upper-case; null gives "". */
            public static String normalizeEngineColor(String engineColor) {
                return engineColor == null ? "" : engineColor.trim().toUpperCase(Locale.US);
            }

            /** A palette index as stored: "" for none (negative). */
            public static String formatPaletteIndex(int paletteIndex) {
                return paletteIndex < 0 ? "" : String.valueOf(paletteIndex);
            }
        }
    }

    /**
     * One effect of a look: the feature it applies, the pattern (mask) and colours it uses, and
     * its intensities and extras (palette, indexes, side) as the look's effect info holds them.
     * Serializable: SessionRestoreUtil's RestoreSessionInfo keeps the session's effects in a file.
     */
    public static class Effect implements java.io.Serializable {
        private final String guid;
        private final BeautyMode beautyMode;
        private final String patternGuid;
        private final List<MakeupColor> colors;
        private final EffectInfo.Intensities intensities;
        private final String fallbackName;
        private final EffectInfo.Extras extras;

        public Effect(BeautyMode beautyMode, String patternGuid, List<MakeupColor> colors,
                      EffectInfo.Intensities intensities, String fallbackName, EffectInfo.Extras extras) {
            this("", beautyMode, patternGuid, colors, intensities, fallbackName, extras);
        }

        public Effect(String guid, BeautyMode beautyMode, String patternGuid, List<MakeupColor> colors,
                      EffectInfo.Intensities intensities, String fallbackName, EffectInfo.Extras extras) {
            this.guid = guid == null ? "" : guid;
            this.beautyMode = beautyMode;
            this.patternGuid = patternGuid == null ? "" : patternGuid;
            this.colors = colors == null ? Collections.<MakeupColor>emptyList() : colors;
            this.intensities = intensities;
            this.fallbackName = fallbackName;
            this.extras = extras;
        }

        public String getGuid() {
            return guid;
        }

        public BeautyMode getBeautyMode() {
            return beautyMode;
        }

        /** The effect's asset in a template: its pattern guid (EffectInfo keeps it as assetPath, which the writers store as PatternGUID). */
        public String getAssetPath() {
            return patternGuid;
        }

        /** The pattern guid: the key the live settings keep the pattern's masks and sticker info under. */
        public String getPatternId() {
            return patternGuid;
        }

        /** The pattern guid again, under the name the live-camera builders read it by. */
        public String getPatternName() {
            return patternGuid;
        }

        public List<MakeupColor> getColors() {
            return colors;
        }

        public EffectInfo.Intensities getIntensities() {
            return intensities;
        }

        public int getIntensity() {
            return intensities.getIntensity();
        }

        public int getHiddenIntensity() {
            return intensities.getHiddenIntensity();
        }

        /** An eye-contact effect's size strength, kept in the intensities' radius slot (ShareLookHelper writes it there). */
        public int getSizeStrength() {
            return intensities.getRadius();
        }

        // The live camera's per-effect values below are kept by no template or table of this
        // version: each answers the form its callers read as "unset" (-1000, the eye's -1), or 0.

        public int getSizeIntensity() {
            return Mask.UNSET_OFFSET;
        }

        public int getLipIntensity() {
            return Mask.UNSET_OFFSET;
        }

        public int getFaceIntensity() {
            return Mask.UNSET_OFFSET;
        }

        public int getChinIntensity() {
            return Mask.UNSET_OFFSET;
        }

        public int getHeadIntensity() {
            return Mask.UNSET_OFFSET;
        }

        public int getEyeIntensity() {
            return -1;
        }

        public int getSortOrder() {
            return 0;
        }

        /** The effect's weight in a look (ApplyEffectCtrl's live setting): none is kept, so -1 (unset). */
        public int getWeight() {
            return -1;
        }

        // The face-contour and layer values below (AbstractMakeupState's layer builders) are kept by no
        // template or table either: the intensities answer -1 (unset) and the
        // sub-pattern "" (a layer without look id). The masks are the pattern's own.

        public int getHighlightIntensity() {
            return -1;
        }

        public int getContourIntensity() {
            return -1;
        }

        /** The masks of the effect's pattern (its MaskInfo rows, PanelDataCenter.getMasks). */
        @WorkerThread
        public List<Mask> getMasks() {
            return PanelDataCenter.getMasks(patternGuid);
        }

        public String getSubPattern() {
            return "";
        }

        /** The overlay's opacity (AbstractMakeupState.createOverlayLayer): none is kept, so the overlay's default, 50. */
        public int getBlendExtra() {
            return 50;
        }

        public int getLookIndex() {
            return 0;
        }

        public ExtraInfo getExtraInfo() {
            return ExtraInfo.UNSET;
        }

        /** An effect's display values for the live camera: none is kept, so each reads as unset (-1 or ""). */
        public static final class ExtraInfo {
            static final ExtraInfo UNSET = new ExtraInfo();

            public float getWidth() {
                return -1F;
            }

            public float getHeight() {
                return -1F;
            }

            public int getLevel() {
                return -1;
            }

            public String getTitle() {
                return "";
            }

            public String getSubtitle() {
                return "";
            }

            public String getLabel() {
                return "";
            }

            public String getCode() {
                return "";
            }

            public String getReferenceId() {
                return "";
            }
        }

        /** The name to show when the pattern is not installed; may be null. */
        public String getFallbackName() {
            return fallbackName;
        }

        public EffectInfo.Extras getExtras() {
            return extras;
        }

        public String getPaletteGuid() {
            return extras.getPaletteID();
        }

        /** The foundation intensity mode the effect's extras name (foundation_intensity_mode); NORMAL when none or unknown. */
        public FoundationIntensityMode getPatternExtra() {
            for (FoundationIntensityMode mode : FoundationIntensityMode.values()) {
                if (mode.name().equalsIgnoreCase(extras.getFoundationIntensityMode())) {
                    return mode;
                }
            }
            return FoundationIntensityMode.NORMAL;
        }

        public int getColorIndex() {
            return extras.getPaletteColorIndex();
        }

        public int getMaskIndex() {
            return extras.getPatternMaskIndex();
        }

        public String getItemGuid() {
            return extras.getItemGuid();
        }

        public int getColorCount() {
            return colors.size();
        }

        /** A background effect's background, as its extras carry it (see Background). */
        public Background getBackground() {
            return new Background(extras);
        }

        /**
         * The background a background effect names: its guid (the extras' item guid, such as
         * "Background_custom_image"), its image path and its colour value, as a shared look writes them.
         */
        public static final class Background {
            private final EffectInfo.Extras extras;

            Background(EffectInfo.Extras extras) {
                this.extras = extras;
            }

            public String getGuid() {
                return extras.getItemGuid();
            }

            public String getImagePath() {
                return extras.getImagePath();
            }

            public String getColorValue() {
                return extras.getBackgroundColor();
            }
        }

        // The brow shape values of an eyebrow effect (-1000 = not set; the brow intensity is the
        // definition, -1 = not set).
        public int getBrowPositionX() {
            return intensities.getPositionX();
        }

        public int getBrowPositionY() {
            return intensities.getPositionY();
        }

        public int getBrowThickness() {
            return intensities.getThickness();
        }

        public int getBrowCurvature() {
            return intensities.getCurvature();
        }

        public int getBrowIntensity() {
            return intensities.getDefinition();
        }

        public Position getPosition() {
            return Position.from(extras.getPosition());
        }

        /** The side(s) an effect such as earrings is worn on; extras store it by name. */
        public enum Position {
            BOTH("both"),
            LEFT("left"),
            RIGHT("right"),
            /** No side: an effect layer that is worn on neither side (AbstractMakeupState.BaseEffect). */
            UNDEFINED("undefined");

            public final String name;

            Position(String name) {
                this.name = name;
            }

            /** Case-insensitive; empty or unknown text gives BOTH. */
            static Position from(String name) {
                for (Position position : values()) {
                    if (position.name.equalsIgnoreCase(name)) {
                        return position;
                    }
                }
                return BOTH;
            }
        }
    }

    /**
     * A palette (a set of colours) as the palette table stores it. The predefined palettes are
     * Palette instances, so PaletteData.NONE and Palette.NONE are one object.
     */
    public static class PaletteData {
        public static final Palette NONE = predefined("none");
        public static final Palette DEFAULT = predefined("default");
        public static final Palette defaultPalette = DEFAULT;
        public static final Palette ORIGINAL = predefined("original");
        public static final Palette EMPTY = predefined("empty");
        public static final Palette PREDEFINED = predefined("predefined");
        public static final Palette PREDEFINED_ALT = predefined("predefined_alt");

        private final String paletteId;
        private final String itemId;
        private final int order;
        private final LocalizedString name;
        private final String collectionId;
        private final String thumbnail;
        private final SourceType sourceType;
        private final float opacity;
        private final Boolean local;
        private final String deeplink;
        private final String paletteName;
        private final BeautyMode beautyMode;

        public PaletteData(String paletteId, String itemId, int order, LocalizedString name, String collectionId,
                           String thumbnail, SourceType sourceType, float opacity, Boolean local, String deeplink,
                           String paletteName, BeautyMode beautyMode) {
            this.paletteId = paletteId;
            this.itemId = itemId;
            this.order = order;
            this.name = name;
            this.collectionId = collectionId;
            this.thumbnail = thumbnail;
            this.sourceType = sourceType;
            this.opacity = opacity;
            this.local = local;
            this.deeplink = deeplink;
            this.paletteName = paletteName;
            this.beautyMode = beautyMode;
        }

        /** A palette the tables do not hold; its id is also its name. */
        private static Palette predefined(String id) {
            LocalizedString name = new LocalizedString();
            name.setDefaultValue(id);
            return new Palette(id, "", 0, name, "", "", SourceType.DEFAULT, 1.0F, Boolean.TRUE,
                    "", "", BeautyMode.UNDEFINED);
        }

        public String getGuid() {
            return paletteId;
        }

        public String getItemGuid() {
            return itemId;
        }

        public int getOrder() {
            return order;
        }

        /** The name in the current locale, else the default name. */
        public String getName() {
            return name.getLocalizedValue();
        }

        /** The name in all its locales. */
        public LocalizedString getDisplayName() {
            return name;
        }

        public String getCollectionId() {
            return collectionId;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public SourceType getSourceType() {
            return sourceType;
        }

        public float getOpacity() {
            return opacity;
        }

        public Boolean isLocal() {
            return local;
        }

        public String getDeeplink() {
            return deeplink;
        }

        public String getPaletteName() {
            return paletteName;
        }

        public BeautyMode getBeautyMode() {
            return beautyMode;
        }

        public String getColorSetGuid() {
            return collectionId;
        }

        // The colours loaded for this palette; null until loaded. The palette keeps the list it is given.
        private List<MakeupColor> colors;

        public List<MakeupColor> getColors() {
            return colors;
        }

        public void setColors(List<MakeupColor> colors) {
            this.colors = colors;
        }

        // The palette row's SkuGUID, ColorCount, colour number (Ext2) and sub type (Ext3), as the template parser
        // stores them and the template writer writes them back; a palette no row holds keeps these defaults.
        String skuGuid = "";
        int colorCount;
        String colorNumber = "";
        String subtype = "";

        public String getSkuGuid() {
            return skuGuid;
        }

        public int getColorCount() {
            return colorCount;
        }

        public String getColorNumber() {
            return colorNumber;
        }

        public String getSubtype() {
            return subtype;
        }

        // The palette's own colour order (indices into its colours) when one is given; empty means the stored order.
        private List<Integer> colorIndexes = Collections.emptyList();

        public List<Integer> getColorIndexes() {
            return colorIndexes;
        }

        public void setColorIndexes(List<Integer> colorIndexes) {
            this.colorIndexes = colorIndexes == null ? Collections.<Integer>emptyList() : colorIndexes;
        }

        public List<Integer> getColorOrder() {
            return colorIndexes;
        }

        // The colours' intensities as a panel last set them (one per colour it edits); empty until set.
        private List<Integer> colorIntensities = Collections.emptyList();

        public List<Integer> getColorIntensities() {
            return colorIntensities;
        }

        public void setColorIntensities(List<Integer> colorIntensities) {
            this.colorIntensities = colorIntensities == null ? Collections.<Integer>emptyList() : colorIntensities;
        }

    }

    /** A palette read from the palette table (see PaletteData). */
    public static class Palette extends PaletteData {
        public Palette(String paletteId, String itemId, int order, LocalizedString name, String collectionId,
                       String thumbnail, SourceType sourceType, float opacity, Boolean local, String deeplink,
                       String paletteName, BeautyMode beautyMode) {
            super(paletteId, itemId, order, name, collectionId, thumbnail, sourceType, opacity, local, deeplink,
                    paletteName, beautyMode);
        }

        /** A palette with its row's SKU guid, colour count, colour number and sub type. */
        public Palette(String paletteId, String itemId, int order, LocalizedString name, String collectionId,
                       String thumbnail, SourceType sourceType, float opacity, Boolean local, String deeplink,
                       String paletteName, BeautyMode beautyMode, String skuGuid, int colorCount, String colorNumber,
                       String subtype) {
            this(paletteId, itemId, order, name, collectionId, thumbnail, sourceType, opacity, local, deeplink,
                    paletteName, beautyMode);
            this.skuGuid = skuGuid;
            this.colorCount = colorCount;
            this.colorNumber = colorNumber;
            this.subtype = subtype;
        }

        /**
         * The palette's own settings for the patterns it is used with (LipstickPanel reads the stored
         * pattern-palette intensities when the palette has them). No template keeps
         * them on the palette: an empty list, never null.
         */
        public List<Integer> getPatternSettings() {
            return Collections.emptyList();
        }
    }

    /** A one-colour palette made from a colour code; no table row holds it (PanelDataCenter.createColorPalette). */
    public static class ColorPalette extends Palette {
        public ColorPalette(String paletteId, String itemId, int order, LocalizedString name, String collectionId,
                            String thumbnail, SourceType sourceType, float opacity, Boolean local, String deeplink,
                            String paletteName, BeautyMode beautyMode) {
            super(paletteId, itemId, order, name, collectionId, thumbnail, sourceType, opacity, local, deeplink,
                    paletteName, beautyMode);
        }
    }

    /**
     * A pattern item as the pattern table stores it, with the attributes its extra JSON carries
     * (lipstick finish, eyebrow modes, wig and hair dye modes, ombre range and offset). The
     * predefined patterns are PeltaRelPattern instances, so Pattern.NONE, PeltaRelPattern.NONE and
     * ItemInfo.NONE are one object.
     */
    public static class ItemInfo {
        public static final PeltaRelPattern NONE = predefined("none");
        public static final PeltaRelPattern DEFAULT = predefined("default");
        public static final PeltaRelPattern ORIGINAL = predefined("original");
        public static final PeltaRelPattern EMPTY = predefined("");
        /** The foundation layer's pattern (AbstractMakeupState.FoundationState). Unset: empty. */
        public static final PeltaRelPattern FOUNDATION = predefined("");
        /** The pattern a palette names when it leaves its pattern open (EyelashesPanel). Unset: empty. */
        public static final PeltaRelPattern UNSPECIFIED = predefined("");

        private final String guid;
        private final float version;
        private final BeautyMode beautyMode;
        private final SourceType sourceType;
        private final boolean isDefault;
        private final String thumbnail;
        private final String patternPath;
        private final LipstickStyle lipstickStyle;
        private final LocalizedString name;
        private final EyebrowMode eyebrowMode;
        private final String skuGuid;
        private final TextureSupportedMode textureSupportedMode;
        private final HiddenInRoom hiddenInRoom;
        private final Boolean locked;
        private final WigColoringMode wigColoringMode;
        private final FentaRixLayer2 fentaRixLayer2;
        private final WigModelMode wigModelMode;
        private final EyebrowMode eyebrowMode3d;
        private final PeltaRelPatternType patternType;
        private final float ombreRange;
        private final float ombreLineOffset;
        private final boolean custom;

        public ItemInfo(String guid, float version, BeautyMode beautyMode, SourceType sourceType, boolean isDefault,
                               String thumbnail, String patternPath, LipstickStyle lipstickStyle, LocalizedString name,
                               EyebrowMode eyebrowMode, String skuGuid, TextureSupportedMode textureSupportedMode,
                               HiddenInRoom hiddenInRoom, Boolean locked, WigColoringMode wigColoringMode,
                               FentaRixLayer2 fentaRixLayer2, WigModelMode wigModelMode, EyebrowMode eyebrowMode3d,
                               PeltaRelPatternType patternType, float ombreRange, float ombreLineOffset, boolean custom) {
            this.guid = guid;
            this.version = version;
            this.beautyMode = beautyMode;
            this.sourceType = sourceType;
            this.isDefault = isDefault;
            this.thumbnail = thumbnail;
            this.patternPath = patternPath;
            this.lipstickStyle = lipstickStyle;
            this.name = name;
            this.eyebrowMode = eyebrowMode;
            this.skuGuid = skuGuid;
            this.textureSupportedMode = textureSupportedMode;
            this.hiddenInRoom = hiddenInRoom;
            this.locked = locked;
            this.wigColoringMode = wigColoringMode;
            this.fentaRixLayer2 = fentaRixLayer2;
            this.wigModelMode = wigModelMode;
            this.eyebrowMode3d = eyebrowMode3d;
            this.patternType = patternType;
            this.ombreRange = ombreRange;
            this.ombreLineOffset = ombreLineOffset;
            this.custom = custom;
        }

        /** A copy of other (AbstractMakeupState's copy constructor copies the background item so). */
        public ItemInfo(ItemInfo other) {
            this(other.guid, other.version, other.beautyMode, other.sourceType, other.isDefault, other.thumbnail,
                    other.patternPath, other.lipstickStyle, other.name, other.eyebrowMode, other.skuGuid,
                    other.textureSupportedMode, other.hiddenInRoom, other.locked, other.wigColoringMode,
                    other.fentaRixLayer2, other.wigModelMode, other.eyebrowMode3d, other.patternType, other.ombreRange,
                    other.ombreLineOffset, other.custom);
        }

        private static PeltaRelPattern predefined(String guid) {
            return new PeltaRelPattern(guid, 1.0F, BeautyMode.UNDEFINED, SourceType.DEFAULT, true, "", "",
                    LipstickStyle.DEFAULT, new LocalizedString(), EyebrowMode.ORIGINAL, "", TextureSupportedMode.NONE,
                    HiddenInRoom.NO, Boolean.FALSE, WigColoringMode.NONE, FentaRixLayer2.NO, WigModelMode.NONE,
                    EyebrowMode.ORIGINAL, PeltaRelPatternType.NONE, -1.0F, -1.0F, false);
        }

        public String getGuid() {
            return guid;
        }

        public float getVersion() {
            return version;
        }

        public BeautyMode getBeautyMode() {
            return beautyMode;
        }

        public SourceType getSourceType() {
            return sourceType;
        }

        public boolean isDefault() {
            return isDefault;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public String getPatternPath() {
            return patternPath;
        }

        public LipstickStyle getLipstickStyle() {
            return lipstickStyle;
        }

        public LocalizedString getName() {
            return name;
        }

        public EyebrowMode getEyebrowMode() {
            return eyebrowMode;
        }

        public EyebrowMode getEyebrowMode3d() {
            return eyebrowMode3d;
        }

        public String getSkuGuid() {
            return skuGuid;
        }

        public boolean isSkuPattern() {
            return !TextUtils.isEmpty(skuGuid);
        }

        public TextureSupportedMode getTextureSupportedMode() {
            return textureSupportedMode;
        }

        public HiddenInRoom getHiddenInRoom() {
            return hiddenInRoom;
        }

        public Boolean isLocked() {
            return locked;
        }

        /** The item's purchase kind, from its locked (premium) mark: paid when set, free when cleared, neither when unknown. */
        public PurchaseInfo getPurchaseInfo() {
            return new PurchaseInfo(locked);
        }

        public static final class PurchaseInfo {
            private final Boolean locked;

            PurchaseInfo(Boolean locked) {
                this.locked = locked;
            }

            public boolean isPaid() {
                return Boolean.TRUE.equals(locked);
            }

            public boolean isFree() {
                return Boolean.FALSE.equals(locked);
            }
        }

        public WigColoringMode getWigColoringMode() {
            return wigColoringMode;
        }

        public FentaRixLayer2 getFentaRixLayer2() {
            return fentaRixLayer2;
        }

        public WigModelMode getWigModelMode() {
            return wigModelMode;
        }

        public PeltaRelPatternType getPatternType() {
            return patternType;
        }

        public float getOmbreRange() {
            return ombreRange;
        }

        public float getOmbreLineOffset() {
            return ombreLineOffset;
        }

        public boolean isCustom() {
            return custom;
        }

        // The live camera's item values below are kept by no template or table:
        // brightness and saturation answer -1 (outside the valid range, so callers fall back to
        // their defaults), the tag "", and the attributes are not enabled.

        public float getBrightness() {
            return -1F;
        }

        public float getSaturation() {
            return -1F;
        }

        public String getPaletteTag() {
            return "";
        }

        /** The SKU item the pattern belongs to: the item info keeps only its SKU's guid, so "". */
        public String getItemGuid() {
            return "";
        }

        /**
         * Whether the item carries the "hot" badge (the lipstick and face-paint rows' hot icon and shop
         * button): the item info keeps no such flag (the SKU tables keep it for SKU items), so no
         * pattern item is hot.
         */
        public boolean isHot() {
            return false;
        }

        /** Whether the item is switched on as the editor's overlay: the item info keeps no such switch, so none is. */
        public boolean isEnabled() {
            return false;
        }

        public Attributes getAttributes() {
            return Attributes.NONE;
        }

        /** An item's switches for the live camera: none is kept, so none is enabled. */
        public static final class Attributes {
            static final Attributes NONE = new Attributes();

            public boolean isEnabled() {
                return false;
            }
        }
    }

    /** A pattern item (see ItemInfo). */
    public static class Pattern extends ItemInfo {
        public Pattern(String guid, float version, BeautyMode beautyMode, SourceType sourceType, boolean isDefault,
                       String thumbnail, String patternPath, LipstickStyle lipstickStyle, LocalizedString name,
                       EyebrowMode eyebrowMode, String skuGuid, TextureSupportedMode textureSupportedMode,
                       HiddenInRoom hiddenInRoom, Boolean locked, WigColoringMode wigColoringMode,
                       FentaRixLayer2 fentaRixLayer2, WigModelMode wigModelMode, EyebrowMode eyebrowMode3d,
                       PeltaRelPatternType patternType, float ombreRange, float ombreLineOffset, boolean custom) {
            super(guid, version, beautyMode, sourceType, isDefault, thumbnail, patternPath, lipstickStyle, name, eyebrowMode,
                    skuGuid, textureSupportedMode, hiddenInRoom, locked, wigColoringMode, fentaRixLayer2, wigModelMode,
                    eyebrowMode3d, patternType, ombreRange, ombreLineOffset, custom);
        }
    }

    /** The pattern PanelDataCenter reads from the pattern table (see ItemInfo). */
    public static class PeltaRelPattern extends Pattern {
        public PeltaRelPattern(String guid, float version, BeautyMode beautyMode, SourceType sourceType, boolean isDefault,
                               String thumbnail, String patternPath, LipstickStyle lipstickStyle, LocalizedString name,
                               EyebrowMode eyebrowMode, String skuGuid, TextureSupportedMode textureSupportedMode,
                               HiddenInRoom hiddenInRoom, Boolean locked, WigColoringMode wigColoringMode,
                               FentaRixLayer2 fentaRixLayer2, WigModelMode wigModelMode, EyebrowMode eyebrowMode3d,
                               PeltaRelPatternType patternType, float ombreRange, float ombreLineOffset, boolean custom) {
            super(guid, version, beautyMode, sourceType, isDefault, thumbnail, patternPath, lipstickStyle, name, eyebrowMode,
                    skuGuid, textureSupportedMode, hiddenInRoom, locked, wigColoringMode, fentaRixLayer2, wigModelMode,
                    eyebrowMode3d, patternType, ombreRange, ombreLineOffset, custom);
        }
    }

    /** A look: its guid, pictures, names and the effects it applies. */
    public static class Payload2 {
        public static final Payload2 EMPTY = new Payload2("", "", "", 1.0F, new LocalizedString(),
                new LocalizedString(), SourceType.DEFAULT, Boolean.FALSE);
        public static final Payload2 NONE = EMPTY;

        private final String guid;
        private final String thumbnailPath;
        private final String previewPath;
        private final float version;
        private LocalizedString name;
        private final LocalizedString description;
        private final SourceType sourceType;
        private final Boolean editable;
        private List<Effect> effects = Collections.emptyList();
        private boolean locked;
        /** Set on the looks that the premium look items load (camera LookEffectItem); read by the premium-look checks. */
        private boolean premium;

        public Payload2(String guid, String thumbnailPath, String previewPath, float version, LocalizedString name,
                        LocalizedString description, SourceType sourceType, Boolean editable) {
            this.guid = guid;
            this.thumbnailPath = thumbnailPath;
            this.previewPath = previewPath;
            this.version = version;
            this.name = name;
            this.description = description;
            this.sourceType = sourceType;
            this.editable = editable;
        }

        /** A copy whose effect list can be changed without touching other's. */
        public Payload2(Payload2 other) {
            this(other.guid, other.thumbnailPath, other.previewPath, other.version, other.name, other.description,
                    other.sourceType, other.editable);
            effects = new ArrayList<>(other.effects);
            locked = other.locked;
            premium = other.premium;
            effectsLoaded = other.effectsLoaded;
            baseLookId = other.baseLookId;
            rawMetadata = other.rawMetadata;
            installed = other.installed;
        }

        public String getGuid() {
            return guid;
        }

        public String getThumbnailPath() {
            return thumbnailPath;
        }

        public String getPreviewPath() {
            return previewPath;
        }

        public float getVersion() {
            return version;
        }

        public LocalizedString getName() {
            return name;
        }

        public LocalizedString getDescription() {
            return description;
        }

        public SourceType getSourceType() {
            return sourceType;
        }

        public Boolean isEditable() {
            return editable;
        }

        public List<Effect> getEffects() {
            return effects;
        }

        public void setEffects(List<Effect> effects) {
            this.effects = effects == null ? Collections.<Effect>emptyList() : effects;
            effectsLoaded = true;
        }

        /** Set once the look's effects were given (setEffects); the loader reads them only once. */
        public boolean effectsLoaded;

        // True while the look's resources (e.g. its custom background) are still being prepared.
        private Boolean pending = Boolean.FALSE;

        public Boolean isPending() {
            return pending;
        }

        public void setPending(Boolean pending) {
            this.pending = pending;
        }

        // The look this one was made from; "" when it was made from none.
        private String baseLookId = "";

        public String getBaseLookId() {
            return baseLookId;
        }

        public void setBaseLookId(String baseLookId) {
            this.baseLookId = baseLookId == null ? "" : baseLookId;
        }

        public boolean isLocked() {
            return locked;
        }

        public void setLocked(boolean locked) {
            this.locked = locked;
        }

        public boolean isPremium() {
            return premium;
        }

        public void setPremium(boolean premium) {
            this.premium = premium;
        }

        /** The stored look was renamed (the looks bar's rename): its in-memory name follows. */
        public void setName(LocalizedString name) {
            this.name = name;
        }

        // Marks the look bars keep on a shown look. Nothing stores a "new" mark, so isNew stays false.
        private boolean isNew;
        private boolean enabled = true;
        private boolean pinned;
        private boolean flag;
        private boolean backgroundEnabled;

        public boolean isNew() {
            return isNew;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setPinned(boolean pinned) {
            this.pinned = pinned;
        }

        public void setFlag(boolean flag) {
            this.flag = flag;
        }

        public void setBackgroundEnabled(boolean backgroundEnabled) {
            this.backgroundEnabled = backgroundEnabled;
        }

        // A look made from the store's metadata (TemplateUtils.toLookData) keeps that metadata and
        // whether its files were downloaded; a look read from the database has none and is installed.
        private JSONObject rawMetadata;
        private boolean templateLook;
        private boolean installed = true;

        public JSONObject getRawMetadata() {
            return rawMetadata;
        }

        public void setRawMetadata(JSONObject rawMetadata, boolean downloaded) {
            this.rawMetadata = rawMetadata;
            this.installed = downloaded;
        }

        public boolean isOnlineLook() {
            return rawMetadata != null;
        }

        public boolean isTemplateLook() {
            return templateLook;
        }

        public boolean isDownloaded() {
            return installed;
        }

        public boolean isInstalled() {
            return installed;
        }
    }

    /**
     * One mask of a pattern: its image files and the face anchors and brow settings that place it,
     * as the mask table stores them (the image path in a column of its own, the rest in one JSON
     * object under the template attribute names, points as "x,y"). TemplateXmlWriter writes these
     * attributes back into a template.
     */
    public static class Mask {
        /** Brow offsets may be negative, so an unset one reads as this value. */
        public static final int UNSET_OFFSET = -1000;

        private final String patternGuid;
        private final String src;
        private final String thumbnail;
        private final String obbPath;
        private final String occluderPath;
        private final int hairWarpingStrength;
        private final JSONObject extra;

        /**
         * extraData is the mask's JSON object (TemplateParser writes it); empty or invalid text
         * gives a mask whose points and values are all unset.
         */
        public Mask(String patternGuid, String src, String extraData, String thumbnail, String obbPath,
                    String occluderPath, int hairWarpingStrength) {
            this.patternGuid = nullToEmpty(patternGuid);
            this.src = nullToEmpty(src);
            this.thumbnail = nullToEmpty(thumbnail);
            this.obbPath = nullToEmpty(obbPath);
            this.occluderPath = nullToEmpty(occluderPath);
            this.hairWarpingStrength = hairWarpingStrength;
            JSONObject json;
            try {
                json = TextUtils.isEmpty(extraData) ? new JSONObject() : new JSONObject(extraData);
            } catch (JSONException e) {
                json = new JSONObject();
            }
            extra = json;
        }

        private static String nullToEmpty(String text) {
            return text == null ? "" : text;
        }

        /** The point stored under key as "x,y"; an absent or malformed one gives a copy of UNSET_POINT. */
        private Point point(String key) {
            String[] xy = extra.optString(key).split(",");
            if (xy.length == 2) {
                try {
                    return new Point(Integer.parseInt(xy[0].trim()), Integer.parseInt(xy[1].trim()));
                } catch (NumberFormatException ignored) {
                    // falls through to unset
                }
            }
            return new Point(TemplateConsts.UNSET_POINT);
        }

        /** The whole number stored under key (text or number); absent or malformed gives unset. */
        private int integer(String key, int unset) {
            String text = extra.optString(key);
            if (TextUtils.isEmpty(text)) {
                return unset;
            }
            try {
                return (int) Float.parseFloat(text);
            } catch (NumberFormatException e) {
                return unset;
            }
        }

        /** "1" or "true" (any case) under key. */
        private boolean flag(String key) {
            String text = extra.optString(key);
            return "1".equals(text) || "true".equalsIgnoreCase(text);
        }

        public String getPatternGuid() {
            return patternGuid;
        }

        public String getSecondSrc() {
            return extra.optString("secondsrc");
        }

        /** The mask image's path (src), as the serializers export it. */
        public String getImagePath() {
            return src;
        }

        public String getImageSrc() {
            return extra.optString("imagesrc");
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public String getObbPath() {
            return obbPath;
        }

        public String getOccluderPath() {
            return occluderPath;
        }

        public String getLeftObbPath() {
            return extra.optString("left_obb_path");
        }

        public String getRightObbPath() {
            return extra.optString("right_obb_path");
        }

        public int getHairWarpingStrength() {
            return hairWarpingStrength;
        }

        public Position getPosition() {
            return Position.fromString(extra.optString("position"));
        }

        /**
         * The same "position" value read as a point "x,y" (a face art mask's place, ApplyEffectCtrl);
         * a side name or malformed text gives a copy of UNSET_POINT.
         */
        public Point getPositionPoint() {
            return point("position");
        }

        /**
         * Where the mask image starts on the face (a makeup profile's ROI start, the eyebrow
         * preset's origin). Unset: (0, 0), as MakeupBitmapUtils'
         * fallback.
         */
        public Point getOrigin() {
            return new Point(0, 0);
        }

        /** The x of getOrigin(). Unset: 0. */
        public int getOriginX() {
            return 0;
        }

        /** The y of getOrigin(). Unset: 0. */
        public int getOriginY() {
            return 0;
        }

        /** The mask's width as the eyebrow preset takes it. Unset: 0. */
        public int getWidth() {
            return 0;
        }

        public EyeShadowSide getEyeShadowSide() {
            return EyeShadowSide.fromString(extra.optString("eyeshadowside"));
        }

        public Point getEyeLeft() {
            return point("eyeleft");
        }

        public Point getEyeTop() {
            return point("eyetop");
        }

        public Point getEyeRight() {
            return point("eyeright");
        }

        public Point getEyeBottom() {
            return point("eyebottom");
        }

        public Point getBrowHead() {
            return point("browhead");
        }

        public Point getBrowTop() {
            return point("browtop");
        }

        public Point getBrowTail() {
            return point("browtail");
        }

        public Point getBasicBrowHead() {
            return point("basicbrowhead");
        }

        public Point getBasicBrowTop() {
            return point("basicbrowtop");
        }

        public Point getBasicBrowTail() {
            return point("basicbrowtail");
        }

        public Point getBasicEyeHead() {
            return point("basiceyehead");
        }

        public Point getBasicEyeTop() {
            return point("basiceyetop");
        }

        public Point getBasicEyeTail() {
            return point("basiceyetail");
        }

        public Point getBrowHead3d() {
            return point("browhead3d");
        }

        public Point getBrowTop3d() {
            return point("browtop3d");
        }

        public Point getBrowTail3d() {
            return point("browtail3d");
        }

        public Point getUpperHead3d() {
            return point("upperhead3d");
        }

        public Point getUpperMiddle3d() {
            return point("uppermiddle3d");
        }

        public Point getUpperTail3d() {
            return point("uppertail3d");
        }

        public Point getLowerHead3d() {
            return point("lowerhead3d");
        }

        public Point getLowerMiddle3d() {
            return point("lowermiddle3d");
        }

        public Point getLowerTail3d() {
            return point("lowertail3d");
        }

        public int getBrowCurvature() {
            return integer("browcurvature", UNSET_OFFSET);
        }

        public int getBrowThickness() {
            return integer("browthickness", UNSET_OFFSET);
        }

        public int getBrowPositionX() {
            return integer("browpositionx", UNSET_OFFSET);
        }

        public int getBrowPositionY() {
            return integer("browpositiony", UNSET_OFFSET);
        }

        public int getBrowHeadLocation() {
            return integer("browheadlocation", UNSET_OFFSET);
        }

        public int getBrowTailLocation() {
            return integer("browtaillocation", UNSET_OFFSET);
        }

        public int getBrowDefinition() {
            return integer("browdefinition", -1);
        }

        public int getOversizedRatio() {
            return integer("oversizedratio", -1);
        }

        public String getShapeSrc() {
            return extra.optString("shapesrc");
        }

        public String getShapeSrc3d() {
            return extra.optString("shapesrc3d");
        }

        public String getFeatherSrc3d() {
            return extra.optString("feathersrc3d");
        }

        public boolean isBrowGoldenRatio() {
            return flag("browgoldenratio");
        }

        public boolean isBrowMatchThickness() {
            return flag("browmatchthickness");
        }

        public Point getModelAnchorLeft() {
            return point("modelanchorleft");
        }

        public Point getModelAnchorLeftTop() {
            return point("modelanchorlefttop");
        }

        public Point getModelAnchorLeftBottom() {
            return point("modelanchorleftbottom");
        }

        public Point getModelAnchorRight() {
            return point("modelanchorright");
        }

        public Point getModelAnchorRightTop() {
            return point("modelanchorrighttop");
        }

        public Point getModelAnchorRightBottom() {
            return point("modelanchorrightbottom");
        }

        public Point getModelAnchorLeftEye() {
            return point("modelanchorlefteye");
        }

        public Point getModelAnchorRightEye() {
            return point("modelanchorrighteye");
        }

        public Point getModelAnchorLeftFace() {
            return point("modelanchorleftface");
        }

        public Point getModelAnchorRightFace() {
            return point("modelanchorrightface");
        }

        public int getEyewearWidth() {
            return integer("eyewearwidth", -1);
        }

        public int getWigShadowStrength() {
            return integer("wigshadowstrength", -1);
        }

        // The live camera's mask values below are named by no template key: each
        // answers its empty form (0, false, ""); the alpha answers -1, which callers read as "use the default".

        public int getAlphaValue() {
            return -1;
        }

        public int getHiddenIntensity() {
            return 0;
        }

        public int getSizeIntensity() {
            return 0;
        }

        public int getLipIntensity() {
            return 0;
        }

        public int getFaceIntensity() {
            return 0;
        }

        public int getEyeIntensity() {
            return 0;
        }

        public int getChinIntensity() {
            return 0;
        }

        public int getHeadIntensity() {
            return 0;
        }

        public int getNoseIntensity() {
            return 0;
        }

        public boolean isBlendEnabled() {
            return false;
        }

        public boolean isMaskEnabled() {
            return false;
        }

        public String getPatternTag() {
            return "";
        }

        /** Where on the face a mask lies; templates carry it lower-cased as "position". */
        public enum Position {
            NONE,
            LEFT,
            RIGHT,
            BOTH,
            UPPER,
            LOWER,
            HIGHLIGHT,
            CONTOUR;

            /** Case-insensitive; empty or unknown text gives NONE. */
            public static Position fromString(String text) {
                for (Position position : values()) {
                    if (position.name().equalsIgnoreCase(text)) {
                        return position;
                    }
                }
                return NONE;
            }
        }

        /** The eye an eye shadow mask is drawn on; templates carry it as "eyeshadowside". */
        public enum EyeShadowSide {
            NONE,
            LEFT,
            RIGHT;

            /** Case-insensitive; empty or unknown text gives NONE. */
            public static EyeShadowSide fromString(String text) {
                for (EyeShadowSide side : values()) {
                    if (side.name().equalsIgnoreCase(text)) {
                        return side;
                    }
                }
                return NONE;
            }
        }

        /** The two layers of a face contour look, in the order their intensities are listed. */
        public enum FaceContourLayerType {
            CONTOUR,
            HIGHLIGHT
        }
    }

    /** Where a pattern, palette or look came from; stored and read back by its constant name. */
    public enum SourceType {
        DEFAULT,
        DOWNLOAD,
        CUSTOM,
        SKU,
        MAKEUP_PREMIUM,
        MAKEUP_COLLECTION
    }

    /** Which renderings a pattern's texture serves; templates carry it as "texture_supported_mode". */
    public enum TextureSupportedMode implements Valued {
        NONE(""),
        TWO_D("2d"),
        THREE_D("3d"),
        TWO_D_THREE_D("2d_3d"),
        ALL("all");

        private final String value;

        TextureSupportedMode(String value) {
            this.value = value;
        }

        @Override
        public String getValue() {
            return value;
        }

        /** True for a texture made for 3D rendering only. */
        public boolean is3D() {
            return this == THREE_D;
        }

        /** Case-insensitive; empty or unknown text gives NONE. */
        public static TextureSupportedMode fromString(String value) {
            return valueOrDefault(TextureSupportedMode.class, value, NONE);
        }

    }

    /** Whether a pattern stays out of the item room; templates carry it as "hidden_in_room". */
    public enum HiddenInRoom implements Valued {
        NO("no"),
        YES("yes");

        private final String value;

        HiddenInRoom(String value) {
            this.value = value;
        }

        @Override
        public String getValue() {
            return value;
        }

        /** "yes" (any case) gives YES; anything else, empty included, gives NO. */
        public static HiddenInRoom fromString(String value) {
            return valueOrDefault(HiddenInRoom.class, value, NO);
        }
    }

    /** The rendering an eyebrow pattern uses; pattern extras carry it as "eyebrow_mode". */
    public enum EyebrowMode implements Valued {
        NONE(""),
        ORIGINAL("original"),
        ART_DESIGN("art_design"),
        KAI_PLUS("kai_plus"),
        KAI_MINUS("kai_minus"),
        KAI_GOLDEN("kai_golden");

        private final String value;

        EyebrowMode(String value) {
            this.value = value;
        }

        @Override
        public String getValue() {
            return value;
        }

        /** Case-insensitive; empty or unknown text gives NONE. */
        public static EyebrowMode fromString(String value) {
            return valueOrDefault(EyebrowMode.class, value, NONE);
        }

        // The mode's default values: unset, so each answers 0 (no added
        // intensity; the rest position of the two-way shape bars).
        public int getColorIntensity() {
            return 0;
        }

        public int getIntensity() {
            return getColorIntensity();
        }

        public int getDefaultIntensity() {
            return getColorIntensity();
        }

        public int getShapeIntensity() {
            return 0;
        }

        public int getDefinition() {
            return getShapeIntensity();
        }

        public int getCurvature() {
            return 0;
        }

        public int getThickness() {
            return 0;
        }

        public int getPositionX() {
            return 0;
        }

        public int getPositionY() {
            return 0;
        }

        public int getLocation() {
            return 0;
        }

        public int getHeadLocation() {
            return getLocation();
        }

        public int getTailLocation() {
            return getLocation();
        }
    }

    /** How a foundation state's intensity is applied (FoundationState.intensityMode). */
    public enum FoundationIntensityMode {
        NORMAL;

        /** NORMAL keeps the highlight; no mode here removes it. */
        public boolean isHighlightRemoved() {
            return this != NORMAL;
        }
    }

    /** How a hair dye pattern lays its colours; pattern extras carry it as "type". */
    public enum PeltaRelPatternType implements Valued {
        NONE(""),
        ONE_COLOR("one_color"),
        ONE_COLOR_OMBRE("one_color_ombre"),
        TWO_COLOR_PIGMENT("two_color_pigment"),
        UPPER_LOWER("upper_lower"),
        FULL_COLORS("full_colors");

        private final String value;

        PeltaRelPatternType(String value) {
            this.value = value;
        }

        @Override
        public String getValue() {
            return value;
        }

        /** Case-insensitive; empty or unknown text gives NONE. */
        public static PeltaRelPatternType fromString(String value) {
            return valueOrDefault(PeltaRelPatternType.class, value, NONE);
        }
    }

    /** How a wig pattern is coloured; pattern extras carry it as "wig_coloring_mode". */
    public enum WigColoringMode implements Valued {
        NONE(""),
        COLORED("colored");

        private final String value;

        WigColoringMode(String value) {
            this.value = value;
        }

        @Override
        public String getValue() {
            return value;
        }

        public static WigColoringMode fromString(String value) {
            return valueOrDefault(WigColoringMode.class, value, NONE);
        }
    }

    /** The model a wig pattern is drawn on; pattern extras carry it as "wig_model_mode". */
    public enum WigModelMode implements Valued {
        NONE(""),
        COLORED("colored");

        private final String value;

        WigModelMode(String value) {
            this.value = value;
        }

        @Override
        public String getValue() {
            return value;
        }

        public static WigModelMode fromString(String value) {
            return valueOrDefault(WigModelMode.class, value, NONE);
        }
    }

    /** Whether a face art pattern is drawn on the second layer; extras carry it as "face_art_layer2". */
    public enum FentaRixLayer2 implements Valued {
        NO("no"),
        YES("yes");

        private final String value;

        FentaRixLayer2(String value) {
            this.value = value;
        }

        @Override
        public String getValue() {
            return value;
        }

        /** "yes" (any case) gives YES; anything else gives NO. */
        public static FentaRixLayer2 fromString(String value) {
            return valueOrDefault(FentaRixLayer2.class, value, NO);
        }
    }

    /** The finish of a lipstick pattern; pattern extras carry it as "lipstick_type". */
    public enum LipstickType implements Valued {
        NONE(""),
        THICK("thick"),
        BRIGHT("bright"),
        GLOSS("gloss"),
        ESTEE_HIGH_GLOSS("estee_high_gloss"),
        ESTEE_WET_PEARL("estee_wet_pearl"),
        TOM_FORD_METALLIC("tom_ford_metallic"),
        HOLOGRAPHIC("holographic");

        private final String value;

        LipstickType(String value) {
            this.value = value;
        }

        @Override
        public String getValue() {
            return value;
        }

        /** Case-insensitive; empty or unknown text gives NONE. */
        public static LipstickType fromString(String value) {
            return valueOrDefault(LipstickType.class, value, NONE);
        }

        /** The live lipstick filter's blend for this lipstick type (no type draws as BRIGHT). */
        public CLMakeupLiveLipStickFilter.BlendMode getBlendMode() {
            switch (this) {
                case THICK: return CLMakeupLiveLipStickFilter.BlendMode.THICK;
                case GLOSS: return CLMakeupLiveLipStickFilter.BlendMode.GLOSS;
                case ESTEE_HIGH_GLOSS: return CLMakeupLiveLipStickFilter.BlendMode.HIGH_GLOSS;
                case ESTEE_WET_PEARL: return CLMakeupLiveLipStickFilter.BlendMode.WET_PEARLIZED;
                case TOM_FORD_METALLIC: return CLMakeupLiveLipStickFilter.BlendMode.METALLIC;
                case HOLOGRAPHIC: return CLMakeupLiveLipStickFilter.BlendMode.HOLOGRAPHIC;
                default: return CLMakeupLiveLipStickFilter.BlendMode.BRIGHT;
            }
        }

        /** Whether this is the gloss finish. */
        public boolean isGloss() {
            return this == GLOSS;
        }

        /** The type's icon in the assets (the look detail's lip row): no icon path stands for a type, so none. */
        public String getIconPath() {
            return "";
        }

        /**
         * The address of the type's palette image (the lipstick palette rows). Unset:
         * "", so the rows draw no palette image.
         */
        public String getPaletteImageUrl() {
            return "";
        }

        /**
         * The path of the type's texture image (the palette rows' lipstick mask). Unset:
         * "", so the rows load no texture and draw the plain colour.
         */
        public String getTexturePath() {
            return "";
        }

        /**
         * Whether the colour picker offers the sparkle (shimmer) settings for this type (the lipstick
         * panels' pattern list). Unset: false.
         */
        public boolean isSparkleAdjustable() {
            return false;
        }

        /**
         * Whether the colour picker offers the shine (gloss) settings for this type (the lipstick
         * panels' pattern list). Unset: false.
         */
        public boolean isShineAdjustable() {
            return false;
        }
    }

    /**
     * The address of the lipstick gloss mask image (the lipstick palette rows' gloss). Unset:
     * "", so the load fails and the rows show no gloss.
     */
    public static String getGlossMaskUrl() {
        return "";
    }

    /** The lipstick style of a pattern: its finish and how its colours are laid on the lips. */
    public static class LipstickStyle {
        public static final LipstickStyle DEFAULT = new LipstickStyle(LipstickType.NONE);

        private final LipstickType type;
        private final Style style;
        /** The lipstick style's stored name with its colour intensity and radius (50 each when not given). */
        private final String styleName;
        private final int colorIntensity;
        private final int radius;

        public LipstickStyle(LipstickType type) {
            this(type, Style.NONE);
        }

        public LipstickStyle(LipstickType type, Style style) {
            this.type = type;
            this.style = style;
            this.styleName = type.getValue();
            this.colorIntensity = 50;
            this.radius = 50;
        }

        /** A stored lipstick style: its name (the lipstick type's value) with colour intensity and radius. */
        public LipstickStyle(String styleName, int colorIntensity, int radius) {
            this.type = LipstickType.fromString(styleName);
            this.style = Style.NONE;
            this.styleName = styleName;
            this.colorIntensity = colorIntensity;
            this.radius = radius;
        }

        public int getColorIntensity() {
            return colorIntensity;
        }

        public int getRadius() {
            return radius;
        }

        /** The style's name (its texture). */
        public String getTexture() {
            return styleName;
        }

        /** The colour intensity (the gloss a look's own style gives). */
        public int getGloss() {
            return colorIntensity;
        }

        /** The radius (the shine a look's own style gives). */
        public int getShine() {
            return radius;
        }

        /** Unset: 0. */
        public int getPrimaryLevel() {
            return 0;
        }

        /** Unset: 0. */
        public int getSecondaryLevel() {
            return 0;
        }

        public static LipstickStyle defaultStyle() {
            return DEFAULT;
        }

        public LipstickType getType() {
            return type;
        }

        /** The finish: the lipstick type. */
        public LipstickType getFinish() {
            return type;
        }

        public Style getStyle() {
            return style;
        }

        /** The style's name, as the palette table files lipstick palettes under it. */
        public String getStyleName() {
            return style.getValue();
        }

        /** One colour, an ombre of two, or two colours on the upper and lower lip. */
        public enum Style implements Valued {
            NONE("none"),
            OMBRE("ombre"),
            UPPER_LOWER("upper_lower");

            private final String value;

            Style(String value) {
                this.value = value;
            }

            @Override
            public String getValue() {
                return value;
            }

            /** Case-insensitive; empty or unknown text gives NONE. */
            public static Style fromName(String name) {
                return valueOrDefault(Style.class, name, NONE);
            }

            /** Palette names of every style are listed in their stored (ascending) order. */
            public boolean isAscendingOrder() {
                return true;
            }
        }
    }

    /**
     * The constant of type whose value (or constant name) equals text ignoring case; fallback for
     * empty or unknown text.
     */
    private static <E extends Enum<E> & Valued> E valueOrDefault(Class<E> type, String text, E fallback) {
        if (!TextUtils.isEmpty(text)) {
            for (E constant : type.getEnumConstants()) {
                if (constant.name().equalsIgnoreCase(text) || constant.getValue().equalsIgnoreCase(text)) {
                    return constant;
                }
            }
        }
        return fallback;
    }

    /** An enum whose constants stand in template and pattern data under a text value. */
    private interface Valued {
        String getValue();
    }

}
