// Plain stand-in for the native skin-care AI engine's Java proxy: the native library is not available on this host.
package com.torletro.youcammakeup.jniproxy;

import skincare.SkinFeatureResult;
import skincare.SkinScoreReport;

/**
 * The skin analysis engine, built over the photo engine whose face data it reads. Nothing is
 * analyzed: every call answers false (failed) and fills nothing.
 */
public class CUISkinCareAI {

    public CUISkinCareAI(String libraryPath, CUIVenusPhoto photo) {
    }

    public boolean getModelVersions(String[] versions) {
        return false;
    }

    public boolean setSkinCareModelPaths(String skinMap, String skinAge, String darkCircle, String moisture, String oiliness,
                                         String redness, String texture, String wrinkle, String ageSpot, String acne,
                                         String eyeBag, String darkCircleV2, String pore, String radiance, String firmness,
                                         String droopyUpperEyelid, String droopyLowerEyelid) {
        return false;
    }

    public boolean setOption(String name, String value) {
        return false;
    }

    public boolean resetSkinAnalysis() {
        return false;
    }

    public boolean analyzeImage(CImageBuffer image, VenusPhotoFaceAlignData faceAlignData, int[] imageQualities, int[] faceBounds) {
        return false;
    }

    public boolean getAnalyzedImage(CImageBuffer image, String[] features) {
        return false;
    }

    public boolean getSkinAnalysisReport(CImageBuffer image, VenusPhotoFaceAlignData faceAlignData, SkinFeatureResult[] results) {
        return false;
    }

    public boolean getOverallScore(String[] features, SkinScoreReport report) {
        return false;
    }
}
