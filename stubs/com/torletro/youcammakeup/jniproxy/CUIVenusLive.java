// Plain stand-in for the native live engine's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

import com.pf.makeupcam.camera.EyebrowRenderState;
import com.pf.makeupcam.camera.FaceContourProfile;
import com.pf.makeupcam.camera.FentaRixParams;
import com.torletro.clgpuimage.CLMakeupLive3DFilter;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.clgpuimage.CLMakeupLiveLipStickFilter;

import face.data.IntHolder;

import java.util.List;

import java.nio.ByteBuffer;

/**
 * The live (camera) engine, built over the photo engine whose models it shares. Nothing is
 * computed: a status call answers -1 (failed), but the look parameters (handed back as given), the eye models
 * (taken as given), the brow texture and the contour masks (the masks as handed in), a check false, and no face
 * rects are filled.
 */
public class CUIVenusLive {
    /** How many faces the engine tracks at once; the stand-in tracks one. */
    public static int getMaxFaceCount() {
        return 1;
    }

    public CUIVenusLive(CUIVenusPhoto photo) {
    }

    /** Loads an earring model file into the engine: nothing is loaded here, so false. */
    public boolean loadEarringModel(String path, String fileName, List<CLMakeupLiveFilter.LiveObject3DModel> models,
                                    List<com.pf.makeupcam.camera.EarringObjectSettings> objectSettings,
                                    com.torletro.youcammakeup.camera.CameraConstants.FaceDetectionResult left,
                                    com.torletro.youcammakeup.camera.CameraConstants.FaceDetectionResult right,
                                    IntHolder leftTextureId, IntHolder rightTextureId, IntHolder chainEnd, face.data.FloatHolder scale,
                                    List<com.pf.makeupcam.camera.EarringChainSettings> chainSettings,
                                    List<com.pf.makeupcam.camera.EarringJointSettings> jointSettings,
                                    face.data.FloatHolder stiffness, face.data.FloatHolder damping,
                                    List<com.pf.makeupcam.camera.EarringConvexColliders> colliders, boolean loadFlag, boolean orm) {
        return false;
    }

    /** The eye models (eye colour, lashes, liner, shadow) are taken as handed in: the stand-in renders none, so each succeeds. */
    public boolean preprocessAlmeZaModel(int[] eyeLayer, byte[] baseLayer, Object[] colorLayerSet, int[] fixIndex, int layerCount, int imageWidth, int imageHeight, int centerEyesX, int centerEyesY, int segmentationOfRadius) {
        return true;
    }

    public boolean preprocessEyelashModel(byte[] layer, Object[] colorableLayers, int colorSize, int bias, int width, int height) {
        return true;
    }

    public boolean preprocessEyelinerModel(int[] eyelinerLayer, Object[] colorableLayers, int[] pixelMap, int[] idx_base_layer, int base_layer_size, int width, int height) {
        return true;
    }

    public boolean preprocessEyeshadowModel(int[] eyeshadowLayer, Object[] meshLayer, int[] meshID, int[] meshZOrder, int meshCount, int base_layer_size, int width, int height, int stride, int[] eyeContour, int numEyes, byte[] emptyEye, byte[] smoothEmptyEye) {
        return true;
    }

    public int getInternalModelVersion(UIFaceModelCacheVector cacheList) {
        return -1;
    }

    public int setInternalModelPaths(String detectModelPath, String alignModelPath, String skinMapPath, String hairMaskPath, String backgroundPath, String eyeSecondStepPath, String mouthSecondStepPath, boolean isAITracking) {
        return -1;
    }

    public boolean isModelLoaded() {
        return false;
    }

    public void releaseInternalModel() {
    }

    public boolean setBlurSize(int blurSize) {
        return false;
    }

    public boolean setPalette(UIColorVector colors) {
        return false;
    }

    public boolean fillFaceRects(UIFaceRect faceRect, UIIntVector result) {
        return false;
    }

    public boolean processFrame(int userId, ByteBuffer input, int width, int height, IntHolder trackingId, IntHolder modelId, IntHolder keyCode) {
        return false;
    }

    public boolean loadModel(int userId, String modelPath, boolean async, IntHolder trackingId, IntHolder keyCode) {
        return false;
    }

    public boolean hasFeature(int feature) {
        return false;
    }

    public boolean isSupported(int id) {
        return false;
    }

    /** Loads the 3D models of an .obb/.obc file into modelList; the stand-in loads none. */
    public void loadObject3DModel(String path, String fileName, List<CLMakeupLiveFilter.LiveObject3DModel> modelList, boolean isOccluder, boolean loadOrm, IntHolder modelType) {
    }

    /** Decodes an HDR environment map into data; the stand-in leaves it empty. */
    public void loadHdrTexture(String path, CLMakeupLive3DFilter.Live3DHDRTextureData data) {
    }

    /** Composes the face art texture from the patterns into the metas; the stand-in fails. */
    public boolean updateFentaRixAndTattooTexture(FentaRixParams[] profiles, FentaRixParams mouth, FentaRixParams model, FentaRixParams leftEye, FentaRixParams rightEye,
                                                  FentaRixParams leftEyeShadow, FentaRixParams rightEyeShadow, FentaRixParams leftBrow, FentaRixParams rightBrow, FentaRixParams background) {
        return false;
    }

    /**
     * Builds the eyebrow texture for the brow shape into template. The stand-in shapes nothing: the texture is the
     * brow mask as handed in, at its size, two bytes a pixel (the mask's alpha, then its feather's, or the alpha
     * again without one). The fields are read by name, as the native side reads them.
     */
    public void createEyebrow3DTemplate(EyebrowRenderState eyebrow, EyebrowRenderState template) {
        int width = (Integer) field(eyebrow, "width");
        int height = (Integer) field(eyebrow, "height");
        byte[] alpha = (byte[]) field(eyebrow, "data");
        byte[] feather = (byte[]) field(eyebrow, "feather_data");
        template.AllocByteArray(width, height);
        byte[] texture = (byte[]) field(template, "data");
        for (int i = 0; i < width * height; i++) {
            texture[2 * i] = alpha[i];
            texture[2 * i + 1] = feather != null ? feather[i] : alpha[i];
        }
    }

    private static Object field(Object holder, String name) {
        try {
            java.lang.reflect.Field field = holder.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(holder);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void mergeBlushModels(int width, int height, byte[] left, byte[] right, byte[] out) {
    }

    public void setClassicLipstick(CLMakeupLiveLipStickFilter.BlendMode blendMode, int intensity, int layerCount, CLMakeupLiveLipStickFilter.LipStickProfile[] profiles,
                                   boolean glossEnabled, int faceIndex, int glossIntensity, UIShimmer shimmer) {
    }

    public void setAlmeZaSize(int size, int faceIndex) {
    }

    /**
     * Prepares the highlight's and contour's masks (null when not worn) for the filter. The stand-in merges nothing:
     * output is the highlight's mask as handed in, buffer the contour's, or the profile's dummy data without one.
     */
    public void prepareFaceContourProfiles(FaceContourProfile highlight, FaceContourProfile contour, FaceContourProfile output, FaceContourProfile buffer) {
        if (highlight != null) {
            copy(highlight, output);
        }
        if (contour != null) {
            copy(contour, buffer);
        } else {
            buffer.InitWithDummyData();
        }
    }

    private static void copy(FaceContourProfile from, FaceContourProfile to) {
        to.m_data = from.m_data;
        to.m_width = from.m_width;
        to.m_height = from.m_height;
        to.m_stride = from.m_stride;
        to.m_roi_start.set(from.m_roi_start.x, from.m_roi_start.y);
    }

    public void setPeltaRelParameters(int[] hues, int[] saturations, int[] values, int[] reds, int[] greens, int mode, int colorCount,
                                      float saturation, float intensity, float range, float offset, int patternType) {
    }

    /**
     * The look's parameters at the given level into output. The stand-in renders no level of its own: the output
     * is the look's parameters as given (its colours and intensities), and the call succeeds (0).
     */
    public int getLookParameters(UILookParameters input, int level, UILookParameters output) {
        output.setEyebrowColor(input.getEyebrowColor());
        output.setAlmeZaColor(input.getAlmeZaColor());
        output.setEyeShadowColorCount(input.getEyeShadowColorCount());
        output.setEyelinerColor(input.getEyelinerColor());
        output.setEyelashColor(input.getEyelashColor());
        output.setLipstickColor(input.getLipstickColor());
        output.setPeltaRelColor(input.getPeltaRelColor());
        output.setSkinTonerColor(input.getSkinTonerColor());
        output.setBlushColor(input.getBlushColor());
        output.setFaceContourColorCount(input.getFaceContourColorCount());
        output.setEyeShadowShimmerIntensity(input.getEyeShadowShimmerIntensity());
        output.setLipstickGlossIntensity(input.getLipstickGlossIntensity());
        output.setBlushShimmerIntensity(input.getBlushShimmerIntensity());
        output.setLipstickShimmerIntensity(input.getLipstickShimmerIntensity());
        output.setSkinTonerShimmerIntensity(input.getSkinTonerShimmerIntensity());
        UIIntVector values = new UIIntVector();
        input.getEyeShadowColors(values);
        output.setEyeShadowColors(values);
        input.getEyeShadowIntensities(values);
        output.setEyeShadowIntensities(values);
        input.getFaceContourColors(values);
        output.setFaceContourColors(values);
        return 0;
    }

    /** The face tracker's settings as handed in; the stand-in tracks nothing. */
    public volatile VN_TrackingMode trackingMode;
    public volatile boolean highEndDevice;
    public volatile boolean trackerStarted;

    /** Readies the face tracker; the stand-in has nothing to load. */
    public void initialize() {
    }

    public void setTrackingMode(VN_TrackingMode mode) {
        trackingMode = mode;
    }

    public void setHighEndDevice(boolean highEnd) {
        highEndDevice = highEnd;
    }

    /** Starts tracking on the frames handed in later. */
    public void start() {
        trackerStarted = true;
    }

    /** The live smoothing as handed in: on or off, and its intensity. */
    public volatile boolean smoothingEnabled;
    public volatile int smoothingIntensity;

    public void setSmoothing(boolean enabled, int intensity) {
        smoothingEnabled = enabled;
        smoothingIntensity = intensity;
    }

    /**
     * Tracks the faces of one NV21 frame (flip mirrors it, as VenusHelper's hair detection does; the
     * last flag is not read); the stand-in tracks nothing and answers false.
     */
    public boolean processFrameData(byte[] data, int width, int height, int rotation, boolean flip, boolean flag) {
        return false;
    }

    /**
     * Fills the per-face makeup data of the last tracked frame (one entry per face slot) and which
     * faces were found (MakeupFrameData); the stand-in tracks nothing, leaves them as given and
     * answers false.
     */
    public boolean getLiveMetadata(com.torletro.clgpuimage.CLMakeupLiveAlmeZaFilter.LiveAlmeZaMetadata[] almeZa,
                                   com.torletro.clgpuimage.CLMakeupLiveEyeSparkleFilter.LiveEyeSparkleMetadata[] eyeSparkle,
                                   com.torletro.clgpuimage.CLMakeupLiveEyeFilter.LiveEyeMakeupMetadata[][] eyeMakeup,
                                   CLMakeupLiveLipStickFilter.LipstickData[] lipstick,
                                   com.torletro.clgpuimage.CLMakeupLiveLiplinerFilter.LiplinerData[] lipliner,
                                   com.torletro.clgpuimage.CLMakeupLiveBlush3DFilter.LiveBlush3DMetadata[] blush3d,
                                   com.torletro.clgpuimage.CLMakeupLiveSmoothFilter.LiveSmoothMetadata[] smooth,
                                   CLMakeupLiveFilter.LiveFrameInformation[] frameInformation,
                                   com.torletro.clgpuimage.CLMakeupLiveFoundationFilter.LiveFoundationData[] foundation,
                                   com.torletro.clgpuimage.CLMakeupLiveFaceReshapeFilter.LiveFaceReshapeMetadata[] faceReshape,
                                   com.torletro.clgpuimage.CLMakeupLiveFaceDistortionFilter.LiveFaceDistortionMetadata[] faceDistortion,
                                   com.torletro.clgpuimage.CLMakeupLiveObject3DWarpFilter.LiveObject3DWarpMetadata[] object3dWarp,
                                   CLMakeupLive3DFilter.LiveObject3DMetadata[] object3d,
                                   CLMakeupLive3DFilter.LiveEarringMetadata[] earring,
                                   com.torletro.clgpuimage.CLMakeupLiveFentaRixFilter.LiveFentaRixMetadata[] fentaRix,
                                   CLMakeupLiveFilter.LiveDynamicRangeMetadata[] dynamicRange,
                                   com.torletro.clgpuimage.CLStickerLiveFilter.StickerData[] sticker,
                                   com.torletro.clgpuimage.CLMakeupLivePeltaRelFilter.PeltaRelData[] peltaRel,
                                   com.torletro.clgpuimage.CLMakeupLive3DEyebrowFilter.LiveEyebrow3DMetadata[] eyebrow3d,
                                   com.torletro.clgpuimage.CLMakeupLive3DEyebrowWarpFilter.LiveEyebrowWarp3DMetadata[] eyebrowWarp3d,
                                   com.torletro.clgpuimage.CLMakeupLiveBronzerFilter.LiveBronzerMetadata[] bronzer,
                                   com.torletro.clgpuimage.CLMakeupLiveNoseShadowFilter.LiveNoseShadowMetadata[] noseShadow,
                                   com.torletro.clgpuimage.CLMakeupLiveFaceContourFilter.LiveFaceContourMetadata[] faceContour,
                                   com.torletro.clgpuimage.CLMakeupLiveAppleCheeksFilter.LiveAppleCheeksMetadata[] appleCheeks,
                                   com.torletro.clgpuimage.CLMakeupLiveTeethWhitenFilter.TeethWhitenMetaData[] teethWhiten,
                                   com.torletro.clgpuimage.CLMakeupLiveCubeEyewearFilter.LiveCubeEyewearMetaData[] cubeEyewear,
                                   boolean[] faceDetected) {
        return false;
    }

    /** Fills the last frame's person/background segmentation; the stand-in has none and answers false. */
    public boolean getBackgroundData(com.torletro.clgpuimage.GPUImageBackgroundFilter.BackgroundData data) {
        return false;
    }

    /** Hands the sticker template's layout (per face group and scene sticker) to the tracker; the stand-in keeps none. */
    public void setStickerParams(int[][] widths, int[][] heights, android.graphics.PointF[][] modelOffsets, float[][] scaleRatios,
                                 float[][] depthRatios, android.graphics.PointF[][][] anchorPoints, int[][] anchorCounts,
                                 int[][] triggerEvents, int[] stickersPerFace, int[] sceneTriggerEvents, int[] sceneWidths,
                                 int[] sceneHeights, int[] sceneAlignModes, int[] sceneInsetTops, int[] sceneInsetBottoms,
                                 int sceneCount) {
    }

    /** The template's extra event (a trigger and its reaction); the stand-in keeps none. */
    public void setExtraEvent(VN_Event_Trigger trigger, VN_Event_React react) {
    }

    /** How many bytes a face distortion model needs once prepared; the stand-in has no model and answers false. */
    public boolean getFaceDistortionIntermediateSize(IntHolder size) {
        return false;
    }

    /** Prepares a face distortion model file into intermediate for the face; the stand-in prepares nothing. */
    public void loadFaceDistortionModel(ByteBuffer model, byte[] intermediate, int faceIndex) {
    }

    /**
     * The engine's eyebrow mode for an item's eyebrow mode: the reverse of
     * AbstractMakeupState.EyebrowState.toEyebrowMode (an unset mode gives the original mode).
     */
    public static VN_EyebrowMode toEyebrowMode(com.pf.ymk.model.YMKPrimitiveData.EyebrowMode mode) {
        switch (mode) {
            case ART_DESIGN:
                return VN_EyebrowMode.EYEBROW_ART_DESIGN_MODE;
            case KAI_PLUS:
                return VN_EyebrowMode.EYEBROW_KAI_PLUS_MODE;
            case KAI_GOLDEN:
                return VN_EyebrowMode.EYEBROW_KAI_GOLDEN_MODE;
            case KAI_MINUS:
                return VN_EyebrowMode.EYEBROW_KAI_MINUS_MODE;
            default:
                return VN_EyebrowMode.EYEBROW_ORIGINAL_MODE;
        }
    }
}
