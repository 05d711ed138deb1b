/*
 * Keeps one static, process-wide suffix and splices it into asset paths and Android resource
 * names, so callers can reach variant files by name. appendSuffixForMode limits this to the modes
 * in suffixedModes, and setSuffix must run before lookups for them to change.
 */
package com.pf.ymk.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.common.collect.ImmutableSet;
import com.google.common.io.Files;

public final class ResourceSuffix {

    /**
     * Empty means no suffixing: appendSuffix then returns paths exactly as given.
     */
    public static String suffix = "";

    // Hardcoded list of suffixed modes.
    public static final ImmutableSet<BeautyMode> suffixedModes = ImmutableSet.of(
            BeautyMode.WIG, BeautyMode.FACE_ART
    );

    public static String appendSuffix(String path) {
        if (!TextUtils.isEmpty(suffix) && isAssetsPath(path)) {
            String extension = Files.getFileExtension(path);
            if (TextUtils.isEmpty(extension)) {
                path += "_" + suffix;
            } else {
                int extIndex = path.lastIndexOf("." + extension);
                path = path.substring(0, extIndex) + "_" +
                        suffix + path.substring(extIndex);
            }
        }
        return path;
    }

    // Hardcoded list of suffixed modes.
    public static String appendSuffixForMode(final String path, BeautyMode beautyMode) {
        return suffixedModes.contains(beautyMode) ? appendSuffix(path) : path;
    }

    public static String getSuffix() {
        return suffix;
    }

    public static void setSuffix(String suffix) {
        ResourceSuffix.suffix = suffix;
    }

    public static boolean isAssetsPath(String uri) {
        return (uri.indexOf("assets://") == 0);
    }

    public static Integer getResourceIdWithSuffix(Integer resourceId,
                                                  Context context,
                                                  String defType) {
            // The suffix is lowercased, so entry icon with suffix Dark looks up icon_dark;
            // getIdentifier returns 0 when no such resource exists.
            String modSuffix = TextUtils.isEmpty(suffix) ? "" : "_" + suffix.toLowerCase();
            String resName = context.getResources().getResourceEntryName(resourceId) + modSuffix;
            return context.getResources().getIdentifier(resName, defType, context.getPackageName());
    }
}
