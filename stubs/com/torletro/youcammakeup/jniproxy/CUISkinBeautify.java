// Plain stand-in for the native skin beautifier's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

/**
 * The skin beautify engine. Nothing is computed: a status call answers -1 (failed), a check false.
 */
public class CUISkinBeautify {

    public int getInternalModelVersion(UIFaceModelCacheVector cacheList) {
        return -1;
    }

    public int setInternalModelPaths(String detectModelPath, String alignModelPath, boolean aiTracking) {
        return -1;
    }

    public boolean isModelLoaded() {
        return false;
    }
}
