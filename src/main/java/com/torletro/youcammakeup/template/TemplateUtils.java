package com.torletro.youcammakeup.template;

import android.graphics.Point;
import android.text.TextUtils;

import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.EffectInfo;
import com.pf.ymk.template.MaskItem;
import com.pf.ymk.template.Palette;
import com.pf.ymk.template.PatternInfo;
import com.pf.ymk.template.TemplateInfo;
import com.google.gson.Gson;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.utility.ZipUtils;

import data.favoritelook.LookRecord;
import favoritelook.FavoriteLook;
import isEditorBusy.LocalizedName;
import palette.PaletteStyle;
import style.StyleInfo;
import tattoo.MaskEntry;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Locale;
import java.util.UUID;

/**
 * Helpers shared by the template exporters, and the data handed to each feature's serializers.
 */
public final class TemplateUtils {

    private TemplateUtils() {
    }

    /** Steps that drop what was read from the template tables (PanelDataCenter's name caches). */
    private static final List<Runnable> templatesChangedListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    public static void addTemplatesChangedListener(Runnable listener) {
        templatesChangedListeners.add(listener);
    }

    /** After the template tables change: runs each registered step so cached names are read again. */
    public static void refreshTemplates() {
        for (Runnable listener : templatesChangedListeners) {
            listener.run();
        }
    }

    /** The makeup template format version this build reads: unset, so the default 0. */
    public static final int makeupVersion = 0;

    /** Whether the built-in templates wait for an update at the splash: no pending template update is kept, so false. */
    public static boolean needsUpdate() {
        return false;
    }

    /** The template version a download may require at most (DownloadMakeupHelper): the same value as makeupVersion. */
    public static final float CURRENT_VERSION = makeupVersion;

    /** The template version a saved look records: the same value as makeupVersion (both copies of the content version screen show it as the makeup version). */
    public static final float TEMPLATE_VERSION = makeupVersion;

    /** A SKU request's default "makeupVer" (SkuRequestTask's scale): the same value as makeupVersion. */
    public static final float DEFAULT_SCALE = makeupVersion;

    /** SkuDownloadOptions' default, handed to SkuRequestTask's scale ("makeupVer"): the same value as makeupVersion. */
    public static final float DEFAULT_PROGRESS_WEIGHT = makeupVersion;

    /** Unset: 0. */
    public static final float TREE_VERSION = 0F;

    /** Unset: 0. */
    public static final float scale = 0F;

    /** The version of a look built from restored session effects (RestoreSession): unset, 0. */
    public static final float NULL_TEMPLATE_ID = 0F;

    /** Whether the built-in templates are to be imported again beside the stored version check: no such request is kept, so false. */
    public static boolean shouldReimportBuiltIn() {
        return false;
    }

    /** Whether the built-in database is to be cleared before it is kept: no such request is kept, so false. */
    public static boolean shouldClearBuiltIn() {
        return false;
    }

    /** The union views over the template tables were made anew: cached names are read again. */
    public static void prepareTemplates(android.database.sqlite.SQLiteDatabase db) {
        refreshTemplates();
    }

    /** The built-in template tables were updated: cached names are read again. */
    public static void updateBuiltInTemplates(android.database.sqlite.SQLiteDatabase db) {
        refreshTemplates();
    }

    /**
     * A point as template files write it: "x,y".
     */
    public static String pointToString(Point point) {
        return point.x + "," + point.y;
    }

    /** A new random id for a look, name or colour group. */
    public static String newGuid() {
        return UUID.randomUUID().toString();
    }

    /** The "original" look: no effects, under the guid the looks lists use for it. */
    public static YMKPrimitiveData.Payload2 createOriginalLook() {
        return new YMKPrimitiveData.Payload2("default_original_looks", "", "", 1.0F, new com.pf.ymk.template.LocalizedString(),
                new com.pf.ymk.template.LocalizedString(), YMKPrimitiveData.SourceType.DEFAULT, Boolean.FALSE);
    }

    /** The look switcher's entry: no effects, under its own guid. */
    public static YMKPrimitiveData.Payload2 createSwitcherLook() {
        return new YMKPrimitiveData.Payload2("default_switcher_looks", "", "", 1.0F, new com.pf.ymk.template.LocalizedString(),
                new com.pf.ymk.template.LocalizedString(), YMKPrimitiveData.SourceType.DEFAULT, Boolean.FALSE);
    }

    /** A store look as the looks bar shows it: its look guid, thumbnail, name and description, keeping its metadata. */
    public static YMKPrimitiveData.Payload2 toLookData(com.torletro.youcammakeup.database.ymk.makeup.MakeupItemMetadata metadata) {
        com.pf.ymk.template.LocalizedString name = new com.pf.ymk.template.LocalizedString();
        name.setDefaultValue(metadata.getName());
        com.pf.ymk.template.LocalizedString description = new com.pf.ymk.template.LocalizedString();
        description.setDefaultValue(metadata.getDescription());
        YMKPrimitiveData.Payload2 look = new YMKPrimitiveData.Payload2(metadata.getLookGuid(), metadata.getThumbnailUrl(), "", 1.0F,
                name, description, YMKPrimitiveData.SourceType.DOWNLOAD, metadata.isEditable());
        look.setRawMetadata(metadata.toJson(), metadata.isDownloaded());
        return look;
    }

    /**
     * The name of the template the colour-picker console exports for a SKU: the SKU's id (the
     * intensity goes with the upload, not into the name).
     */
    public static String buildTemplate(String skuId, float intensity) {
        return skuId == null ? "" : skuId;
    }

    /**
     * Stand-in for the colour-picker console's template upload to its server, whose address is
     * unset: the upload fails, so the console shows its failure dialog.
     */
    public static io.reactivex.CompletableSource uploadTemplate(String name, float intensity) {
        return io.reactivex.Completable.error(new UnsupportedOperationException("no console server to upload template " + name));
    }

    /** True when path names a file that exists; empty or null gives false. */
    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** Makes folder and its parents where missing; fails when it cannot be made. */
    public static void ensureDirectory(String folder) {
        File dir = new File(folder);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new UncheckedIOException(new IOException("cannot create " + folder));
        }
    }

    /**
     * Copies the file at src into folder under its own name. An empty src copies nothing, so
     * optional files may be passed unchecked; a missing file or a failed copy fails.
     */
    public static void copyToFolder(String src, String folder) {
        if (TextUtils.isEmpty(src)) {
            return;
        }
        File source = new File(src);
        try {
            ensureDirectory(folder);
            Files.copy(source.toPath(), new File(folder, source.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The look's zip (.mklk) to share: the look's template records (ShareLookHelper.createTemplate, as JSON) and
     * its thumbnail, written into the look's temp folder and zipped to ShareLookHelper.getMklkPath; answers the
     * zip's path, or "" when it can't be written. The template XML writer has no content model,
     * so the records go as JSON; the support mode is not read (all the look's effects go in).
     */
    public static String createLookZip(MakeupState state, PanelDataCenter.SupportMode mode, String thumbnailUrl) {
        final String guid = state.getGuid();
        final String folder = ShareLookHelper.getTempDir(guid);
        try {
            ensureDirectory(folder);
            final String records = new Gson().toJson(ShareLookHelper.createTemplate(guid, state, YMKPrimitiveData.SourceType.CUSTOM));
            Files.write(new File(folder, guid + ".json").toPath(), records.getBytes(StandardCharsets.UTF_8));
            copyToFolder(thumbnailUrl, folder);
        } catch (IOException | UncheckedIOException e) {
            return "";
        }
        final File zip = new File(ShareLookHelper.getMklkPath(guid));
        return ZipUtils.zipFolder(zip, new File(folder), guid) ? zip.getPath() : "";
    }

    /** The sub folder of an exported template that holds a feature's files: the feature's tag. */
    public static String effectTypeToEffectExportName(String effectType) {
        return effectType;
    }

    /** The palette an effect row uses (the palette id of its extras). */
    public static String getPaletteGuid(EffectInfo effectInfo) {
        return effectInfo.getPaletteId();
    }

    /**
     * The path a template writes for a file copied into the export folder of effectType: the
     * feature's sub folder and the file name ("eye_shadow/mask.png"), the file name alone for an
     * empty effectType, and "" for an empty path.
     */
    public static String toOutputPath(String effectType, String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String name = new File(path).getName();
        return TextUtils.isEmpty(effectType) ? name : effectTypeToEffectExportName(effectType) + "/" + name;
    }

    /** A colour as template files write it: "00" and six upper-case hex digits (RRGGBB). */
    public static String colorToHex(YMKPrimitiveData.MakeupColor color) {
        return "00" + color.getColorCode();
    }

    /** An RGB colour value written as template files write colours (see colorToHex). */
    public static String toHexColor(int color) {
        return "00" + String.format(Locale.US, "%06X", color & 0xFFFFFF);
    }

    /** The engine's mask of a MaskInfo row. */
    public static YMKPrimitiveData.Mask toMask(MaskItem item) {
        return new YMKPrimitiveData.Mask(item.getPatternId(), item.getFilePath(), item.getExtraData(), item.getThumbnail(),
                item.getObbPath(), item.getOccluderPath(), item.getHairWarpingStrength());
    }

    /**
     * The colours of ColorInfo rows (ColorDao reads them into TemplateInfo: the colour's hex text in filePath, its
     * intensity in thumbnailPath, the ExtraData JSON in author), in the rows' order; a row whose colour can't be read
     * is left out.
     */
    public static List<YMKPrimitiveData.MakeupColor> toMakeupColors(List<TemplateInfo> rows) {
        final List<YMKPrimitiveData.MakeupColor> colors = new ArrayList<>();
        for (TemplateInfo row : rows) {
            final YMKPrimitiveData.MakeupColor color;
            try {
                color = new YMKPrimitiveData.MakeupColor(0xFF000000 | (int) Long.parseLong(row.getFilePath().trim(), 16));
            } catch (RuntimeException e) {
                continue;
            }
            color.setIntensity(parseInt(row.getThumbnailPath(), 0));
            final org.json.JSONObject extra = parseJson(row.getAuthor());
            color.setShimmer(Boolean.parseBoolean(extra.optString("is_shimmer")) || "1".equals(extra.optString("is_shimmer")));
            color.setShimmerIntensity(parseInt(extra.optString("shimmer_intensity"), 0));
            color.setShineIntensity(parseInt(extra.optString("shine_intensity"), 0));
            color.setLevelDefault(parseInt(extra.optString("level_default"), 0));
            color.setLevelMax(parseInt(extra.optString("level_max"), 0));
            color.setEngineColors(parseEngineColors(extra.optString("engine_color")));
            colors.add(color);
        }
        return colors;
    }

    /** An engine_color text as the template writers write it ("v0,v1,...", eight slots) as values; an empty slot is -1. */
    private static int[] parseEngineColors(String text) {
        final int[] values = {-1, -1, -1, -1, -1, -1, -1, -1};
        final String[] slots = text.split(",", -1);
        for (int i = 0; i < values.length && i < slots.length; i++) {
            values[i] = parseInt(slots[i], -1);
        }
        return values;
    }

    private static int parseInt(String text, int fallback) {
        try {
            return TextUtils.isEmpty(text) ? fallback : (int) Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static org.json.JSONObject parseJson(String text) {
        try {
            return TextUtils.isEmpty(text) ? new org.json.JSONObject() : new org.json.JSONObject(text);
        } catch (org.json.JSONException e) {
            return new org.json.JSONObject();
        }
    }

    /** Whether the color_is_shimmer node at index says so ("1", as the serializers write it, or "true"); false past the list. */
    public static boolean isShimmerAt(org.w3c.dom.NodeList isShimmerNodes, int index) {
        if (isShimmerNodes == null || index >= isShimmerNodes.getLength()) {
            return false;
        }
        final String text = isShimmerNodes.item(index).getTextContent().trim();
        return "1".equals(text) || Boolean.parseBoolean(text);
    }

    /** A colour's hex text as a template file gives it ("00RRGGBB" or "RRGGBB") in the same written form. */
    public static String toHexColor(String hexText) {
        return toHexColor((int) Long.parseLong(hexText.trim(), 16));
    }

    /**
     * What one feature of a look hands to its serializers when the look is written as a template:
     * its effects, the patterns and palettes they use, the colours of each effect's asset (by asset
     * guid) and the folder the template is exported to (ending in '/': the serializers append
     * their sub folder to it).
     */
    public static class ProcessGeneratorData {
        public final List<EffectInfo> effects;
        public final List<YMKPrimitiveData.ItemInfo> patterns;
        public final Collection<YMKPrimitiveData.PaletteData> palettes;
        public final Map<String, List<TemplateInfo>> templateInfos;
        public final String exportFolder;
        /** The channel whose template database the export reads: the default channel (no caller names another). */
        public final ChannelUnit.ChannelId context = ChannelUnit.getDefaultChannelId();

        public ProcessGeneratorData(List<EffectInfo> effects) {
            this(effects, Collections.<YMKPrimitiveData.ItemInfo>emptyList(),
                    Collections.<YMKPrimitiveData.PaletteData>emptyList(),
                    Collections.<String, List<TemplateInfo>>emptyMap(), "");
        }

        public ProcessGeneratorData(List<EffectInfo> effects, List<YMKPrimitiveData.ItemInfo> patterns,
                                    Collection<YMKPrimitiveData.PaletteData> palettes,
                                    Map<String, List<TemplateInfo>> templateInfos, String exportFolder) {
            this.effects = effects;
            this.patterns = patterns;
            this.palettes = palettes;
            this.templateInfos = templateInfos;
            this.exportFolder = exportFolder;
        }

        /** Whether the feature has effects to write. */
        public boolean isEnabled() {
            return !effects.isEmpty();
        }
    }

    /** What TemplateParser is asked to read: the template's folder (base URL) and file, its source and selection. */
    public static class ParseParams {
        public final String baseUrl;
        public final String relativePath;
        public final YMKPrimitiveData.SourceType sourceType;
        public final boolean includeSkuItems;
        public final String selectedGuid;
        public final List<String> excludedGuids;

        public ParseParams(String baseUrl, String relativePath, YMKPrimitiveData.SourceType sourceType,
                           boolean includeSkuItems, String selectedGuid, List<String> excludedGuids) {
            this.baseUrl = baseUrl;
            this.relativePath = relativePath;
            this.sourceType = sourceType;
            this.includeSkuItems = includeSkuItems;
            this.selectedGuid = selectedGuid;
            this.excludedGuids = excludedGuids;
        }
    }

    /** A parse in progress: the rows read so far and the error that stopped it, if any. */
    public static class ParseContext {
        public final ParseResult result = new ParseResult();
        public Throwable error;

        // The parts of a parsed template that the makeup download reads (DownloadMakeupHelper).
        public List<DownloadComponent> getComponents() {
            return result.downloads;
        }

        public List<FavoriteLook> getFavoriteLooks() {
            return result.lookDetails;
        }

        public List<PatternInfo> getPatterns() {
            return result.patternInfos;
        }

        public Throwable getError() {
            return error;
        }
    }

    /** The table rows TemplateParser reads from a template, to be stored by the importer. */
    public static class ParseResult {
        public final List<Palette> palettes = new ArrayList<>();
        public final List<Palette> colorPalettes = new ArrayList<>();
        public final List<TemplateInfo> items = new ArrayList<>();
        public final List<TemplateInfo> derivedItems = new ArrayList<>();
        public final Map<String, List<TemplateInfo>> itemsByName = new HashMap<>();
        public final List<EffectInfo> effects = new ArrayList<>();
        public final List<PatternInfo> patternInfos = new ArrayList<>();
        // PatternPaletteInfo rows by palette guid (patternsByGuid) and by pattern guid (patternPalettes).
        public final Map<String, List> patternsByGuid = new HashMap<>();
        public final Map<String, List> patternPalettes = new HashMap<>();
        public final List<MaskItem> masks = new ArrayList<>();
        public final List<MaskEntry> maskEntries = new ArrayList<>();
        public final List<StyleInfo> styleEntries = new ArrayList<>();
        public final List<PaletteStyle> styleRecords = new ArrayList<>();
        public final List<LocalizedName> localizedNames = new ArrayList<>();
        public final List<FavoriteLook> lookDetails = new ArrayList<>();
        public final List<LookRecord> looks = new ArrayList<>();
        public final List<DownloadComponent> downloads = new ArrayList<>();
    }

    /** A part of a template whose files must be downloaded before it can be used. */
    public static class DownloadComponent {
        public enum Type {
            MAKEUP,
            ACCESSORY
        }

        public final String guid;
        public final Type type;

        public DownloadComponent(String guid, Type type) {
            this.guid = guid;
            this.type = type;
        }

        public String getGuid() {
            return guid;
        }

        public Type getType() {
            return type;
        }
    }
}
