/*
 * Manages the on-disk cache of mask and thumbnail images under two folders of the app cache path,
 * plus two in-memory path lists. Paths are built from a key and a mode or effect name. hasMask and
 * hasThumb check whether a file exists at such a path, the getters return the path or null, and
 * saveMask and saveThumb write JPEGs there. dumpToCache writes a raw image buffer to a random name
 * under maskDir. The static block creates both folders when the class first loads.
 */
package com.torletro.youcammakeup.kernelctrl;

import android.graphics.Bitmap;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.jniproxy.UIFaceModelCacheVector;
import com.torletro.youcammakeup.jniproxy.UIPeltaRelMode;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.pf.common.utility.FileUtils;
import com.pf.common.utility.ImageUtils2;

import java.io.File;
import java.util.UUID;

public class PeltaRelCache {
    public static UIFaceModelCacheVector maskCache = new UIFaceModelCacheVector();
    public static UIFaceModelCacheVector thumbCache = new UIFaceModelCacheVector();
    public static final String maskDir = Globals.getCachePath() + "/peltaRelMask";
    public static final String thumbDir = Globals.getCachePath() + "/peltaRelThumb";

    static {
        createCacheDirs();
    }

    /**
     * Leaves maskCache with exactly the one given path, which getFirstMaskPath then returns.
     */
    public static void resetMaskCache(String maskPath) {
        maskCache.clear();
        maskCache.add(maskPath);
    }

    public static void addThumbCache(String thumbPath) {
        thumbCache.add(thumbPath);
    }

    public static void saveMask(String key, UIPeltaRelMode mode, Bitmap maskBitmap, boolean isSquare){
        String maskPath = buildMaskPath(key, mode, isSquare);
        // The check is on thumbDir because buildMaskPath puts mask files there as well.
        if (!new File(thumbDir).exists()) {
            createCacheDirs();
        }
        ImageUtils2.saveBitmap(maskBitmap, Bitmap.CompressFormat.JPEG, maskPath);
    }

    public static void saveThumb(String key, String effectName, Bitmap thumbBitmap){
        String thumbPath = buildThumbPath(key, effectName);
        if (!new File(thumbDir).exists()) {
            createCacheDirs();
        }
        ImageUtils2.saveBitmap(thumbBitmap, Bitmap.CompressFormat.JPEG, thumbPath);
    }

    public static void resetCaches() {
        clearCaches();
        // clearCaches deletes maskDir itself, so the folders must be made again before the next
        // dump.
        createCacheDirs();
    }

    public static void clearCaches() {
        // Only maskDir is deleted from disk; files under thumbDir, masks included, stay, while
        // both path lists are emptied.
        FileUtils.deleteRecursively(new File(maskDir));
        maskCache.clear();
        thumbCache.clear();
    }

    public static void createCacheDirs() {
        new File(maskDir).mkdirs();
        new File(thumbDir).mkdirs();
    }

    public static String dumpToCache(ImageBufferWrapper imageBufferWrapper) {
        if (!new File(maskDir).exists()) {
            createCacheDirs();
        }
        String cacheName = "";
        // Returns the full path of the dump under maskDir, or an empty string when there is no
        // wrapper or no buffer.
        if (imageBufferWrapper != null && imageBufferWrapper.getImageBuffer() != null) {
            String cachePath = newTempPath();
            imageBufferWrapper.getImageBuffer().dumpToFile(cachePath);
            return cachePath;
        }
        return cacheName;
    }

    public static String getFirstMaskPath() {
        return isMaskCacheEmpty() ? "" : maskCache.get(0);
    }

    public static String getLastThumbPath() {
        // size() is narrowed to int for get; an empty list gives an empty string instead.
        return isThumbCacheEmpty() ? "" : thumbCache.get((int) (thumbCache.size() - 1));
    }

    public static String getMaskPath(String key, UIPeltaRelMode mode) {
        // Always looks for the non-square variant; getMaskPathIfExists covers square masks.
        // Returns null when the key is empty or no file exists.
        String maskPath = null;
        if (!key.isEmpty()) {
            if (hasMask(key, mode, false)) {
                maskPath = buildMaskPath(key, mode, false);
            }
        }
        return maskPath;
    }

    public static String getMaskPathIfExists(String key, UIPeltaRelMode mode, boolean isSquare) {
        String maskPath = null;
        if (!key.isEmpty()) {
            if (hasMask(key, mode, isSquare)) {
                maskPath = buildMaskPath(key, mode, isSquare);
            }
        }
        return maskPath;
    }

    public static String getThumbPathIfExists(String key, String effectIntensity) {
        String thumbPath = null;
        if (!key.isEmpty() && !effectIntensity.isEmpty()) {
            if (hasThumb(key, effectIntensity)) {
                thumbPath = buildThumbPath(key, effectIntensity);
            }
        }
        return thumbPath;
    }

    public static boolean hasMask(String key, UIPeltaRelMode effectMode, boolean isSquare) {
        String maskPath = buildMaskPath(key, effectMode, isSquare);
        return new File(maskPath).exists();
    }

    public static boolean hasThumb(String key, String effectName) {
        String thumbPath = buildThumbPath(key, effectName);
        return new File(thumbPath).exists();
    }

    public static boolean isMaskCacheEmpty() {
        return maskCache.isEmpty();
    }

    public static boolean isThumbCacheEmpty() {
        return thumbCache.isEmpty();
    }

    public static String newTempPath() {
        return maskDir + "/" + java.util.UUID.randomUUID();
    }

    /**
     * Example: key k1 with a mode whose name() is M gives thumbDir/k1_M, or thumbDir/k1_M_square
     * when isSquare is true.
     */
    public static String buildMaskPath(String key, UIPeltaRelMode mode, boolean isSquare) {
        if (isSquare) {
            return thumbDir + "/" + key + "_" + mode.name() + "_square";
        }
        return thumbDir + "/" + key + "_" + mode.name();
    }

    public static String buildThumbPath(String key, String effectName){
        // Same key_name scheme as buildMaskPath, with no suffix.
        return thumbDir + "/" + key + "_" + effectName;
    }
}
