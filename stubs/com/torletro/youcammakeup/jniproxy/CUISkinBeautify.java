// Plain stand-in for the native skin beautifier's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

/**
 * The skin beautify engine. Nothing is computed: a session's start and a warp answer 0 (done), and a warp leaves the
 * destination as it is (the helper makes it from the source, so the image shows unchanged: no deformation is
 * computed); every other status call answers -1 (failed), a check false (but isModelLoaded answers true: there are
 * no models to await).
 */
public class CUISkinBeautify {

    public int getInternalModelVersion(UIFaceModelCacheVector cacheList) {
        return -1;
    }

    public int setInternalModelPaths(String detectModelPath, String alignModelPath, boolean aiTracking) {
        return -1;
    }

    // No models to load here, so none is awaited (the slim room's face set-up waits on this on the beautifier's thread).
    public boolean isModelLoaded() {
        return true;
    }

    // The beautify session's calls (VenusSkinBeautifyHelper): nothing is drawn; the session's start on a face (the slim
    // room on a portrait) and a warp succeed.
    public int initBeautify(CImageBuffer image, UIFaceRect faceRect, UIFaceAlignmentData alignmentData) {
        return 0;
    }

    public int initFaceAlignment(int imageWidth, int imageHeight, int faceCount, UIFaceAlignmentDataAll faces, int faceIndex) {
        return -1;
    }

    public int uninitBeautify() {
        return -1;
    }

    public int applyBeautify(CImageBuffer src, CImageBuffer dst, UIFaceModifiedROI roi) {
        return -1;
    }

    public int applySkinSmoothing(CImageBuffer src, CImageBuffer dst, UIFaceModifiedROI roi, UIFaceAlignmentData alignmentData) {
        return -1;
    }

    public int removeSkinSmoothing(CImageBuffer src, CImageBuffer dst, UIFaceModifiedROI roi, UIFaceAlignmentData alignmentData) {
        return -1;
    }

    public int warp(CImageBuffer src, CImageBuffer dst, int width, int height, UIWarpParameter parameter, UIFaceModifiedROI roi) {
        return 0;
    }

    public int checkNormalStatus() {
        return -1;
    }

    public int checkAltStatus() {
        return -1;
    }

    public int getDetectionStatus() {
        return -1;
    }

    public boolean isBeautifyEnabled() {
        return false;
    }

    public boolean isSkinSmoothEnabled() {
        return false;
    }
}
