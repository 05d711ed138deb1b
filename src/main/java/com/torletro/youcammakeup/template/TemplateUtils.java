package com.torletro.youcammakeup.template;

import android.graphics.Point;
import android.text.TextUtils;

import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.EffectInfo;
import com.pf.ymk.template.TemplateInfo;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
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

    public static String generateGuid() {
        return newGuid();
    }

    public static String generateId() {
        return newGuid();
    }

    public static String generateTemplateId() {
        return newGuid();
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

    public static void createFolder(String folder) {
        ensureDirectory(folder);
    }

    public static void createDirectory(String folder) {
        ensureDirectory(folder);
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

    public static void copyFile(String src, String folder) {
        copyToFolder(src, folder);
    }

    public static void copyFileToFolder(String src, String folder) {
        copyToFolder(src, folder);
    }

    /** The sub folder of an exported template that holds a feature's files: the feature's tag. */
    public static String effectTypeToEffectExportName(String effectType) {
        return effectType;
    }

    public static String getFolderName(String effectType) {
        return effectTypeToEffectExportName(effectType);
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

    public static String toRelativePath(String effectType, String path) {
        return toOutputPath(effectType, path);
    }

    public static String resolvePath(String effectType, String path) {
        return toOutputPath(effectType, path);
    }

    // The same path under the names the feature serializers use.
    public static String toExportMaskPath(String effectType, String path) {
        return toOutputPath(effectType, path);
    }

    public static String exportPath(String effectType, String path) {
        return toOutputPath(effectType, path);
    }

    public static String toEffectPath(String effectType, String path) {
        return toOutputPath(effectType, path);
    }

    public static String resolveSrc(String effectType, String path) {
        return toOutputPath(effectType, path);
    }

    public static String toExportThumbnailPath(String effectType, String path) {
        return toOutputPath(effectType, path);
    }

    public static String resolveThumbnailPath(String effectType, String path) {
        return toOutputPath(effectType, path);
    }

    public static String toThumbnailPath(String effectType, String path) {
        return toOutputPath(effectType, path);
    }

    /** A thumbnail written with no feature folder: its file name, as the look preset writes it. */
    public static String resolveThumbnailPath(String path) {
        return toOutputPath("", path);
    }

    public static String toThumbnailPath(String path) {
        return toOutputPath("", path);
    }

    public static String toRelativeName(String path) {
        return toOutputPath("", path);
    }

    public static String toOutputThumbnail(String path) {
        return toOutputPath("", path);
    }

    /** A colour as template files write it: "00" and six upper-case hex digits (RRGGBB). */
    public static String colorToHex(YMKPrimitiveData.MakeupColor color) {
        return "00" + color.getColorCode();
    }

    /** An RGB colour value written as template files write colours (see colorToHex). */
    public static String toHexColor(int color) {
        return "00" + String.format(Locale.US, "%06X", color & 0xFFFFFF);
    }

    public static String colorToString(int color) {
        return toHexColor(color);
    }

    public static String getColorCode(YMKPrimitiveData.MakeupColor color) {
        return colorToHex(color);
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
    }
}
