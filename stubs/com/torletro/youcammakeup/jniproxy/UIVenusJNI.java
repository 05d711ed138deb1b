// Plain stand-in for the native engine's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

import java.nio.ByteBuffer;

/**
 * Entry points of the native photo engine. The face detection and alignment are CascadeFaceFinder's (an image's
 * faces found by OpenCV's face cascade, their points placed from each box); nothing else is computed: a status call
 * answers -1 (failed), a count or progress 0, a check false (but IsModelLoaded answers true: there are no models to
 * await; GetValsaVelInternalModelVersion names the facelift models, which the app downloads, and
 * SetValsaVelInternalModelPaths answers 0 when their files are there), and the native object pointers are 0.
 */
public final class UIVenusJNI {
    private UIVenusJNI() {
    }

    public static int CUIVenusPhoto_AnalyzeImage(long arg0, CUIVenusPhoto arg1, long arg2, CImageBuffer arg3) {
        return CascadeFaceFinder.analyze(arg1, arg3);
    }

    public static boolean CUIVenusPhoto_AnalyzeSampleImage(long arg0, CUIVenusPhoto arg1, long arg2, CImageBuffer arg3, long arg4, UIFaceRect arg5, long arg6, UIFaceAlignmentData arg7, long arg8, UIEyebrow3dEditPoints arg9, long arg10, UIEyebrow3dEditPoints arg11, float arg12, float arg13) {
        return false;
    }

    public static int CUIVenusPhoto_ChangeWigColor(long arg0, CUIVenusPhoto arg1, long arg2, UIWigColor arg3, float arg4) {
        return -1;
    }

    public static int CUIVenusPhoto_ContinueWarpWigInLocal(long arg0, CUIVenusPhoto arg1, long arg2, UIFacePoint arg3) {
        return -1;
    }

    public static boolean CUIVenusPhoto_DeepDetectPeltaRelMask__SWIG_0(long arg0, CUIVenusPhoto arg1, long arg2, CImageBuffer arg3, long arg4, UIFaceRectVector arg5, int arg6, boolean arg7) {
        return false;
    }

    public static boolean CUIVenusPhoto_DeepDetectPeltaRelMask__SWIG_1(long arg0, CUIVenusPhoto arg1, long arg2, CImageBuffer arg3, long arg4, UIFaceRect arg5, boolean arg6) {
        return false;
    }

    public static boolean CUIVenusPhoto_DeleteFaceInfo(long arg0, CUIVenusPhoto arg1, long arg2, UIFaceRect arg3) {
        return false;
    }

    public static boolean CUIVenusPhoto_DetectOpenMouth(long arg0, CUIVenusPhoto arg1, long arg2, UIFaceRect arg3) {
        return false;
    }

    public static boolean CUIVenusPhoto_DilateMask(long arg0, CUIVenusPhoto arg1, long arg2, CImageBuffer arg3, int arg4) {
        return false;
    }

    public static boolean CUIVenusPhoto_DumpWigOffsetData(long arg0, CUIVenusPhoto arg1, String arg2) {
        return false;
    }

    public static int CUIVenusPhoto_EndWarpWigInLocal(long arg0, CUIVenusPhoto arg1, long arg2, UIWarpedWigImageInfo arg3, long arg4, CImageBuffer arg5) {
        return -1;
    }

    public static void CUIVenusPhoto_FlipWig(long arg0, CUIVenusPhoto arg1, boolean arg2) {
    }

    public static int CUIVenusPhoto_GeneratePeltaRelThumbnail(long arg0, CUIVenusPhoto arg1, long arg2, CImageBuffer arg3, long arg4, UIColor arg5, int arg6) {
        return -1;
    }

    public static int CUIVenusPhoto_GetAutoWigLuminanceParameter(long arg0, CUIVenusPhoto arg1, long arg2, UIFaceRect arg3, long arg4, UIWigLuminance arg5) {
        return -1;
    }

    public static boolean CUIVenusPhoto_GetConcealerDiffMask(long arg0, CUIVenusPhoto arg1, long arg2, CImageBuffer arg3) {
        return false;
    }

    public static boolean CUIVenusPhoto_GetDarkCircleDiffMask(long arg0, CUIVenusPhoto arg1, long arg2, CImageBuffer arg3) {
        return false;
    }

    public static int CUIVenusPhoto_GetEarringNaturalLookingModelAndTranslation(long arg0, CUIVenusPhoto arg1, long arg2, CImageBuffer arg3, long arg4, UIFacePoint arg5, long arg6, UIFacePoint arg7, long arg8, UIFacePoint arg9, long arg10, UIFacePoint arg11, long arg12, UIFaceRect arg13, long arg14, UIFaceAlignmentData arg15, long arg16, UITransform arg17, long arg18, UITransform arg19) {
        return -1;
    }

    public static boolean CUIVenusPhoto_GetEmulationModelVersion(long arg0, CUIVenusPhoto arg1, long arg2, UIFaceModelCacheVector arg3) {
        return false;
    }

    public static boolean CUIVenusPhoto_GetEyeBagDiffMask(long arg0, CUIVenusPhoto arg1, long arg2, CImageBuffer arg3) {
        return false;
    }

    public static boolean CUIVenusPhoto_GetEyebrow3DEditPoints(long arg0, CUIVenusPhoto arg1, long arg2, UIEyebrow3dEditPoints arg3, long arg4, UIEyebrow3dEditPoints arg5) {
        return false;
    }

    public static int CUIVenusPhoto_GetEyebrowOriginalColor(long arg0, CUIVenusPhoto arg1, long arg2, UIFaceRect arg3, long arg4, UIIntVector arg5) {
        return -1;
    }

    public static int CUIVenusPhoto_GetEyewearNaturalLookingModelAndTranslation(long arg0, CUIVenusPhoto arg1, long arg2, CImageBuffer arg3, long arg4, UIFacePoint arg5, long arg6, UIFacePoint arg7, int arg8, long arg9, UIFaceRect arg10, long arg11, UIFaceAlignmentData arg12, long arg13, UITransform arg14) {
        return -1;
    }

    public static int CUIVenusPhoto_GetFaceAlignmentData(long arg0, CUIVenusPhoto arg1, long arg2, UIFaceRect arg3, long arg4, UIFaceAlignmentData arg5) {
        return CascadeFaceFinder.align(arg3, arg5) ? 0 : -1;
    }

    public static boolean CUIVenusPhoto_GetFaceAlignmentDataForSticker(long arg0, CUIVenusPhoto arg1, long arg2, UIFaceRect arg3, long arg4, UIMakeupLiveFaceAlignData arg5) {
        return false;
    }

    public static int CUIVenusPhoto_GetFaceInfos(long arg0, CUIVenusPhoto arg1, int arg2, long arg3, UIFaceRectVector arg4) {
        return CascadeFaceFinder.faceInfos(arg1, arg4);
    }

    public static int CUIVenusPhoto_GetFaceMetadata(long arg0, CUIVenusPhoto arg1, int arg2, long arg3, UIFaceMetadataVector arg4) {
        return -1;
    }

    public static boolean CUIVenusPhoto_GetFacePointFromFaceAlignData(long arg0, CUIVenusPhoto arg1, int arg2, long arg3, UIMakeupLiveFaceAlignData arg4, long arg5, UIFacePoint arg6) {
        return false;
    }

    public static boolean CUIVenusPhoto_GetFacePose(long arg0, CUIVenusPhoto arg1, long arg2, UIFaceRect arg3, long arg4, UIPose arg5) {
        return false;
    }

    public static int CUIVenusPhoto_GetHairbandNaturalLookingModelAndTranslation(long arg0, CUIVenusPhoto arg1, long arg2, CImageBuffer arg3, long arg4, UIFacePoint arg5, long arg6, UIFacePoint arg7, long arg8, UIFaceRect arg9, long arg10, UIFaceAlignmentData arg11, long arg12, UITransform arg13) {
        return -1;
    }

    public static int CUIVenusPhoto_GetHatNaturalLookingModelAndTranslation(long arg0, CUIVenusPhoto arg1, long arg2, CImageBuffer arg3, long arg4, UIFacePoint arg5, long arg6, UIFacePoint arg7, long arg8, UIFaceRect arg9, long arg10, UIFaceAlignmentData arg11, long arg12, UITransform arg13) {
        return -1;
    }

    public static float CUIVenusPhoto_GetInferenceFPS(long arg0, CUIVenusPhoto arg1) {
        return 0;
    }

    public static int CUIVenusPhoto_GetInternalModelVersion(long arg0, CUIVenusPhoto arg1, long arg2, UIFaceModelCacheVector arg3) {
        return -1;
    }

    public static int CUIVenusPhoto_GetIrisRadius(long arg0, CUIVenusPhoto arg1, long arg2, UIFaceRect arg3, long arg4, UIIrisRadius arg5, long arg6, UIIrisRadius arg7) {
        return -1;
    }

    public static boolean CUIVenusPhoto_GetIsMaskDetected(long arg0, CUIVenusPhoto arg1, long arg2, UIFaceRect arg3) {
        return false;
    }

    public static int CUIVenusPhoto_GetLookParameters(long arg0, CUIVenusPhoto arg1, long arg2, UILookParameters arg3, int arg4, long arg5, UILookParameters arg6) {
        return -1;
    }

    public static boolean CUIVenusPhoto_GetMakeupImage(long arg0, CUIVenusPhoto arg1, long arg2, CImageBuffer arg3, long arg4, CImageBuffer arg5, long arg6, UIVenusPipelineSettings arg7, long arg8, UIFaceMetadataVector arg9) {
        return false;
    }

    public static int CUIVenusPhoto_GetNecklaceNaturalLookingModelAndTranslation(long arg0, CUIVenusPhoto arg1, long arg2, CImageBuffer arg3, long arg4, UIFacePoint arg5, long arg6, UIFacePoint arg7, long arg8, UIFaceRect arg9, long arg10, UIFaceAlignmentData arg11, long arg12, UITransform arg13, long arg14, UIFacePoint arg15, long arg16, UIFacePoint arg17, float arg18) {
        return -1;
    }

    public static boolean CUIVenusPhoto_GetPeltaRelMask(long arg0, CUIVenusPhoto arg1, long arg2, CImageBuffer arg3) {
        return false;
    }

    public static boolean CUIVenusPhoto_GetPoreDiffMask(long arg0, CUIVenusPhoto arg1, long arg2, CImageBuffer arg3) {
        return false;
    }

    public static boolean CUIVenusPhoto_GetPreciseFaceRect(long arg0, CUIVenusPhoto arg1, int arg2, int arg3, long arg4, UIMakeupLiveFaceAlignData arg5, long arg6, UIFaceRect arg7) {
        return false;
    }

    public static int CUIVenusPhoto_GetRecommendFaceContour(long arg0, CUIVenusPhoto arg1, String arg2, long arg3, UIIntPoint arg4, int arg5, long arg6, UIColorVector arg7, long arg8, UIRecommendFaceContour arg9) {
        return -1;
    }

    public static int CUIVenusPhoto_GetRecommendFaceContourPalette(long arg0, CUIVenusPhoto arg1, int arg2, long arg3, UIColorVector arg4, long arg5, UIIntVector arg6, long arg7, UIIntVector arg8) {
        return -1;
    }

    public static int CUIVenusPhoto_GetRecommendFoundation(long arg0, CUIVenusPhoto arg1, long arg2, UIColorVector arg3) {
        return -1;
    }

    public static boolean CUIVenusPhoto_GetRednessDiffMask(long arg0, CUIVenusPhoto arg1, long arg2, CImageBuffer arg3) {
        return false;
    }

    public static boolean CUIVenusPhoto_GetUnevennessDiffMask(long arg0, CUIVenusPhoto arg1, long arg2, CImageBuffer arg3) {
        return false;
    }

    /** The facelift models' file names (contour second step, makeup region, eyeglass detection) in the folder the app downloads them to. */
    public static final String[] VALSAVEL_MODELS = {"valsavel_contour.model", "valsavel_makeup_region.model", "valsavel_eyeglass.model"};

    public static int CUIVenusPhoto_GetValsaVelInternalModelVersion(long arg0, CUIVenusPhoto arg1, long arg2, UIFaceModelCacheVector arg3) {
        for (String model : VALSAVEL_MODELS) {
            arg3.add(model);
        }
        return 0;
    }

    public static int CUIVenusPhoto_GetWarpedWigModel(long arg0, CUIVenusPhoto arg1, long arg2, UIWarpedWigImageInfo arg3, long arg4, CImageBuffer arg5) {
        return -1;
    }

    public static boolean CUIVenusPhoto_GetWrinkleDiffMask(long arg0, CUIVenusPhoto arg1, long arg2, CImageBuffer arg3) {
        return false;
    }

    public static boolean CUIVenusPhoto_IsLocalMoveWigDone(long arg0, CUIVenusPhoto arg1) {
        return false;
    }

    // No models to load here, so none is awaited (the editor's start waits on this); the calls that use them still fail.
    public static boolean CUIVenusPhoto_IsModelLoaded(long arg0, CUIVenusPhoto arg1) {
        return true;
    }

    public static boolean CUIVenusPhoto_LoadWigOffsetData(long arg0, CUIVenusPhoto arg1, String arg2) {
        return false;
    }

    public static int CUIVenusPhoto_ManualGetFaceAlignmentData(long arg0, CUIVenusPhoto arg1, long arg2, CImageBuffer arg3, long arg4, UIFacePoint arg5, long arg6, UIFacePoint arg7, long arg8, UIFacePoint arg9, long arg10, UIFaceAlignmentData arg11) {
        return -1;
    }

    public static boolean CUIVenusPhoto_ProjectAlignmentDataBackToSourceImage(long arg0, CUIVenusPhoto arg1, long arg2, CImageBuffer arg3, long arg4, UIVenusPipelineSettings arg5, long arg6, UIFaceBrow arg7, long arg8, UIFaceBrow arg9) {
        return false;
    }

    public static int CUIVenusPhoto_QueryGetMakeupImageProgress(long arg0, CUIVenusPhoto arg1) {
        return 0;
    }

    public static boolean CUIVenusPhoto_ReleaseMakeupBuffer(long arg0, CUIVenusPhoto arg1) {
        return false;
    }

    public static boolean CUIVenusPhoto_ReleasePeltaRelMask(long arg0, CUIVenusPhoto arg1, long arg2, CImageBuffer arg3) {
        return false;
    }

    public static boolean CUIVenusPhoto_PrepareFaceData(long arg0, CUIVenusPhoto arg1, long arg2, CImageBuffer arg3, long arg4, UIFaceRect arg5, long arg6, UIFaceAlignmentData arg7, long arg8, UIEyebrow3dEditPoints arg9, long arg10, UIEyebrow3dEditPoints arg11, int arg12, int arg13) {
        return false;
    }

    public static void CUIVenusPhoto_ReleaseWigOffsetData(long arg0, CUIVenusPhoto arg1) {
    }

    public static boolean CUIVenusPhoto_ResetGetMakeupImageProgress(long arg0, CUIVenusPhoto arg1) {
        return false;
    }

    public static void CUIVenusPhoto_ResetWarpWig(long arg0, CUIVenusPhoto arg1) {
    }

    public static boolean CUIVenusPhoto_SetEmulationModelPaths(long arg0, CUIVenusPhoto arg1, String arg2, String arg3, String arg4, String arg5, String arg6, String arg7) {
        return false;
    }

    public static int CUIVenusPhoto_SetInternalModelPaths(long arg0, CUIVenusPhoto arg1, String arg2, String arg3, String arg4, String arg5, String arg6, String arg7, boolean arg8) {
        return -1;
    }

    public static boolean CUIVenusPhoto_SetPeltaRelMask(long arg0, CUIVenusPhoto arg1, long arg2, CImageBuffer arg3) {
        return false;
    }

    // The facelift models load when their three files are in place.
    public static int CUIVenusPhoto_SetValsaVelInternalModelPaths(long arg0, CUIVenusPhoto arg1, String arg2, String arg3, String arg4) {
        return new java.io.File(arg2).isFile() && new java.io.File(arg3).isFile() && new java.io.File(arg4).isFile() ? 0 : -1;
    }

    public static int CUIVenusPhoto_StartWarpWigInLocal(long arg0, CUIVenusPhoto arg1, long arg2, UITransform arg3, long arg4, UIFacePoint arg5) {
        return -1;
    }

    public static int CUIVenusPhoto_UpdatePeltaRelMask(long arg0, CUIVenusPhoto arg1, long arg2, CImageBuffer arg3, ByteBuffer arg4, boolean arg5, int arg6) {
        return -1;
    }

    public static void delete_CUIVenusPhoto(long arg0) {
    }

    public static long new_CUIVenusPhoto() {
        return 0;
    }

    public static int SAMPLE_MODEL_IMAGE_WIDTH_get() {
        return 0;
    }

    public static int SAMPLE_MODEL_IMAGE_HEIGHT_get() {
        return 0;
    }
}
