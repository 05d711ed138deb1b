/*
 * Parses a makeup template XML document, read from app assets or a plain file, into records
 * gathered in a shared parse result: color items, palettes, pattern-palette links, pattern infos
 * with their masks, styles, preset effects, look details, localized names and pending downloads.
 * parse2 drives the flow: it reads the root makeup element and hands the first element of each
 * known section tag to parseSectionChildren, which routes patterns, colors, palettes and styles to
 * their parsers. Presets and translations are parsed after the sections, because preset effects
 * look up palettes and pattern infos already gathered in the result, as well as cached rows in the
 * database. Static helpers read localized text, engine colors and shimmer values from DOM nodes,
 * and every instance field is fixed in the constructor.
 */
package com.torletro.youcammakeup.template;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.torletro.youcammakeup.Globals;
import app.preferences.AppSettings;
import com.torletro.youcammakeup.utility.LooksFeatureFlags;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.google.gson.JsonObject;
import com.pf.common.debug.NotAnError;
import com.pf.common.io.IO;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.IterableUtils;
import com.pf.common.utility.LocaleDefaults;
import com.pf.common.utility.Log;
import com.pf.common.utility.StringUtils;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.model.YMKPrimitiveData.EyebrowMode;
import com.pf.ymk.model.YMKPrimitiveData.LipstickStyle;
import com.pf.ymk.model.YMKPrimitiveData.LipstickType;
import com.pf.ymk.model.YMKPrimitiveData.SourceType;
import com.pf.ymk.template.EffectInfo;
import com.pf.ymk.template.MaskItem;
import com.pf.ymk.template.Palette;
import com.pf.ymk.template.PatternInfo;
import com.pf.ymk.template.TemplateConsts;
import com.pf.ymk.template.TemplateConsts.LocaleEnum;
import com.pf.ymk.template.TemplateInfo;

import app.palette.ColorInfoQuery;
import palette.PaletteStyle;
import app.multilayer.DatabaseHelper;
import color.ColorDao;
import favoritelook.FavoriteLook;
import data.favoritelook.LookRecord;
import isEditorBusy.LocalizedName;
import maskitem.ItemDao;
import pattern.palette.db.PeltaRelCatalog;
import pattern.palette.db.PatternPaletteInfo;
import pattern.palette.db.PatternPaletteInfo.Options;
import style.StyleInfo;
import tattoo.MaskEntry;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One instance parses one template file; every field is final, and output only accumulates in
 * parseResult, so later parsing steps can find what earlier steps added.
 */
public class TemplateParser {
    /**
     * Database queried to see whether a color palette or pattern is already stored locally
     * (isCachedTemplate, isCachedPattern) and to read a stored pattern's source type and masks.
     */
    public final SQLiteDatabase database;

    /**
     * Holds the parse result and receives the error from parse2; parseResult below is the same
     * result object, and some lookups reach it through templateData.result.
     */
    public final TemplateUtils.ParseContext templateData;
    public final TemplateUtils.ParseResult parseResult;

    /**
     * Prefix joined to every relative name from the XML; toFullPath and the thumbnail checks rely
     * on it being a directory-like prefix that is simply concatenated.
     */
    public final String baseUrl;
    public final String filePath;
    public final SourceType sourceType;
    /**
     * Decides whether elements carrying a sku_guid attribute are parsed; elements without one are
     * always parsed.
     */
    public final boolean includeSkuItems;
    /**
     * When true, preset effects whose pattern or palette can't be found in this parse, the
     * database or the excluded list are dropped.
     */
    public final boolean filterByAvailability;
    /**
     * Guid of the entry to mark as selected; compared case-insensitively with pattern, palette,
     * color and preset guids.
     */
    public final String selectedGuid;
    /**
     * Guids that count as available during availability filtering even when nothing else knows
     * them.
     */
    public final List<String> excludedGuids;

    /**
     * Computed once per parser and used as the extra data of a level color whose text isn't
     * exactly 12 characters long.
     */
    public final String makeupColorExtraTag = YMKPrimitiveData.MakeupColor.ExtraData.createDefault().toString();

    /**
     * Stores the parse inputs only; no parsing happens until parse2 is called.
     */
    public TemplateParser(SQLiteDatabase database, TemplateUtils.ParseParams parseParams, TemplateUtils.ParseContext parseContext) {
        this.database = database;

        this.templateData = parseContext;
        this.parseResult = parseContext.result;

        this.baseUrl = parseParams.baseUrl;
        // filePath is plain concatenation, so relativePath must not repeat the base and the base
        // must end where the relative part begins.
        this.filePath = baseUrl + parseParams.relativePath;
        this.sourceType = parseParams.sourceType;

        // The two flags are complementary: with params flag true and the feature enabled,
        // includeSkuItems is false and filterByAvailability is true; in the other three
        // combinations includeSkuItems is true and filterByAvailability is false.
        this.includeSkuItems = !parseParams.includeSkuItems || !canUseFeature();
        this.filterByAvailability = parseParams.includeSkuItems && canUseFeature();

        this.selectedGuid = parseParams.selectedGuid;
        this.excludedGuids = parseParams.excludedGuids;
    }

    /**
     * Reads the text of each engine_color under the first engine_colors descendant of entry,
     * trimmed, in document order; returns null, not an empty list, when entry has no engine_colors
     * element at all.
     */
    public static List<String> getEngineColors(Element entry) {
        List<String> engineColors = null;
        Node engineColorsNode;
        // getElementsByTagName searches all descendants, so an engine_colors element nested
        // anywhere below entry is found, and only the first one is read.
        NodeList engineColorsNodes = entry.getElementsByTagName("engine_colors");
        if (engineColorsNodes.getLength() > 0) {
            engineColors = new ArrayList<>();
            engineColorsNode = engineColorsNodes.item(0);
            NodeList engineColorNodes = ((Element) engineColorsNode).getElementsByTagName("engine_color");

            for (int i = 0; i < engineColorNodes.getLength(); i++) {
                Node engineColorNode = engineColorNodes.item(i);
                engineColors.add(engineColorNode.getTextContent().trim());
            }
        }
        return engineColors;
    }

    /**
     * Chooses the thumbnail path for a given template version: older templates fall back to an
     * Android-specific thumbnail folder when the listed file isn't present under base.
     */
    public static String resolveThumbnailPath(String base
            , String thumbnail
            , Float version) {
        // The fallback applies only when both thumbnail and version are given and version is below
        // 5 (a NaN version also passes the negated test); for example version 4.0 with
        // "thumb/a.png" missing under base gives "thumb_android/a.png", while version 5.0 keeps
        // "thumb/a.png".
        if (thumbnail != null && version != null && !(version >= 5f)) {
            // A null base counts as not ready, so the folder substitution is applied.
            if (!isLocalFileReady(base, thumbnail)) {
                return thumbnail.replace("thumb/", "thumb_android/");
            }
        }
        return thumbnail;
    }

    /**
     * Builds a JSON object with one key per LocaleEnum name from the first element of node,
     * starting from LegacyLocalizedText's JSON; locales without a child element get "", and an
     * empty node list returns the starting JSON unchanged.
     */
    public static JSONObject extractDescriptionToJSON(NodeList node) {
        LocaleEnum[] locales = LocaleEnum.values();
        JSONObject json = new PanelDataCenter.LegacyLocalizedText().toJson();
        if (node.getLength() > 0) {
            Element desc = (Element) node.item(0);
            for (TemplateConsts.LocaleEnum locale : locales) {
                // A failure on one locale is logged and skipped, so the other locales are still
                // filled in.
                try {
                    NodeList descriptionNode = desc.getElementsByTagName(locale.name());
                    json.put(locale.name(), descriptionNode.getLength() > 0 ? descriptionNode.item(0).getTextContent().trim() : "");
                } catch (Throwable t) {
                    Log.errorWithThrowable("TemplateParser",
                            "[extractDescriptionToJSON] error occur on assign a description to JSON from a field: " + locale.name() +
                                    ", exception: " + t.getMessage(),
                            t
                    );
                }
            }
        }
        return json;
    }

    /**
     * Maps every LocaleEnum constant to the trimmed text of the first same-named descendant of
     * node, or "" when there is none, so the map always holds one entry per constant, in enum
     * order.
     */
    public static Map<LocaleEnum, String> getLocaleTextMap(Node node) {
        LocaleEnum[] locales = LocaleEnum.values();
        Map<LocaleEnum, String> localeMap = new EnumMap<>(LocaleEnum.class);
        Element desc = ((Element) node);
        for (TemplateConsts.LocaleEnum locale : locales) {
            NodeList descriptionNode = desc.getElementsByTagName(locale.name());
            if (descriptionNode.getLength() > 0) {
                localeMap.put(locale, descriptionNode.item(0).getTextContent().trim());
            } else {
                localeMap.put(locale, "");
            }
        }
        return localeMap;
    }

    /**
     * Same locale filling as extractDescriptionToJSON, but starting from DeprecatedLocalizedText's
     * JSON; callers store the result as a string in name fields of palettes, patterns and looks.
     */
    public static JSONObject extractLookNameToJSON(NodeList node) {
        LocaleEnum[] locales = LocaleEnum.values();
        JSONObject json = new PanelDataCenter.DeprecatedLocalizedText().toJson();
        if (node.getLength() > 0) {
            Element descriptionNode = (Element) node.item(0);
            for (TemplateConsts.LocaleEnum locale : locales) {
                try {
                    NodeList nameNode = descriptionNode.getElementsByTagName(locale.name());
                    if (nameNode.getLength() > 0) {
                        json.put(locale.name(), nameNode.item(0).getTextContent().trim());
                    } else {
                        json.put(locale.name(), "");
                    }
                } catch (Throwable t) {
                    Log.errorWithThrowable("TemplateParser",
                            "[extractLookNameToJSON] error occur on assign a name to JSON from a field: " + locale.name() +
                                    ", exception: " + t.getMessage(),
                            t
                    );
                }
            }
        }
        return json;
    }

    /**
     * Returns the shimmer intensity at index, truncated to an int, or -1 when the list is null,
     * the index is past its end or the text isn't a number; "37.9" gives 37.
     */
    public static int getShimmerIntensity2(NodeList shimmerIntensityNodes, int index) {
        int shimmerIntensity = -1;
        // The bound check is written as index <= length - 1; with an empty list that is index <=
        // -1, so every non-negative index yields -1.
        if (shimmerIntensityNodes != null && index <= shimmerIntensityNodes.getLength() - 1) {
            try {
                shimmerIntensity = (int) Float.parseFloat(shimmerIntensityNodes.item(index).getTextContent().trim());
            } catch (Throwable t) {
                Log.errorWithThrowable("TemplateParser",
                        "getShimmerIntensity() fail. exception=" + t.getMessage(),
                        t);
            }
        }
        return shimmerIntensity;
    }

    /**
     * True when either feature flag source is enabled; the constructor turns this into the SKU and
     * availability flags.
     */
    public static boolean canUseFeature() {
        return AppSettings.FeatureFlags.isEnabled()
                || LooksFeatureFlags.isEnabled();
    }

    /**
     * A null base is reported as not ready, so no file check is made with an incomplete path.
     */
    public static boolean isLocalFileReady(String baseUrl, String thumbnail) {
        return baseUrl != null && TemplateUtils.fileExists(baseUrl + thumbnail);
    }

    /**
     * Value compared when matching a list of items against the index built by buildTemplateIndex.
     */
    public static String getItemValue(TemplateInfo item) {
        return item.getFilePath();
    }

    /**
     * Copies item through its builder with only the name replaced by groupID, which regroups an
     * item under a new palette group without altering the source item.
     */
    public static TemplateInfo rebuildWithGroup(String groupID, TemplateInfo item) {
        TemplateInfo.Builder builder = new TemplateInfo.Builder(item)
                .setName(groupID);
        return new TemplateInfo(builder);
    }

    /**
     * Coupled with XML.
     */
    public static TemplateInfo createTemplateItem(String groupID,
                                                  Node colorNode,
                                                  int intensity,
                                                  boolean color_is_shimmer,
                                                  int shimmerIntensity,
                                                  int shineIntensity,
                                                  String title,
                                                  String engineColor,
                                                  String peltaRelMode,
                                                  String sourceType) {
        // colorNode must be an Element; its text is the color and its guid attribute becomes the
        // item's color guid, which is "" when the attribute is absent.
        Element colorElement = (Element) colorNode;
        String colorGUID = colorElement.getAttribute("guid");
        // The engine color is normalized before being packed, so the extra data stores the
        // normalized form rather than the raw XML text.
        engineColor = YMKPrimitiveData.MakeupColor.ExtraData.normalizeEngineColor(engineColor);
        // Packs shimmer flag, shimmer intensity, engine color, shine intensity and mode into one
        // extra-data string; the two leading fields are left empty here.
        String extraData = YMKPrimitiveData.MakeupColor.ExtraData.fromStrings(
                "",
                "",
                String.valueOf(color_is_shimmer),
                String.valueOf(shimmerIntensity),
                engineColor,
                String.valueOf(shineIntensity),
                peltaRelMode).toString();
        // Color text is trimmed and converted by TemplateUtils.toHexColor before it is stored as
        // the item's color.
        String hexColor = TemplateUtils.toHexColor(colorElement.getTextContent().trim());
        return new TemplateInfo(groupID, title, hexColor, String.valueOf(intensity), sourceType, extraData, colorGUID, "");
    }

    /**
     * Turns one preset effect into an effect record plus its color items, an optional new palette,
     * optional style records and any downloads the effect needs. patternElement and paletteElement
     * are set together when the preset lists pattern/palette pairs; then their attributes override
     * the effect's own pattern_guid and palette_guid text. Each call makes fresh random guids, so
     * parsing the same effect twice gives distinct groups.
     */
    public final void parseEffectEntry(Element effectElement, String guid, float liveMakeupVersion, int index,
                                       @Nullable Element patternElement, @Nullable Element paletteElement) {
        // Every lookup below searches all descendants of the effect element and reads only the
        // first match, except colors, shimmer, color intensity and shine intensity, which are read
        // per color index.
        NodeList nameNodes = effectElement.getElementsByTagName("name");
        // nameID keys this effect's items in itemsByName and also becomes the effect record's id;
        // groupID becomes the group of each parsed color item.
        String nameID = TemplateUtils.newGuid();
        String groupID = TemplateUtils.newGuid();
        // Layer names are 1-based: the effect at index 0 in its preset is layer "1".
        String layerName = String.valueOf(index + 1);
        String patternGuid;
        String paletteGuid;
        String colorCountString = null;
        String fallbackName = null;
        String patternMaskIndexStr = null;
        String paletteIndexStr = null;
        NodeList patternGuidNode = effectElement.getElementsByTagName("pattern_guid");
        NodeList paletteGuidNode = effectElement.getElementsByTagName("palette_guid");
        NodeList effectTypeNode = effectElement.getElementsByTagName("effect_type");
        NodeList globalIntensityNode = effectElement.getElementsByTagName("global_intensity");

        NodeList colorNode = effectElement.getElementsByTagName("color");
        NodeList isShimmerNode = effectElement.getElementsByTagName("color_is_shimmer");
        NodeList shimmerIntensityNode = effectElement.getElementsByTagName("shimmer_intensity");
        NodeList colorIntensityNode = effectElement.getElementsByTagName("color_intensity");
        NodeList intensityNode = effectElement.getElementsByTagName("intensity");
        NodeList hiddenIntensityNode = effectElement.getElementsByTagName("hidden_intensity");
        NodeList shineIntensityNode = effectElement.getElementsByTagName("shine_intensity");
        NodeList radiusNode = effectElement.getElementsByTagName("radius");

        NodeList levelColorNodes = effectElement.getElementsByTagName("level_color");
        NodeList featherStrengthNodes = effectElement.getElementsByTagName("feather_strength");
        NodeList innerRatioNodes = effectElement.getElementsByTagName("inner_ratio");

        NodeList coloredMaskIndexNodes = effectElement.getElementsByTagName("colored_mask_index");
        NodeList positionNode = effectElement.getElementsByTagName("position");
        NodeList foundationIntensityModeNode = effectElement.getElementsByTagName("foundation_intensity_mode");
        NodeList browDefinitionNotes = effectElement.getElementsByTagName("browdefinition");
        NodeList browcurvatureNotes = effectElement.getElementsByTagName("browcurvature");
        NodeList browthicknessNotes = effectElement.getElementsByTagName("browthickness");
        NodeList browpositionxNotes = effectElement.getElementsByTagName("browpositionx");
        NodeList browpositionyNotes = effectElement.getElementsByTagName("browpositiony");
        NodeList browheadlocationNotes = effectElement.getElementsByTagName("browheadlocation");
        NodeList browtaillocationNotes = effectElement.getElementsByTagName("browtaillocation");
        NodeList skuNodes = effectElement.getElementsByTagName("sku_set");
        NodeList ombreRangeNodes = effectElement.getElementsByTagName("ombre_range");
        NodeList ombreLineOffsetNodes = effectElement.getElementsByTagName("ombre_line_offset");
        NodeList coloringSectionNodes = effectElement.getElementsByTagName("coloring_section");

        NodeList brightnessNode = effectElement.getElementsByTagName("brightness");

        NodeList packGuidNode = effectElement.getElementsByTagName("pack_guid");
        NodeList itemGuidNode = effectElement.getElementsByTagName("item_guid");
        NodeList imageNode = effectElement.getElementsByTagName("image_path");

        NodeList bgNode = effectElement.getElementsByTagName("background_color");

        if (patternElement != null) {
            patternGuid = patternElement.getAttribute("pattern_guid");
            // Index attributes are read only from a pattern/palette pair; without a pair they stay
            // null and are not set on the extras.
            patternMaskIndexStr = patternElement.getAttribute("pattern_mask_index");
        } else {
            // A missing pattern guid becomes "" while a missing palette guid below becomes null;
            // the later empty checks treat both the same, but paletteGuid == null is tested
            // separately when a palette is created.
            patternGuid = patternGuidNode.getLength() > 0 ? patternGuidNode.item(0).getTextContent().trim() : "";
        }
        if (paletteElement != null) {
            paletteGuid = paletteElement.getAttribute("palette_guid");
            paletteIndexStr = paletteElement.getAttribute("palette_color_index");
        } else {
            paletteGuid = paletteGuidNode.getLength() > 0 ? paletteGuidNode.item(0).getTextContent().trim() : null;
        }
        String type = effectTypeNode.getLength() > 0 ? effectTypeNode.item(0).getTextContent().trim() : null;
        String editIntensity = globalIntensityNode.getLength() > 0 ? globalIntensityNode.item(0).getTextContent().trim() : "";
        String coloredMaskIndex = coloredMaskIndexNodes.getLength() > 0 ? coloredMaskIndexNodes.item(0).getTextContent().trim() : "";
        String position = positionNode.getLength() > 0 ? positionNode.item(0).getTextContent().trim() : "";

        String intensity = intensityNode.getLength() > 0 ? intensityNode.item(0).getTextContent().trim() : "";
        // "hidden_intensity" falls back to "shine_intensity" when empty.
        String hiddenIntensity = hiddenIntensityNode.getLength() > 0 ? hiddenIntensityNode.item(0).getTextContent().trim() : "";
        String radius = radiusNode.getLength() > 0 ? radiusNode.item(0).getTextContent().trim() : "";
        String shineIntensity = shineIntensityNode.getLength() > 0 ? shineIntensityNode.item(0).getTextContent().trim() : "";
        hiddenIntensity = !TextUtils.isEmpty(hiddenIntensity) ? hiddenIntensity : shineIntensity;

        String foundationmode = foundationIntensityModeNode.getLength() > 0 ? foundationIntensityModeNode.item(0).getTextContent().trim() : "";

        String browDefinition = browDefinitionNotes.getLength() > 0 ? browDefinitionNotes.item(0).getTextContent().trim() : "";
        String curvature = browcurvatureNotes.getLength() > 0 ? browcurvatureNotes.item(0).getTextContent().trim() : "";
        String thickeness = browthicknessNotes.getLength() > 0 ? browthicknessNotes.item(0).getTextContent().trim() : "";

        String positionx = browpositionxNotes.getLength() > 0 ? browpositionxNotes.item(0).getTextContent().trim() : "";
        String positiony = browpositionyNotes.getLength() > 0 ? browpositionyNotes.item(0).getTextContent().trim() : "";
        String headlocation = browheadlocationNotes.getLength() > 0 ? browheadlocationNotes.item(0).getTextContent().trim() : "";
        String taillocation = browtaillocationNotes.getLength() > 0 ? browtaillocationNotes.item(0).getTextContent().trim() : "";

        String skuSetId = skuNodes.getLength() > 0 ? skuNodes.item(0).getTextContent().trim() : "";

        String ombreRange = ombreRangeNodes.getLength() > 0 ? ombreRangeNodes.item(0).getTextContent().trim() : "";
        // ombre_range goes through TemplateConsts.parseFloat, while ombre_line_offset below uses
        // parseFloatOrDefault with -2f as the value for empty or unreadable text.
        float ombreRangeF = TemplateConsts.parseFloat(ombreRange);

        String ombreLineOffset = ombreLineOffsetNodes.getLength() > 0 ? ombreLineOffsetNodes.item(0).getTextContent().trim() : "";
        float ombreLineOffsetF = TemplateConsts.parseFloatOrDefault(ombreLineOffset, -2f);

        String coloringSection = coloringSectionNodes.getLength() > 0 ? coloringSectionNodes.item(0).getTextContent().trim() : "";

        String brightnessString = brightnessNode.getLength() > 0 ? brightnessNode.item(0).getTextContent().trim() : "";
        int brightness = TemplateConsts.parseInt(brightnessString);

        String packGuid = packGuidNode.getLength() > 0 ? packGuidNode.item(0).getTextContent().trim() : "";
        String itemGuid = itemGuidNode.getLength() > 0 ? itemGuidNode.item(0).getTextContent().trim() : "";
        String image = imageNode.getLength() > 0 ? imageNode.item(0).getTextContent().trim() : "";

        // Background color is lowercased with Locale.US so the result doesn't depend on the device
        // language.
        String bgColor = bgNode.getLength() > 0 ? bgNode.item(0).getTextContent().trim().toLowerCase(Locale.US) : "";

        // With availability filtering on, an effect whose pattern is neither parsed in this file,
        // stored in the database nor excluded is dropped before anything is added to the result.
        if (filterByAvailability && !TextUtils.isEmpty(patternGuid) && !hasDownloadEntry(patternGuid) && !isCachedPattern(patternGuid) && !isExcludedGuid(patternGuid)) {
            return;
        }
        // Same rule for the palette, which is known when it is a parsed palette, a stored color
        // palette or an excluded guid.
        if (filterByAvailability && !TextUtils.isEmpty(paletteGuid) && !isKnownLook(paletteGuid) && !isCachedTemplate(paletteGuid) && !isExcludedGuid(paletteGuid)) {
            return;
        }

        // The warning is logged only when there are more color_is_shimmer entries than color
        // entries.
        if (isShimmerNode.getLength() == 0 || isShimmerNode.getLength() <= colorNode.getLength()) {
            // do nothing
        } else {
            Log.warn("TemplateParser", "parse() warning. colorCount(" + 0 + ") != isShimmerCount(" + isShimmerNode.getLength() + ") (presetGUID=" + guid + ")");
        }

        // An empty item list is registered even when the effect has no colors, so later lookups of
        // nameID always find a list.
        parseResult.itemsByName.put(nameID, new ArrayList<>());
        boolean createPalette = false;
        String skuGuid = "";
        int colorCount = 0;
        // Plain colors: one item per color element, with per-index intensity, shimmer and shine
        // values taken from the matching position of each list.
        if (colorNode.getLength() > 0) {
            colorCount = colorNode.getLength();
            colorCountString = String.valueOf(colorCount);
            NodeList engineColor = effectElement.getElementsByTagName("engine_color");
            String thumbnail = null;
            for (int i = 0; i < colorNode.getLength(); i++) {
                int colorIntensity = -1;
                // A color without a matching color_intensity keeps -1; a non-numeric value throws,
                // and parse2 catches it and records the error for the whole file.
                if (colorIntensityNode.getLength() > i)
                    colorIntensity = (int) Float.parseFloat(colorIntensityNode.item(i).getTextContent().trim());
                boolean color_is_shimmer = TemplateUtils.isShimmerAt(isShimmerNode, i);
                int shimmerIntensity = getShimmerIntensity2(shimmerIntensityNode, i);
                int itemShineIntensity = TemplateConsts.parseInt(shineIntensityNode.getLength() > i ? shineIntensityNode.item(i).getTextContent().trim() : "");
                String regionNodeItemValue = "";
                // engine_color is read per color index from anywhere under the effect; an empty or
                // missing entry falls back to lookupEngineColor, which only finds a value for wig
                // effects.
                if (engineColor.getLength() > i) {
                    regionNodeItemValue = engineColor.item(i).getTextContent();
                }
                if (regionNodeItemValue.isEmpty()) {
                    regionNodeItemValue = lookupEngineColor(paletteGuid, type, i);
                }
                TemplateInfo item = createTemplateItem(groupID, colorNode.item(i), colorIntensity, color_is_shimmer, shimmerIntensity, itemShineIntensity, type, regionNodeItemValue, null, sourceType.name());
                thumbnail = thumbnail == null ? item.getThumbnailPath() : thumbnail + "," + item.getThumbnailPath();
                parseResult.itemsByName.get(nameID).add(item);
            }
            // With filtering on, an effect whose palette is unknown stops here; the items just
            // added remain in itemsByName but no effect, palette or download is recorded.
            if (filterByAvailability && !TextUtils.isEmpty(paletteGuid) && !isKnownLook(paletteGuid) && !isCachedTemplate(paletteGuid)) {
                return;
            }
            // Without a palette guid, resolveSharedGuid tries to match these colors to an already
            // parsed palette with identical color files, or uses the first item's version.
            if (TextUtils.isEmpty(paletteGuid)) {
                paletteGuid = resolveSharedGuid(parseResult.itemsByName.get(nameID));
            }
            // A palette record is created later only when the guid matches neither a palette
            // parsed in this file nor a stored color palette; an empty guid is never stored, so it
            // always leads to creation.
            createPalette = !isKnownLook(paletteGuid) && !isCachedTemplate(paletteGuid);
        }

        // Level colors are handled like plain colors, and if both kinds are present the level
        // colors' count and palette decision replace those from the plain colors.
        if (levelColorNodes.getLength() > 0) {
            colorCount = levelColorNodes.getLength();
            colorCountString = String.valueOf(colorCount);
            for (int i = 0; i < levelColorNodes.getLength(); i++) {
                int colorIntensity = -1;
                if (colorIntensityNode.getLength() > i)
                    colorIntensity = (int) Float.parseFloat(colorIntensityNode.item(i).getTextContent().trim());
                TemplateInfo item = createLevelColorItem(groupID, colorIntensity, levelColorNodes.item(i), type);
                parseResult.itemsByName.get(nameID).add(item);
            }
            if (TextUtils.isEmpty(paletteGuid)) {
                paletteGuid = resolveSharedGuid(parseResult.itemsByName.get(nameID));
            }
            createPalette = !isKnownLook(paletteGuid) && !isCachedTemplate(paletteGuid);
        }

        // An inline style needs both feather_strength and inner_ratio; it gets a fresh guid used
        // as the effect's fallback name, and its record is tied to the palette guid, or to groupID
        // when there is none.
        if (featherStrengthNodes.getLength() > 0 && innerRatioNodes.getLength() > 0) {
            String featherStrength = featherStrengthNodes.item(0).getTextContent().trim();
            String innerRatio = innerRatioNodes.item(0).getTextContent().trim();
            fallbackName = TemplateUtils.newGuid();
            parseResult.styleEntries.add(new StyleInfo(fallbackName, "", innerRatio, featherStrength, "", "", ""));
            // Opacity is always 100 for these inline style records.
            parseResult.styleRecords.add(new PaletteStyle(paletteGuid == null ? groupID : paletteGuid,
                    fallbackName, TemplateConsts.parseInt(innerRatio), TemplateConsts.parseInt(featherStrength), TemplateConsts.parseInt("100")));
        }

        // The new palette's items are copies of this effect's items regrouped under groupResult,
        // added to derivedItems, while the originals stay under nameID.
        if (createPalette) {
            String groupResult = TemplateUtils.newGuid();
            // Lists.transform is a lazy view, so the copies are made while addAll iterates it,
            // from the list contents at this moment.
            parseResult.derivedItems.addAll(Lists.transform(parseResult.itemsByName.get(nameID), e -> rebuildWithGroup(groupResult, e)));

            if (paletteGuid != null) {
                parseResult.palettes.add(new Palette(paletteGuid, groupResult, colorCount, extractLookNameToJSON(nameNodes).toString(), "", sourceType.name(), liveMakeupVersion, 0, sourceType == SourceType.DOWNLOAD, skuGuid, type, "", ""));
            } else {
                // Without any palette guid, the new group guid also serves as the palette guid,
                // and it is written back so the extras and the downloads check below use it.
                parseResult.palettes.add(new Palette(groupResult, groupResult, colorCount, extractLookNameToJSON(nameNodes).toString(), "", sourceType.name(), liveMakeupVersion, 0, sourceType == SourceType.DOWNLOAD, skuGuid, type, "", ""));
                paletteGuid = groupResult;
            }
            // A new palette starts with an empty pattern link list; put replaces any list already
            // stored under the same guid.
            parseResult.patternsByGuid.put(paletteGuid, new ArrayList<>());
        }
        // Unparsed brow values default to -1000 and the other intensities go through
        // TemplateConsts.parseInt; the whole set is stored on the effect as JSON.
        EffectInfo.Intensities intensities = new EffectInfo.Intensities.IntensitiesBuilder()
                .setIntensity(TemplateConsts.parseInt(intensity))
                .setHiddenIntensity(TemplateConsts.parseInt(hiddenIntensity))
                .setRadius(TemplateConsts.parseInt(radius))
                .setBrowParams(TemplateConsts.parseInt(browDefinition),
                        TemplateConsts.parseIntOrDefault(curvature, -1000),
                        TemplateConsts.parseIntOrDefault(thickeness, -1000),
                        TemplateConsts.parseIntOrDefault(positionx, -1000),
                        TemplateConsts.parseIntOrDefault(positiony, -1000),
                        TemplateConsts.parseIntOrDefault(headlocation, -1000),
                        TemplateConsts.parseIntOrDefault(taillocation, -1000)
                )
                .build();

        // Per-effect extras are serialized to JSON and stored in the effect's mask path field, and
        // intensity is stored here as well as in the intensities JSON.
        EffectInfo.Extras.ExtrasBuilder extrasBuilder = new EffectInfo.Extras.ExtrasBuilder()
                .setPaletteID(paletteGuid).setVersion(liveMakeupVersion)
                .setGlobalIntensity(TemplateConsts.parseInt(editIntensity))
                .setColoredMaskIndex(TemplateConsts.parseInt(coloredMaskIndex))
                .setPosition(position)
                .setFoundationIntensityMode(foundationmode)
                .setSkuSetId(skuSetId)
                .setOmbreRange(ombreRangeF)
                .setOmbreLineOffset(ombreLineOffsetF)
                .setColoringSection(coloringSection)
                .setBrightness(brightness)
                .setPackGuid(packGuid)
                .setItemGuid(itemGuid)
                .setIntensity(TemplateConsts.parseInt(intensity))
                .setImagePath(image)
                .setBackgroundColor(bgColor);

        // Both indices are set only when the effect came from a pattern/palette pair; an empty
        // attribute still counts as present and goes through parseInt.
        if (patternMaskIndexStr != null && paletteIndexStr != null) {
            extrasBuilder.setPatternMaskIndex(TemplateConsts.parseInt(patternMaskIndexStr))
                    .setPaletteColorIndex(TemplateConsts.parseInt(paletteIndexStr));
        }

        EffectInfo.Extras extras = extrasBuilder.build();
        // The color count string is null when the effect has no color or level_color elements.
        parseResult.effects.add(new EffectInfo.EffectInfoBuilder(nameID, guid, patternGuid, type)
                .setColorNameAndGuid(groupID, colorCountString)
                .setIntensityMode(intensities.toJson().toString())
                .setLayerName(layerName)
                .setMaskPath(extras.toJson().toString())
                .setFallbackName(fallbackName).build());

        // A pattern that isn't stored and wasn't parsed in this file is queued for download; this
        // doesn't depend on filterByAvailability.
        if (!TextUtils.isEmpty(patternGuid) && !isCachedPattern(patternGuid) && !hasDownloadEntry(patternGuid)) {
            parseResult.downloads.add(new TemplateUtils.DownloadComponent(patternGuid, TemplateUtils.DownloadComponent.Type.MAKEUP));
        }
        // Likewise a palette that is neither stored nor parsed is queued; a palette created just
        // above is also a parsed palette, so it is never queued.
        if (!TextUtils.isEmpty(paletteGuid) && !isCachedTemplate(paletteGuid)) {
            if (!isKnownLook(paletteGuid)) {
                parseResult.downloads.add(new TemplateUtils.DownloadComponent(paletteGuid, TemplateUtils.DownloadComponent.Type.MAKEUP));
            }
        }
        // A pattern stored with the default source type whose first mask file is missing on disk
        // is queued again as an accessory download.
        if (isCachedPattern(patternGuid) && SourceType.DEFAULT.name().equals(PeltaRelCatalog.getPatternInfo(database, patternGuid).getSourceType())) {
            List<MaskItem> items = ItemDao.listByGuid(database, patternGuid);
            if (!items.isEmpty() && !TemplateUtils.fileExists(items.get(0).getFilePath())) {
                parseResult.downloads.add(new TemplateUtils.DownloadComponent(patternGuid, TemplateUtils.DownloadComponent.Type.ACCESSORY));
            }

        }
    }

    /**
     * Routes each direct child of a section element by node name; children with any other name,
     * including text nodes, are ignored.
     */
    public final void parseSectionChildren(String type, Element el, float liveMakeupVersion) throws JSONException {
        NodeList children = el.getChildNodes();
        for (int j = 0; j < children.getLength(); j++) {
            Node child = children.item(j);

            if (child.getNodeName().equals("patterns")) {
                Element patternsEl = (Element) child;
                NodeList patternNodes = patternsEl.getElementsByTagName("pattern");
                for (int k = 0; k < patternNodes.getLength(); k++) {
                    Element patternElement = (Element) patternNodes.item(k);
                    String sku_guid = patternElement.getAttribute("sku_guid");
                    // With includeSkuItems false, only patterns without a sku_guid attribute are
                    // parsed.
                    if (includeSkuItems || TextUtils.isEmpty(sku_guid))
                        parseMakeupItem(type, patternElement, liveMakeupVersion);
                }
            } else if (child.getNodeName().equals("colors")) {
                // getEngineColors searches the whole section element, not only the colors child,
                // so the first engine_colors anywhere in the section supplies the engine colors by
                // position.
                parseColorElements(type, (Element) child, getEngineColors(el), liveMakeupVersion);
            } else if (child.getNodeName().equals("palettes")) {
                parsePalettes(type, (Element) child, liveMakeupVersion);
            } else if (child.getNodeName().equals("styles")) {
                parseStyles((Element) child);
            }
        }
    }

    /**
     * Parses each palette element into its color items, style records, pattern links and one color
     * palette record, skipping SKU palettes unless includeSkuItems is set. All items of a palette
     * share one fresh group guid, which is also stored as the palette record's group.
     */
    public final void parsePalettes(String type, Element paletteElement, float liveMakeupVersion) {
        NodeList lookNodes = paletteElement.getElementsByTagName("palette");

        for (int i = 0; i < lookNodes.getLength(); i++) {
            Element lookElement = (Element) lookNodes.item(i);
            if (includeSkuItems || TextUtils.isEmpty(lookElement.getAttribute("sku_guid"))) {
                NodeList nameNodes = lookElement.getElementsByTagName("name");
                NodeList colorsNodes = lookElement.getElementsByTagName("colors");
                NodeList isShimmerNodes = lookElement.getElementsByTagName("color_is_shimmers");
                NodeList shimmerIntensityNodes = lookElement.getElementsByTagName("shimmer_intensity");
                NodeList patternNodes = lookElement.getElementsByTagName("patterns");
                NodeList thirdPartyPatternNodes = lookElement.getElementsByTagName("supported_patterns");
                NodeList stylesNodes = lookElement.getElementsByTagName("styles");

                String guid = lookElement.getAttribute("guid");
                String groupID = TemplateUtils.newGuid();
                // colorNodes stays 0 for a palette without a colors element, and that count is
                // then stored in its pattern links and palette record.
                int colorNodes = 0;

                // Same reading as getEngineColors, limited to this palette, with each value also
                // logged.
                NodeList engineColorsNode = lookElement.getElementsByTagName("engine_colors");
                List<String> engineColors = null;
                if (engineColorsNode.getLength() > 0) {
                    engineColors = new ArrayList<>();
                    Node engineColorsItem = engineColorsNode.item(0);
                    NodeList engineColorNodes = ((Element) engineColorsItem).getElementsByTagName("engine_color");
                    for (int j = 0; j < engineColorNodes.getLength(); j++) {
                        Node engineColorNodeItem = engineColorNodes.item(j);
                        String value = engineColorNodeItem.getTextContent().trim();
                        engineColors.add(value);
                        Log.debug("TemplateParser", "engine color string=" + engineColorNodeItem.getTextContent().trim());
                    }
                }

                if (colorsNodes.getLength() > 0) {
                    Element colorsNode = ((Element) colorsNodes.item(0));
                    NodeList colorNode = colorsNode.getElementsByTagName("color");
                    NodeList levelColorNodes = colorsNode.getElementsByTagName("level_color");
                    int pureColorCount = colorNode.getLength();
                    int levelColorCount = levelColorNodes.getLength();
                    // The palette's color count is the larger of the two kinds; with 3 plain and 2
                    // level colors it is 3.
                    colorNodes = Math.max(pureColorCount, levelColorCount);

                    String allColorIntensity = lookElement.getAttribute("color_intensities");
                    // Intensities come from comma-separated attributes matched by position; an
                    // empty attribute gives an empty array, so every color falls back to -1.
                    String[] colorIntensities = allColorIntensity.isEmpty() ? new String[0] : allColorIntensity.split(",");
                    String allShineIntensity = lookElement.getAttribute("shine_intensities");
                    String[] shineIntensities = allShineIntensity.isEmpty() ? new String[0] : allShineIntensity.split(",");
                    String peltaRelMode = lookElement.getAttribute("hair_dye_mode");

                    NodeList colorIsShimmerNodes;
                    if (isShimmerNodes.getLength() > 0) {
                        Node colorIsShimmer = isShimmerNodes.item(0);
                        colorIsShimmerNodes = ((Element) colorIsShimmer).getElementsByTagName("color_is_shimmer");
                        if (colorIsShimmerNodes != null) {
                            int isShimmerCount = colorIsShimmerNodes.getLength();
                            // A shimmer count that differs from the color count is only logged;
                            // colors past the end of the shimmer list are read as not shimmering
                            // by TemplateUtils.isShimmerAt.
                            if (isShimmerCount != 0 && colorNodes != isShimmerCount)
                                Log.warn("TemplateParser", "parse() warning. colorCount(" + colorNodes + ") != isShimmerCount(" + isShimmerCount + ") (paletteGuid=" + guid + ")");
                        }
                    } else {
                        colorIsShimmerNodes = null;
                    }

                    for (int colorIndex = 0; colorIndex < pureColorCount; colorIndex++) {
                        boolean isShimmer = TemplateUtils.isShimmerAt(colorIsShimmerNodes, colorIndex);
                        int shimmerIntensity = getShimmerIntensity2(shimmerIntensityNodes, colorIndex);
                        Node colorRef = colorNode.item(colorIndex);
                        // Values are parsed as floats then truncated: "45.6" gives 45; a
                        // non-numeric entry throws and aborts the whole file in parse2.
                        int colorIntensity = colorIndex < colorIntensities.length ? (int) Float.parseFloat(colorIntensities[colorIndex]) : -1;
                        int shineIntensity = colorIndex < shineIntensities.length ? (int) Float.parseFloat(shineIntensities[colorIndex]) : -1;
                        TemplateInfo item = createTemplateItem(groupID, colorRef, colorIntensity, isShimmer, shimmerIntensity, shineIntensity, type, engineColors != null && engineColors.size() > colorIndex ? engineColors.get(colorIndex) : null, peltaRelMode, sourceType.name());
                        parseResult.items.add(item);
                    }

                    for (int colorIndex = 0; colorIndex < levelColorCount; colorIndex++) {
                        Node colorRef = levelColorNodes.item(colorIndex);
                        // Level color intensity comes from the element's own intensity attribute,
                        // not from the palette's color_intensities list.
                        int colorIntensity = TemplateConsts.parseInt(((Element) colorRef).getAttribute("intensity"));
                        TemplateInfo item = createLevelColorItem(groupID, colorIntensity, colorRef, type);
                        parseResult.items.add(item);
                    }
                }

                if (stylesNodes.getLength() > 0) {
                    // Every style_guid must carry both inner_ratio and feather_strength
                    // attributes; getNamedItem returns null for a missing one, and the resulting
                    // exception aborts the parse.
                    NodeList styleGuidNodes = ((Element) stylesNodes.item(0)).getElementsByTagName("style_guid");
                    for (int k = 0; k < styleGuidNodes.getLength(); k++) {
                        Node styleGuidNode = styleGuidNodes.item(k);
                        NamedNodeMap styleGuidNodeMap = styleGuidNode.getAttributes();
                        String innerRatioString = styleGuidNodeMap.getNamedItem("inner_ratio").getNodeValue();
                        String featherStrengthString = styleGuidNodeMap.getNamedItem("feather_strength").getNodeValue();
                        int innerRatio = (int) Float.parseFloat(innerRatioString);
                        int featherStrength = (int) Float.parseFloat(featherStrengthString);
                        int opacity = (int) Float.parseFloat("100");
                        String styleGuidS = styleGuidNode.getTextContent().trim();
                        parseResult.styleRecords.add(new PaletteStyle(guid, styleGuidS, innerRatio, featherStrength, opacity));
                    }
                }

                // The link list for this palette is created here, before any pattern is read, so
                // both loops below can append to it; a palette guid repeated in the file loses its
                // earlier links.
                parseResult.patternsByGuid.put(guid, new ArrayList<>());
                if (patternNodes.getLength() > 0) {
                    NodeList patternChildNodeList = ((Element) patternNodes.item(0)).getElementsByTagName("pattern_guid");
                    for (int j = 0; j < patternChildNodeList.getLength(); j++) {
                        Element patternChildNode = (Element) patternChildNodeList.item(j);
                        String patternGuid = patternChildNode.getTextContent().trim();
                        // Pattern guids with empty text are skipped.
                        if (TextUtils.isEmpty(patternGuid)) {
                            continue;
                        }
                        String colorIntensityS = patternChildNode.getAttribute("color_intensities");
                        String hiddenIntensity = patternChildNode.getAttribute("hidden_intensity");
                        JsonObject builder = new JsonObject();

                        // Every other attribute of the pattern_guid element is copied into the
                        // options JSON; the two excluded ones are passed as separate arguments.
                        NamedNodeMap attributes = patternChildNode.getAttributes();
                        for (int k = 0; k < attributes.getLength(); k++) {
                            Node attr = attributes.item(k);
                            String attrName = attr.getNodeName();
                            if (!"color_intensities".equals(attrName) && !"hidden_intensity".equals(attrName)) {
                                String attrVal = attr.getNodeValue();
                                builder.addProperty(attrName, attrVal);
                            }
                        }

                        Options options = new Options(builder, false);
                        BeautyMode mode = TemplateConsts.fromTagName(type);
                        // Face contour and eye shadow links also carry a color order listing every
                        // color index: with colorNodes 3 it is "0, 1, 2".
                        if (mode != BeautyMode.FACE_CONTOUR && mode != BeautyMode.EYE_SHADOW) {
                            // addUniqueItem skips a link whose pattern guid, palette guid and
                            // source key equal an existing one, so duplicate pattern_guid entries
                            // add one link.
                            addUniqueItem(parseResult.patternsByGuid.get(guid), new PatternPaletteInfo(patternGuid, guid, sourceType.name(), colorNodes, colorIntensityS, "", hiddenIntensity, options, liveMakeupVersion));
                        } else {
                            String colorOrderS = "";
                            for (int k = 0; k < colorNodes; k++) {
                                colorOrderS += (StringUtils.isEmpty(colorOrderS) ? k : (", " + k));
                            }
                            addUniqueItem(parseResult.patternsByGuid.get(guid), new PatternPaletteInfo(patternGuid, guid, colorOrderS, sourceType.name(), colorNodes, colorIntensityS, "", hiddenIntensity, options, liveMakeupVersion));
                        }
                    }
                }
                boolean selected = !TextUtils.isEmpty(selectedGuid) && selectedGuid.equalsIgnoreCase(guid);
                if (thirdPartyPatternNodes.getLength() > 0) {
                    NodeList thirdPartyPatternChildNodeList = ((Element) thirdPartyPatternNodes.item(0)).getElementsByTagName("pattern");
                    for (int j = 0; j < thirdPartyPatternChildNodeList.getLength(); j++) {
                        Element thirdPartyPatternChild = (Element) thirdPartyPatternChildNodeList.item(j);
                        NodeList colorReferencesNode = thirdPartyPatternChild.getElementsByTagName("color_references");
                        // Each supported pattern must contain a color_references element; item(0)
                        // returns null without one and the parse fails.
                        Element colorReferences = (Element) colorReferencesNode.item(0);
                        NodeList colorReferenceNodes = colorReferences.getElementsByTagName("color_reference");
                        String colorReferenceId = colorReferences.getAttribute("id");
                        if (StringUtils.isEmpty(colorReferenceId)) {
                            colorReferenceId = "";
                        }
                        String patternGuid = thirdPartyPatternChild.getAttribute("pattern_guid");
                        if (TextUtils.isEmpty(patternGuid)) {
                            continue;
                        }
                        String paletteColorIndexS = "";
                        String colorIntensityS = "";
                        String shineIntensityS = "";
                        String ombreRangeS = "";
                        String ombreLineOffsetS = "";
                        String brightnessS = "";
                        String coloringSectionS = "";
                        // Attribute values from the color references are joined with ", " in
                        // order; a separator is added only after a non-empty value, so values ""
                        // then "3" join to "3".
                        for (int k = 0; k < colorReferenceNodes.getLength(); k++) {
                            Element colorReferenceRef = (Element) colorReferenceNodes.item(k);
                            paletteColorIndexS += (TextUtils.isEmpty(paletteColorIndexS) ? "" : ", ") + colorReferenceRef.getAttribute("palette_color_index");
                            colorIntensityS += (TextUtils.isEmpty(colorIntensityS) ? "" : ", ") + colorReferenceRef.getAttribute("color_intensity");
                            shineIntensityS += (TextUtils.isEmpty(shineIntensityS) ? "" : ", ") + colorReferenceRef.getAttribute("shine_intensity");
                            ombreRangeS += (TextUtils.isEmpty(ombreRangeS) ? "" : ", ") + colorReferenceRef.getAttribute("ombre_range");
                            ombreLineOffsetS += (TextUtils.isEmpty(ombreLineOffsetS) ? "" : ", ") + colorReferenceRef.getAttribute("ombre_line_offset");
                            coloringSectionS += (TextUtils.isEmpty(coloringSectionS) ? "" : ", ") + colorReferenceRef.getAttribute("coloring_section");
                            brightnessS += (TextUtils.isEmpty(brightnessS) ? "" : ", ") + colorReferenceRef.getAttribute("brightness");
                        }
                        JsonObject jsonBuilder = new JsonObject();
                        jsonBuilder.addProperty("shine_intensities", shineIntensityS);
                        jsonBuilder.addProperty("ombre_range", ombreRangeS);
                        jsonBuilder.addProperty("ombre_line_offset", ombreLineOffsetS);
                        jsonBuilder.addProperty("coloring_section", coloringSectionS);
                        jsonBuilder.addProperty("brightness", brightnessS);
                        jsonBuilder.addProperty("id", colorReferenceId);
                        Options options = new Options(jsonBuilder, false);

                        // Unlike the pattern_guid links above, these links are appended without a
                        // duplicate check.
                        parseResult.patternsByGuid.get(guid).add(new PatternPaletteInfo(patternGuid, guid, paletteColorIndexS, sourceType.name(), colorNodes, colorIntensityS, "", "", options, liveMakeupVersion));
                    }
                }

                String colorNumber = lookElement.getAttribute("color_number");
                // The palette record marks itself selected when its guid equals selectedGuid; the
                // thumbnail attribute becomes a full path or "".
                Palette lookRecolor = new Palette(guid, groupID, colorNodes,
                        extractLookNameToJSON(nameNodes).toString(), toFullPath(lookElement.getAttribute("thumbnail")), sourceType.name(), liveMakeupVersion, -1, sourceType == SourceType.DOWNLOAD, lookElement.getAttribute("sku_guid"), type, colorNumber, lookElement.getAttribute("subtype"), selected);
                parseResult.colorPalettes.add(lookRecolor);
            }
        }
    }

    /**
     * Builds an item from a level color whose text is 12 hex characters: the first two give alpha,
     * the next two give depth, and the last six are the color. For example "FF8000112233" gives
     * alpha 255, depth 128 and color "112233"; characters 5 and 6 are not read.
     */
    public final TemplateInfo createLevelColorItem(String groupID, int colorIntensity, Node colorRef, String title) {
        Element colorElement = ((Element) colorRef);
        String hexColor = colorElement.getTextContent().trim();
        // Text of any other length gives a black item with the default extra data and no color
        // guid instead of failing.
        if (hexColor.length() != 12) {
            return new TemplateInfo(groupID, title, "000000", String.valueOf(colorIntensity), sourceType.name(), makeupColorExtraTag, "", "");
        }
        String colorGUID = colorElement.getAttribute("guid");
        // The color part is uppercased in the app's default locale.
        String color = hexColor.substring(6).toUpperCase(LocaleDefaults.getDefaultLocale());
        int alpha = Integer.parseInt(hexColor.substring(0, 2), 16);
        int depth = Integer.parseInt(hexColor.substring(2, 4), 16);
        String extraData = YMKPrimitiveData.MakeupColor.ExtraData.create(
                alpha,
                depth,
                0,
                0,
                "",
                0,
                "").toString();
        return new TemplateInfo(groupID, title, color, String.valueOf(colorIntensity), sourceType.name(), extraData, colorGUID, "");
    }

    /**
     * Parses each preset: its look categories become look records and localized names, each effect
     * becomes effect records via parseEffectEntry, and the preset itself becomes one favorite look
     * record. The thumbnail path is resolved against baseUrl and the preset's version before it is
     * stored.
     */
    public final void parsePresets(NodeList presetNodes, float liveMakeupVersion) {
        for (int i = 0; i < presetNodes.getLength(); i++) {
            Element presetEl = (Element) presetNodes.item(i);
            NodeList effectNodes = presetEl.getElementsByTagName("effect");
            NodeList nameNodes = presetEl.getElementsByTagName("name");
            NodeList looks = presetEl.getElementsByTagName("look_category");
            NodeList description = presetEl.getElementsByTagName("description");
            String presetGUID = presetEl.getAttribute("guid");

            String thumbnailName = resolveThumbnailPath(baseUrl, presetEl.getAttribute("thumbnail"), liveMakeupVersion);
            String previewImage = presetEl.getAttribute("preview_image");
            String supportMode = presetEl.getAttribute("supported_mode");
            String lookType = presetEl.getAttribute("look_type");

            // Name and description are stored as JSON strings keyed by locale name.
            String name = extractLookNameToJSON(nameNodes).toString();
            String descStr = extractDescriptionToJSON(description).toString();

            // Each look category adds one localized name per locale, each pairing the
            // default-locale text with that locale's text, and one look record keyed by the preset
            // guid and the default text.
            for (int j = 0; j < looks.getLength(); j++) {
                Node node = looks.item(j);
                Map<LocaleEnum, String> map = getLocaleTextMap(node);
                for (LocaleEnum type : map.keySet()) {
                    parseResult.localizedNames.add(new LocalizedName(type.name(), map.get(LocaleEnum.def), map.get(type)));
                }
                parseResult.looks.add(new LookRecord(presetGUID, lookType, map.get(LocaleEnum.def), null, null, null, null));
            }

            for (int j = 0; j < effectNodes.getLength(); j++) {
                Element effectItem = (Element) effectNodes.item(j);
                NodeList patternNodes = effectItem.getElementsByTagName("patterns");
                // An effect with a patterns element is parsed once per pattern/palette pair, so 2
                // patterns with 3 palettes each give 6 effect records; every pattern must contain
                // a palettes element or the parse fails.
                if (patternNodes.getLength() > 0) {
                    Element patterns = ((Element) patternNodes.item(0));
                    NodeList patternNodeList = patterns.getElementsByTagName("pattern");
                    for (int k = 0; k < patternNodeList.getLength(); k++) {
                        Element patternItem = (Element) patternNodeList.item(k);
                        Element maskPaletteGuidNodeList = (Element) patternItem.getElementsByTagName("palettes").item(0);
                        NodeList paletteChildNodeList = maskPaletteGuidNodeList.getElementsByTagName("palette");
                        for (int l = 0; l < paletteChildNodeList.getLength(); l++) {
                            Element paletteChildItem = (Element) paletteChildNodeList.item(l);
                            parseEffectEntry(effectItem, presetGUID, liveMakeupVersion, j, patternItem, paletteChildItem);
                        }
                    }
                } else {
                    // Without patterns, the effect is parsed once and takes its pattern and
                    // palette guids from its own child elements.
                    parseEffectEntry(effectItem, presetGUID, liveMakeupVersion, j, null, null);
                }
            }

            PanelDataCenter.SupportMode supportModeEnum;
            PanelDataCenter.LookType lookTypeEnum = PanelDataCenter.LookType.fromKey(lookType);
            // User-made looks support every mode regardless of the supported_mode attribute.
            if (lookTypeEnum == PanelDataCenter.LookType.USERMADE) {
                supportModeEnum = PanelDataCenter.SupportMode.ALL;
            } else {
                supportModeEnum = PanelDataCenter.SupportMode.fromXml(supportMode);
            }

            boolean isDownloadLook = sourceType == SourceType.DOWNLOAD;
            boolean selected = !TextUtils.isEmpty(selectedGuid) && selectedGuid.equalsIgnoreCase(presetGUID);
            // A look record is added for every preset, including ones whose effects were all
            // dropped by availability filtering.
            parseResult.lookDetails.add(new FavoriteLook.Builder(presetGUID).version(liveMakeupVersion).name(name).description(descStr).thumbnail(toFullPath(thumbnailName)).previewImage(toFullPath(previewImage)).sourceType(sourceType.name()).supportedMode(supportModeEnum.name()).download(isDownloadLook).selected(selected).extraData("").build());
        }
    }

    /**
     * Coupled with XML.
     */
    public final void parseMakeupItem(final String tagName, Element patternEl, float liveMakeupVersion) throws JSONException {
        // Parses one pattern element into a pattern info plus its mask items, tattoo mask entries
        // and colored-mask color items, and records its pattern-palette links. Mask, tattoo and
        // colored-mask files must exist on disk; the first missing file stops the scan and the
        // pattern, masks and mask entries are not added.
        BeautyMode type = TemplateConsts.fromTagName(tagName);

        String guid = patternEl.getAttribute("guid");
        // Patterns parsed here always get the EDIT support mode.
        String supportModeStr = PanelDataCenter.SupportMode.EDIT.name();

        String thumbnail = resolveThumbnailPath(baseUrl, patternEl.getAttribute("thumbnail"), liveMakeupVersion);
        String texture_supported_mode = patternEl.getAttribute("texture_supported_mode");
        String hidden_in_room = patternEl.getAttribute("hidden_in_room");
        String wig_coloring_mode = patternEl.getAttribute("wig_coloring_mode");
        String face_art_layer2 = patternEl.getAttribute("face_art_layer2");
        String wig_model_mode = patternEl.getAttribute("wig_model_mode");
        String pattern_type = patternEl.getAttribute("type");
        float ombreRange = TemplateConsts.parseFloat(patternEl.getAttribute("ombre_range"));
        float ombreLineOffsets = TemplateConsts.parseFloatOrDefault(patternEl.getAttribute("ombre_line_offset"), -2f);
        // Only the text "true", in any letter case, marks the pattern as premium.
        boolean is_premium = Boolean.parseBoolean(patternEl.getAttribute("is_premium"));

        // Set to false by the first missing mask file; the outer loop conditions read it so no
        // further mask group is scanned after a failure.
        boolean completeColor = true;
        Collection<MaskItem> masks = new ArrayList<>();
        Collection<MaskEntry> maskEntries = new ArrayList<>();

        PatternInfo pattern;
        String defaultColor = "";
        String defaultColorGUID = "";
        LipstickStyle lipstickProfile = LipstickStyle.DEFAULT;
        EyebrowMode eyebrowMode = EyebrowMode.NONE;
        EyebrowMode eyebrowMode3d = EyebrowMode.NONE;

        // Bit set combined with OR from every mask's position attribute.
        int patternPosition = 0;

        JSONObject patternResource = new JSONObject();

        NodeList nameNode = patternEl.getElementsByTagName("name");
        String name = extractLookNameToJSON(nameNode).toString();

        NodeList maskNodes = patternEl.getElementsByTagName("pattern_mask");
        NodeList tattooNodes = patternEl.getElementsByTagName("tattoo_mask");
        NodeList lipstickProfileNodes = patternEl.getElementsByTagName("lipstick_profile");
        NodeList coloredMaskNodes = patternEl.getElementsByTagName("colored_mask");
        NodeList patternColorNodes = patternEl.getElementsByTagName("color");
        NodeList paletteNodes = patternEl.getElementsByTagName("palettes");
        NodeList eyebrowModeNode = patternEl.getElementsByTagName("eyebrow_mode");
        NodeList eyebrowMode3dNode = patternEl.getElementsByTagName("eyebrow_mode_3d");

        // The break below leaves only the inner loop; the outer loop condition then ends the scan.
        for (int i = 0; i < maskNodes.getLength() && completeColor; i++) {
            Element child = ((Element) maskNodes.item(i));
            NodeList patternNodeList = child.getElementsByTagName("mask");
            for (int j = 0; j < patternNodeList.getLength(); j++) {
                Element patternMaskItem = (Element) patternNodeList.item(j);
                String srcName = patternMaskItem.getAttribute("src");
                String srcPath = toFullPath(srcName);
                String imageSrcName = patternMaskItem.getAttribute("imagesrc");
                String imageSrcPath = toFullPath(imageSrcName);

                String obbPath = toFullPath(patternMaskItem.getAttribute("obb_path"));
                String occluderPath = toFullPath(patternMaskItem.getAttribute("occluder_path"));
                String leftObbPath = toFullPath(patternMaskItem.getAttribute("left_obb_path"));
                String rightObbPath = toFullPath(patternMaskItem.getAttribute("right_obb_path"));
                patternPosition = patternPosition | TemplateConsts.PatternPosition.fromTagName(patternMaskItem.getAttribute("position")).getPosition();

                // A mask with no src or imagesrc attribute passes; a named file that doesn't exist
                // fails the pattern.
                if (!TextUtils.isEmpty(srcName) && !TemplateUtils.fileExists(srcPath)) {
                    Log.wtfWithThrowable("TemplateParser", "src file is invalid. srcPath=" + srcPath, new NotAnError());
                    completeColor = false;
                    break;
                }
                if (!TextUtils.isEmpty(imageSrcName) && !TemplateUtils.fileExists(imageSrcPath)) {
                    Log.wtfWithThrowable("TemplateParser", "imageSrc file is invalid. imageSrcPath=" + imageSrcPath, new NotAnError());
                    completeColor = false;
                    break;
                }
                // Default color and its guid are overwritten by each mask, so the last mask read
                // supplies them.
                defaultColor = patternMaskItem.getAttribute("defaultcolor");
                defaultColorGUID = patternMaskItem.getAttribute("defaultcolorguid");
                // parseIntSafe turns a missing or unreadable strength into -1.
                int hairWarpingStrength = parseIntSafe(patternMaskItem.getAttribute("hair_warping_strength"));
                // Per-mask placement and shape values are copied as raw attribute text into a JSON
                // string, and path-like attributes are expanded with baseUrl; absent attributes
                // become "".
                JSONObject obj = new JSONObject();
                obj.put("position", patternMaskItem.getAttribute("position"));
                obj.put("eyeleft", patternMaskItem.getAttribute("eyeleft"));
                obj.put("eyetop", patternMaskItem.getAttribute("eyetop"));
                obj.put("eyeright", patternMaskItem.getAttribute("eyeright"));
                obj.put("eyebottom", patternMaskItem.getAttribute("eyebottom"));

                obj.put("eyeshadowside", patternMaskItem.getAttribute("eyeshadowside"));

                obj.put("shapesrc", toFullPath(patternMaskItem.getAttribute("shapesrc")));
                obj.put("browhead", patternMaskItem.getAttribute("browhead"));
                obj.put("browtop", patternMaskItem.getAttribute("browtop"));
                obj.put("browtail", patternMaskItem.getAttribute("browtail"));

                obj.put("basicbrowhead", patternMaskItem.getAttribute("basicbrowhead"));
                obj.put("basicbrowtop", patternMaskItem.getAttribute("basicbrowtop"));
                obj.put("basicbrowtail", patternMaskItem.getAttribute("basicbrowtail"));

                obj.put("basiceyehead", patternMaskItem.getAttribute("basiceyehead"));
                obj.put("basiceyetop", patternMaskItem.getAttribute("basiceyetop"));
                obj.put("basiceyetail", patternMaskItem.getAttribute("basiceyetail"));

                obj.put("shapesrc3d", toFullPath(patternMaskItem.getAttribute("shapesrc3d")));
                obj.put("browhead3d", patternMaskItem.getAttribute("browhead3d"));
                obj.put("browtop3d", patternMaskItem.getAttribute("browtop3d"));
                obj.put("browtail3d", patternMaskItem.getAttribute("browtail3d"));
                obj.put("browcurvature", patternMaskItem.getAttribute("browcurvature"));
                obj.put("browthickness", patternMaskItem.getAttribute("browthickness"));
                obj.put("browpositionx", patternMaskItem.getAttribute("browpositionx"));
                obj.put("browpositiony", patternMaskItem.getAttribute("browpositiony"));
                obj.put("browdefinition", patternMaskItem.getAttribute("browdefinition"));

                obj.put("oversizedratio", patternMaskItem.getAttribute("oversizedratio"));
                obj.put("upperhead3d", patternMaskItem.getAttribute("upperhead3d"));
                obj.put("uppermiddle3d", patternMaskItem.getAttribute("uppermiddle3d"));
                obj.put("uppertail3d", patternMaskItem.getAttribute("uppertail3d"));
                obj.put("lowerhead3d", patternMaskItem.getAttribute("lowerhead3d"));
                obj.put("lowermiddle3d", patternMaskItem.getAttribute("lowermiddle3d"));
                obj.put("lowertail3d", patternMaskItem.getAttribute("lowertail3d"));
                obj.put("feathersrc3d", toFullPath(patternMaskItem.getAttribute("feathersrc3d")));

                obj.put("browgoldenratio", patternMaskItem.getAttribute("browgoldenratio"));
                obj.put("browmatchthickness", patternMaskItem.getAttribute("browmatchthickness"));
                obj.put("browheadlocation", patternMaskItem.getAttribute("browheadlocation"));
                obj.put("browtaillocation", patternMaskItem.getAttribute("browtaillocation"));

                obj.put("imagesrc", imageSrcPath);

                obj.put("modelanchorleft", patternMaskItem.getAttribute("modelanchorleft"));
                obj.put("modelanchorright", patternMaskItem.getAttribute("modelanchorright"));

                obj.put("modelanchorlefttop", patternMaskItem.getAttribute("modelanchorlefttop"));
                obj.put("modelanchorleftbottom", patternMaskItem.getAttribute("modelanchorleftbottom"));
                obj.put("modelanchorrighttop", patternMaskItem.getAttribute("modelanchorrighttop"));
                obj.put("modelanchorrightbottom", patternMaskItem.getAttribute("modelanchorrightbottom"));

                obj.put("eyewearwidth", patternMaskItem.getAttribute("eyewearwidth"));
                obj.put("secondsrc", toFullPath(patternMaskItem.getAttribute("secondsrc")));

                obj.put("modelanchorlefteye", patternMaskItem.getAttribute("modelanchorlefteye"));
                obj.put("modelanchorrighteye", patternMaskItem.getAttribute("modelanchorrighteye"));
                obj.put("modelanchorleftface", patternMaskItem.getAttribute("modelanchorleftface"));
                obj.put("modelanchorrightface", patternMaskItem.getAttribute("modelanchorrightface"));

                obj.put("wigshadowstrength", patternMaskItem.getAttribute("wigshadowstrength"));

                obj.put("left_obb_path", leftObbPath);
                obj.put("right_obb_path", rightObbPath);

                // Mask numbers restart at 1 within each pattern_mask group.
                masks.add(new MaskItem(guid, String.valueOf(j + 1), srcPath, obj.toString(), "", "", obbPath, occluderPath, hairWarpingStrength));
            }
        }

        for (int i = 0; i < tattooNodes.getLength() && completeColor; i++) {
            Element maskChild = ((Element) tattooNodes.item(i));

            NodeList patternNodeList = maskChild.getElementsByTagName("mask");
            for (int j = 0; j < patternNodeList.getLength(); j++) {
                Element patternChild = (Element) patternNodeList.item(j);
                String srcName = patternChild.getAttribute("src");
                String srcPath = toFullPath(srcName);

                JSONObject obj = new JSONObject();
                obj.put("eyeleft", patternChild.getAttribute("eyeleft"));
                obj.put("eyetop", patternChild.getAttribute("eyetop"));
                obj.put("eyeright", patternChild.getAttribute("eyeright"));
                obj.put("eyebottom", patternChild.getAttribute("eyebottom"));

                obj.put("browhead", patternChild.getAttribute("browhead"));
                obj.put("browtop", patternChild.getAttribute("browtop"));
                obj.put("browtail", patternChild.getAttribute("browtail"));

                obj.put("side", patternChild.getAttribute("side"));
                obj.put("position", patternChild.getAttribute("position"));
                obj.put("blend_mode", patternChild.getAttribute("blend_mode"));
                obj.put("intensity", patternChild.getAttribute("intensity"));

                // Unlike pattern masks, a tattoo mask always needs an existing src file, so a
                // tattoo mask without src fails the pattern.
                if (!TemplateUtils.fileExists(srcPath)) {
                    completeColor = false;
                    break;
                }
                maskEntries.add(new MaskEntry(guid, String.valueOf(j + 1), srcPath, obj.toString(), "", ""));
            }
        }

        for (int i = 0; i < coloredMaskNodes.getLength() && completeColor; i++) {
            Element maskChild = ((Element) coloredMaskNodes.item(i));

            NodeList patternNodeList = maskChild.getElementsByTagName("mask");
            for (int j = 0; j < patternNodeList.getLength(); j++) {
                Element patternChild = (Element) patternNodeList.item(j);
                String srcName = patternChild.getAttribute("src");
                String srcPath = toFullPath(srcName);
                String secondSrcName = patternChild.getAttribute("secondsrc");
                String thumbnailPath = toFullPath(patternChild.getAttribute("thumbnail"));
                String secondSrcPath = toFullPath(secondSrcName);
                int hairWarpingStrength = parseIntSafe(patternChild.getAttribute("hair_warping_strength"));

                // A colored mask needs its src file, and its secondsrc file when one is named.
                if (TemplateUtils.fileExists(srcPath) && (TextUtils.isEmpty(secondSrcName) || TemplateUtils.fileExists(secondSrcPath))) {
                    JSONObject obj = new JSONObject();

                    obj.put("modelanchorleft", patternChild.getAttribute("modelanchorleft"));
                    obj.put("modelanchorright", patternChild.getAttribute("modelanchorright"));

                    obj.put("modelanchorlefttop", patternChild.getAttribute("modelanchorlefttop"));
                    obj.put("modelanchorleftbottom", patternChild.getAttribute("modelanchorleftbottom"));
                    obj.put("modelanchorrighttop", patternChild.getAttribute("modelanchorrighttop"));
                    obj.put("modelanchorrightbottom", patternChild.getAttribute("modelanchorrightbottom"));

                    obj.put("eyewearwidth", patternChild.getAttribute("eyewearwidth"));
                    obj.put("secondsrc", TextUtils.isEmpty(secondSrcName) ? "" : secondSrcPath);

                    // Each colored mask gets a fresh sub-mask type guid that groups its colors
                    // among the derived items and is also stored on the mask item.
                    String subMaskType = TemplateUtils.newGuid();
                    NodeList colorNodes = patternChild.getElementsByTagName("color");
                    // Add all the colors of the mask to the derived items, grouped by the mask's sub type.
                    for (int l = 0; l < colorNodes.getLength(); l++) {
                        // These color items are added at once, so they remain in the result even
                        // when a later missing file drops the pattern.
                        parseResult.derivedItems.add(createTemplateItem(subMaskType, colorNodes.item(l), -1, false, -1, -1, tagName, null, null, sourceType.name()));
                    }
                    masks.add(new MaskItem(guid, String.valueOf(j + 1), srcPath, obj.toString(), thumbnailPath, subMaskType, "", "", hairWarpingStrength));
                } else {
                    completeColor = false;
                    break;
                }
            }
        }

        // When several lipstick profiles or eyebrow modes are present, the last one read wins.
        for (int i = 0; i < lipstickProfileNodes.getLength(); i++) {
            String typeName = ((Element) lipstickProfileNodes.item(i)).getAttribute("type");
            lipstickProfile = new LipstickStyle(LipstickType.fromString(typeName));
        }

        for (int j = 0; j < eyebrowModeNode.getLength(); j++) {
            Element modeElement = (Element) eyebrowModeNode.item(j);
            eyebrowMode = EyebrowMode.fromString(modeElement.getAttribute("type"));
        }

        for (int j = 0; j < eyebrowMode3dNode.getLength(); j++) {
            Element modeElement = (Element) eyebrowMode3dNode.item(j);
            eyebrowMode3d = EyebrowMode.fromString(modeElement.getAttribute("type"));
        }

        // Pattern-palette links are stored before the file checks finish, so they also remain for
        // a pattern that is later dropped; put replaces links from an earlier pattern with the
        // same guid.
        parseResult.patternPalettes.put(guid, new ArrayList<>());
        for (int i = 0; i < patternColorNodes.getLength(); i++) {
            Element colorEl = ((Element) patternColorNodes.item(i));
            String colorGUID = colorEl.getAttribute("guid");
            // Colors without a guid attribute are not linked.
            if (!TextUtils.isEmpty(colorGUID)) {
                parseResult.patternPalettes.get(guid).add(new PatternPaletteInfo(guid, colorGUID, sourceType.name(), 1, null, "", "", PatternPaletteInfo.DEFAULT_OPTIONS, liveMakeupVersion));
            }
        }

        if (paletteNodes.getLength() > 0) {
            NodeList paletteGUIDNodes = ((Element) paletteNodes.item(0)).getElementsByTagName("palette_guid");
            for (int i = 0; i < paletteGUIDNodes.getLength(); i++) {
                Element paletteGUIDElement = (Element) paletteGUIDNodes.item(i);
                String paletteGUID = paletteGUIDElement.getTextContent().trim();
                String colorIntensity = paletteGUIDElement.getAttribute("color_intensities");
                // The color count of a link is the number of comma-separated intensities; an empty
                // attribute gives 0.
                String[] colorIntensities = colorIntensity.isEmpty() ? new String[0] : colorIntensity.split(",");
                int colorCount = colorIntensities != null ? colorIntensities.length : 0;
                // The radius attribute is passed to the link in the position the variable name
                // calls shine intensities.
                String shineIntensitiesArray = paletteGUIDElement.getAttribute("radius");
                Options options = PatternPaletteInfo.DEFAULT_OPTIONS;
                // Only lip art links copy every attribute of the palette_guid element into their
                // options; other modes use the default options.
                if (BeautyMode.LIP_ART == type) {
                    JsonObject jsonBuilder = new JsonObject();
                    NamedNodeMap attributes = paletteGUIDElement.getAttributes();
                    for (int j = 0; j < attributes.getLength(); j++) {
                        Node attr = attributes.item(j);
                        jsonBuilder.addProperty(attr.getNodeName(), attr.getNodeValue());
                    }
                    options = new Options(jsonBuilder, false);
                }
                parseResult.patternPalettes.get(guid).add(new PatternPaletteInfo(guid, paletteGUID, sourceType.name(), colorCount, colorIntensity, shineIntensitiesArray, "", options, liveMakeupVersion));
            }
        }

        // Optional keys are written only when set, so the resource JSON stays minimal; ombre range
        // is left out when it equals -1.0f.
        try {
            patternResource.put("lipstick_type", lipstickProfile.getType().name());
            if (eyebrowMode != EyebrowMode.NONE) {
                patternResource.put("eyebrow_mode", eyebrowMode.getValue());
            }
            if (eyebrowMode3d != EyebrowMode.NONE) {
                patternResource.put("eyebrow_mode_3d", eyebrowMode3d.getValue());
            }
            if (!TextUtils.isEmpty(wig_coloring_mode)) {
                patternResource.put("wig_coloring_mode", wig_coloring_mode);
            }
            if (!TextUtils.isEmpty(face_art_layer2)) {
                patternResource.put("face_art_layer2", face_art_layer2);
            }
            if (!TextUtils.isEmpty(wig_model_mode)) {
                patternResource.put("wig_model_mode", wig_model_mode);
            }
            if (!TextUtils.isEmpty(pattern_type)) {
                patternResource.put("type", pattern_type);
            }
            if (-1.0f != ombreRange) {
                patternResource.put("ombre_range", ombreRange);
            }
            if (TemplateConsts.UNIT_RANGE.contains(ombreLineOffsets)) {
                patternResource.put("ombre_line_offset", ombreLineOffsets);
            }
        } catch (Throwable e) {
            // Any failure while building the resource JSON is rethrown wrapped by
            // ExceptionUtils.wrap.
            throw ExceptionUtils.wrap(e);
        }
        boolean selected = !TextUtils.isEmpty(selectedGuid) && selectedGuid.equalsIgnoreCase(guid);

        // The thumbnail is stored as a full path, or "" when empty; the default color is converted
        // by TemplateUtils.toHexColor.
        pattern = new PatternInfo(guid, tagName, name, !TextUtils.isEmpty(thumbnail) ? baseUrl + thumbnail : "", sourceType.name(), supportModeStr, liveMakeupVersion, sourceType == SourceType.DOWNLOAD, patternEl.getAttribute("sku_guid"), patternResource.toString(), !TextUtils.isEmpty(defaultColor) ? TemplateUtils.toHexColor(defaultColor) : "", defaultColorGUID, !TextUtils.isEmpty(texture_supported_mode) ? texture_supported_mode : "", !TextUtils.isEmpty(hidden_in_room) ? hidden_in_room : "", selected, patternPosition, is_premium);
        // The pattern is kept only if its file path is empty or points to an existing file, in
        // addition to all mask files existing.
        completeColor &= (TextUtils.isEmpty(pattern.getFilePath()) || TemplateUtils.fileExists(pattern.getFilePath()));
        if (completeColor) {
            for (MaskItem mask : masks) {
                parseResult.masks.add(mask);
            }
            for (MaskEntry entry : maskEntries) {
                parseResult.maskEntries.add(entry);
            }
            parseResult.patternInfos.add(pattern);
        }
    }

    /**
     * Turns each color and level_color under a colors section into a derived item with its own
     * fresh group guid and an empty pattern link list keyed by the item's palette guid. Level
     * colors and plain colors whose title isn't in the excluded list also get a one-color palette
     * record, and a pattern_guid attribute adds a link from that palette to the pattern.
     */
    public final void parseColorElements(String title, Element colorsElement, List<String> engineColors, float liveMakeupVersion) {
        NodeList colorNodes = colorsElement.getElementsByTagName("color");
        NodeList levelColorNodes = colorsElement.getElementsByTagName("level_color");
        for (int i = 0; i < colorNodes.getLength(); i++) {
            Node colorItem = colorNodes.item(i);
            Element colorElement = (Element) colorItem;
            String sku_guid = colorElement.getAttribute("sku_guid");
            // SKU filtering applies to plain colors only; level colors below are always parsed.
            if (includeSkuItems || TextUtils.isEmpty(sku_guid)) {
                String colorIntensity = colorElement.getAttribute("intensity");
                String guid = TemplateUtils.newGuid();
                // Engine colors are matched to plain colors by position in the section.
                TemplateInfo item = createTemplateItem(guid, colorItem, TemplateConsts.parseInt(colorIntensity), false, -1, -1, title, engineColors != null && engineColors.size() > i ? engineColors.get(i) : null, null, sourceType.name());
                // The palette guid is the item's version when set, falling back to its name.
                String paletteGUID = !TextUtils.isEmpty(item.getVersion()) ? item.getVersion() : item.getName();
                parseResult.derivedItems.add(item);
                parseResult.patternsByGuid.put(paletteGUID, new ArrayList<>());

                // Colors of these five titles get no palette record or pattern link, only the
                // derived item and the empty link list.
                if (!title.equals("eye_shadow") && !title.equals("lipstick") && !title.equals("lip_art") && !title.equals("face_contour_pattern") && !title.equals("hair_dye")) {
                    String colorGUID = paletteGUID;
                    boolean selected = !TextUtils.isEmpty(selectedGuid) && selectedGuid.equalsIgnoreCase(colorGUID);
                    String colorNumber = colorElement.getAttribute("color_number");
                    Palette lookRecolor = new Palette(colorGUID, item.getName(),
                            1, "", "", sourceType.name(), liveMakeupVersion, -1, sourceType == SourceType.DOWNLOAD, colorElement.getAttribute("sku_guid"), title, colorElement.getAttribute("color_number"), "", selected);
                    parseResult.palettes.add(lookRecolor);
                    String patternGuid = colorElement.getAttribute("pattern_guid");
                    if (!TextUtils.isEmpty(patternGuid)) {
                        parseResult.patternsByGuid.get(colorGUID).add(new PatternPaletteInfo(patternGuid, lookRecolor.getGuid(), sourceType.name(), 1, colorIntensity, "", "", PatternPaletteInfo.DEFAULT_OPTIONS, liveMakeupVersion));
                    }
                }
            }
        }
        for (int i = 0; i < levelColorNodes.getLength(); i++) {
            Node colorItem = levelColorNodes.item(i);
            Element colorElement = (Element) colorItem;
            // Level color intensity goes through TemplateConsts.parseInt here, while plain color
            // intensity is also stored as the raw attribute text in its link.
            int colorIntensity = TemplateConsts.parseInt(colorElement.getAttribute("intensity"));
            String guid = TemplateUtils.newGuid();
            TemplateInfo item = createLevelColorItem(guid, colorIntensity, colorItem, title);
            String paletteGUID = !TextUtils.isEmpty(item.getVersion()) ? item.getVersion() : item.getName();
            parseResult.patternsByGuid.put(paletteGUID, new ArrayList<>());
            String colorGUID = paletteGUID;
            String patternGuid = colorElement.getAttribute("pattern_guid");
            boolean selected = !TextUtils.isEmpty(selectedGuid) && selectedGuid.equalsIgnoreCase(colorGUID);
            String colorNumber = colorElement.getAttribute("color_number");
            Palette lookRecolor = new Palette(colorGUID, item.getName(), 1, "", "", sourceType.name(), liveMakeupVersion, -1, sourceType == SourceType.DOWNLOAD, colorElement.getAttribute("sku_guid"), title, colorElement.getAttribute("color_number"), "", selected);
            parseResult.derivedItems.add(item);
            parseResult.palettes.add(lookRecolor);
            if (!TextUtils.isEmpty(patternGuid)) {
                parseResult.patternsByGuid.get(colorGUID).add(new PatternPaletteInfo(patternGuid, lookRecolor.getGuid(), sourceType.name(), 1, colorIntensity + "", "", "", PatternPaletteInfo.DEFAULT_OPTIONS, liveMakeupVersion));
            }
        }
    }

    /**
     * Entry point: opens the file, parses it with the platform DOM builder and fills the result in
     * order: sections in TemplateConsts.TAG_NAMES order, then presets, then translations. Any
     * failure is logged and stored in templateData.error instead of being thrown, and the result
     * keeps whatever was added before the failure.
     */
    public void parse2() {
        InputStream inputStream = null;
        try {
            // Only a prefix at position 0 counts; the rest of the path is opened through the app's
            // asset manager.
            if (filePath.indexOf("assets://") == 0) {
                // Remove the protocol
                String assetPath = filePath.substring("assets://".length());
                inputStream = Globals.getAppContext().getAssets().open(assetPath);
            } else {
                inputStream = new FileInputStream(filePath);
            }

            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream);
            // normalize merges adjacent text nodes, so text read by getTextContent is not split
            // across nodes.
            doc.getDocumentElement().normalize();

            // The first makeup element is the root; without one, root is null and the next line
            // fails into the catch.
            Element root = (Element) doc.getElementsByTagName("makeup").item(0);
            float liveMakeupVersion = TemplateConsts.parseFloat(root.getAttribute("version"));

            for (String tag : TemplateConsts.TAG_NAMES) {
                NodeList list = root.getElementsByTagName(tag);
                // Only the first element of each known section tag is parsed; missing sections are
                // skipped.
                if (list.getLength() == 0) continue;
                Element element = (Element) list.item(0);

                parseSectionChildren(tag, element, liveMakeupVersion);
            }
            // Presets must come after the sections, because their effects look up palettes,
            // pattern infos and items gathered by the section parsers.
            parsePresets(root.getElementsByTagName("preset"), liveMakeupVersion);
            parseTranslations(root.getElementsByTagName("Translation"));
        } catch (Throwable t) {
            Log.wtfWithThrowable("TemplateParser", "TemplateParser.parse()", t);
            templateData.error = t;
        } finally {
            // The stream is closed whether parsing succeeded or not; it is null if opening failed.
            IO.closeQuietly(inputStream);
        }

    }

    /**
     * Adds one localized name per locale for each Translation element, pairing the default-locale
     * text with that locale's text, the default locale included.
     */
    public final void parseTranslations(NodeList elementsByTagName) {
        for (int i = 0; i < elementsByTagName.getLength(); i++) {
            Node node = elementsByTagName.item(i);
            Map<LocaleEnum, String> map = getLocaleTextMap(node);
            for (LocaleEnum type : map.keySet()) {
                parseResult.localizedNames.add(new LocalizedName(type.name(), map.get(LocaleEnum.def), map.get(type)));
            }
        }
    }

    /**
     * True when a pattern with this guid was parsed from this file; patterns dropped for missing
     * files don't count.
     */
    public final boolean hasDownloadEntry(String tag) {
        return findFileEntry(tag) != null;
    }

    /**
     * Style elements become style entries only; unlike effect styles, no palette style record is
     * created.
     */
    public final void parseStyles(Element element) {
        NodeList lookNodes = element.getElementsByTagName("style");

        for (int i = 0; i < lookNodes.getLength(); i++) {
            Element styleElement = (Element) lookNodes.item(i);
            String guid = styleElement.getAttribute("guid");
            String innerRatio = styleElement.getAttribute("inner_ratio");
            String featherStrength = styleElement.getAttribute("feather_strength");
            // Inner ratio and feather strength are stored as raw attribute text.
            parseResult.styleEntries.add(new StyleInfo(guid, "", innerRatio, featherStrength, "", "", ""));
        }
    }

    /**
     * Add a content to the collection if the collection does not contain a content that has identical values of patternGuid, paletteGuid and sourceKey to the specified one.
     */
    public final void addUniqueItem(Collection<PatternPaletteInfo> collection, PatternPaletteInfo content) {
        // A null collection is ignored and nothing is added.
        if (collection != null) {
            for (PatternPaletteInfo item : collection) {
                if (TextUtils.equals(item.getPatternGuid(), content.getPatternGuid()) && TextUtils.equals(item.getPaletteGuid(), content.getPaletteGuid()) && TextUtils.equals(item.getSourceKey(), content.getSourceKey()))
                    return;
            }
            collection.add(content);
        }
    }

    /**
     * Groups the file paths of all items and derived items whose title equals lookTag by item
     * name, keeping encounter order within each group; resolveSharedGuid compares these lists.
     */
    public final Map<String/*tag*/, List<String/*path*/>> buildTemplateIndex(String lookTag) {
        Map<String, List<String>> map = new HashMap<>();
        for (TemplateInfo item : IterableUtils.concat(parseResult.items, parseResult.derivedItems)) {
            if (lookTag.equals(item.getTitle())) {
                List<String> group = map.get(item.getName());
                if (group == null) {
                    group = new ArrayList<>();
                }
                group.add(item.getFilePath());
                map.put(item.getName(), group);
            }
        }
        return map;
    }

    /**
     * Finds the engine color of the color at index in the given palette, for wig effects only; any
     * other title gives "".
     */
    public final String lookupEngineColor(String paletteGuid, String title, int index) {
        if (!"wig".equals(title)) {
            return "";
        }
        List<TemplateInfo> items = Collections.emptyList();
        // A palette parsed in this file is searched first, through its group's items; otherwise
        // the stored palette and its colors are read from the database.
        Palette lookup = findLookByGuid(paletteGuid);
        if (lookup != null) {
            items = getItemsByTag(lookup.getTag());
        } else {
            lookup = ColorInfoQuery.findPalette(DatabaseHelper.getDatabase(), paletteGuid);
            if (lookup != null)
                items = ColorDao.queryBySetId(DatabaseHelper.getDatabase(), lookup.getTag());
        }

        // The engine_color key is read from the JSON stored as the item's author; with no item the
        // JSON text is "", which throws and is caught, returning "".
        TemplateInfo item = items.size() > index ? items.get(index) : null;
        try {
            return new JSONObject(item != null ? item.getAuthor() : "").optString("engine_color");
        } catch (Throwable e) {
            Log.errorWithThrowable("TemplateParser", e.getMessage(), e);
            return "";
        }
    }

    /**
     * Returns the palette guid shared by the given items.
     * Non-default items that carry a version return it directly.
     * Otherwise the items' paths are matched against the parsed items grouped by name,
     * and the guid of the palette with the same look name and tag is returned.
     */
    public final String resolveSharedGuid(final List<TemplateInfo> items) {
        // A null or empty list gives "".
        if (CollectionUtils.isCollectionEmpty(items)) {
            return "";
        }

        // Matching by color files is done for default-source templates, or when the first item has
        // no version; a downloaded item with a version returns that version directly.
        if (sourceType == SourceType.DEFAULT || TextUtils.isEmpty(items.get(0).getVersion())) {
            final String lookTag = items.get(0).getTitle();
            // The items' file paths, in order, must equal one whole group of the index; with the
            // same files in another order, or a subset, nothing matches.
            List<String> catalog = FluentIterable.from(items).transform((item) -> getItemValue(item)).toList();
            for (Map.Entry<String, List<String>> e : buildTemplateIndex(lookTag).entrySet()) {
                if (catalog.equals(e.getValue())) {
                    // The palette must have the look name equal to the items' title and the tag
                    // equal to the matched group name; with no such palette the first item's
                    // version is returned, which may be "".
                    for (Palette palette : IterableUtils.concat(templateData.result.colorPalettes, templateData.result.palettes)) {
                        if (palette.getLookName().equals(lookTag) && palette.getTag().equals(e.getKey())) {
                            return palette.getGuid();
                        }
                    }
                }
            }
        }
        return items.get(0).getVersion();
    }

    /**
     * Returns items from the palettes section whose name equals tag, in parse order; derived items
     * are not searched.
     */
    public final List<TemplateInfo> getItemsByTag(String tag) {
        List<TemplateInfo> folderItems = new ArrayList<>();
        for (TemplateInfo e : templateData.result.items) {
            if (e.getName().equals(tag)) {
                folderItems.add(e);
            }
        }
        return folderItems;
    }

    /**
     * Empty or null names give "" rather than the bare base, so callers can tell "no file" from a
     * path.
     */
    public final String toFullPath(String name) {
        return !TextUtils.isEmpty(name) ? baseUrl + name : "";
    }

    /**
     * Parses text as a float and truncates it: "12.7" gives 12; empty, null or non-numeric text
     * gives -1.
     */
    public final int parseIntSafe(String text) {
        int value = 0;
        try {
            value = (int) Float.parseFloat(text);
        } catch (Throwable e) {
            value = -1;
        }
        return value;
    }

    /**
     * Searches color palettes before palettes and returns the first guid match; a null guid
     * matches nothing.
     */
    public final Palette findLookByGuid(String guid) {
        for (Palette look : IterableUtils.concat(templateData.result.colorPalettes, templateData.result.palettes)) {
            if (look.getGuid().equals(guid)) {
                return look;
            }
        }
        return null;
    }

    /**
     * Linear search of the parsed pattern infos by guid; returns null when none match.
     */
    public final PatternInfo findFileEntry(String tag) {
        for (PatternInfo entry : templateData.result.patternInfos) {
            if (entry.getGuid().equals(tag)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * False when the list is null or empty.
     */
    public final boolean isExcludedGuid(String guid) {
        return !CollectionUtils.isCollectionEmpty(excludedGuids) && excludedGuids.contains(guid);
    }

    /**
     * Empty guids are reported as not cached without querying the database.
     */
    public final boolean isCachedTemplate(String guid) {
        return !TextUtils.isEmpty(guid) && ColorInfoQuery.exists(database, guid);
    }

    public final boolean isCachedPattern(String guid) {
        return !TextUtils.isEmpty(guid) && PeltaRelCatalog.exists(database, guid);
    }

    /**
     * Known means parsed in this file as a palette or color palette; the database is not
     * consulted.
     */
    public final boolean isKnownLook(String guid) {
        return findLookByGuid(guid) != null;
    }

}
