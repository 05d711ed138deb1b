package com.torletro.clgpuimage;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The live makeup filter of the camera.
 */
public class CLMakeupLiveFilter extends BaseGpuFilter implements BeautyFilter.Beautifier {

    /**
     * The luma range of the current camera frame, 0 to 1; the makeup colours are stretched into
     * it. A new one holds the full range until a frame's range is copied in.
     */
    public static class LiveDynamicRangeMetadata {
        public float min_luma = 0.0f;
        public float max_luma = 1.0f;

        public void Copy(LiveDynamicRangeMetadata other) {
            min_luma = other.min_luma;
            max_luma = other.max_luma;
        }
    }

    /** The makeup features the live filter draws; each is switched on and off on its own. */
    public enum MakeupLiveFeatures {
        BLUSH, COLOR, EYEBROW, EYEBROW_WARP, EYECONTACTS, EYELASH, EYELINER, EYESHADOW, FACE_CONTOUR, FACE_DISTORTION, FENTARIX, FENTARIX_LAYER2, FOUNDATION, HAIR_DYE, LIPSTICK, OBJECT3D_WARP, SMOOTH, STICKER, TEETH_WHITEN
    }

    /** The features switched on: for every face (key -1) or for one face index. */
    private final Map<Integer, EnumSet<MakeupLiveFeatures>> enabledFeatures = new HashMap<>();

    /** Switches a feature on or off for the face at {@code faceIndex}, or for every face with -1. */
    public synchronized void setLiveFeature(MakeupLiveFeatures feature, int faceIndex, boolean enabled) {
        EnumSet<MakeupLiveFeatures> features = enabledFeatures.get(faceIndex);
        if (features == null) {
            features = EnumSet.noneOf(MakeupLiveFeatures.class);
            enabledFeatures.put(faceIndex, features);
        }
        if (enabled) {
            features.add(feature);
        } else {
            features.remove(feature);
        }
    }

    public void setFeatureEnabled(MakeupLiveFeatures feature, boolean enabled) {
        setLiveFeature(feature, -1, enabled);
    }

    /** Whether the feature is on for the face (switched for it, or for every face). */
    public synchronized boolean isFeatureEnabled(MakeupLiveFeatures feature, int faceIndex) {
        EnumSet<MakeupLiveFeatures> all = enabledFeatures.get(-1);
        EnumSet<MakeupLiveFeatures> face = enabledFeatures.get(faceIndex);
        return (all != null && all.contains(feature)) || (face != null && face.contains(feature));
    }

    /** The live demo's filter settings (LiveDemoConfigHelper's filter config text), kept for the native filter. */
    private volatile String demoConfig = "";

    public void setDemoConfig(String config) {
        demoConfig = config != null ? config : "";
    }

    /** Other screens' name of {@link #setDemoConfig}. */
    public void applyConfig(String config) {
        setDemoConfig(config);
    }

    public String getDemoConfig() {
        return demoConfig;
    }

    private volatile String demoParam = "";

    /** The live demo's filter parameter text (LiveDemoConfigHelper.getFilterParam()). */
    public void setDemoParam(String param) {
        demoParam = param != null ? param : "";
    }

    public String getDemoParam() {
        return demoParam;
    }

    /** The filters drawn before the makeup (beauty, frame regions, recording) and after it. */
    private volatile List<BaseGpuFilter> preFilters = Collections.emptyList();
    private volatile List<BaseGpuFilter> postFilters = Collections.emptyList();

    public void setPreFilters(List<? extends BaseGpuFilter> filters) {
        preFilters = filters != null ? new ArrayList<BaseGpuFilter>(filters) : Collections.<BaseGpuFilter>emptyList();
    }

    /** Other screens' name of {@link #setPreFilters}. */
    public void setFilters(List<? extends BaseGpuFilter> filters) {
        setPreFilters(filters);
    }

    public void setPostFilters(List<? extends BaseGpuFilter> filters) {
        postFilters = filters != null ? new ArrayList<BaseGpuFilter>(filters) : Collections.<BaseGpuFilter>emptyList();
    }

    public List<BaseGpuFilter> getPreFilters() {
        return preFilters;
    }

    public List<BaseGpuFilter> getPostFilters() {
        return postFilters;
    }

    /**
     * Before/after compare of the camera view: while enabled, the frame left of the separator
     * (a fraction of the width, shifted by the offset) is drawn without makeup.
     */
    private boolean compareEnabled;
    private float compareOffset;
    private float compareSeparatorPosition = 0.5f;

    public synchronized void setCompareEnabled(boolean enabled) {
        compareEnabled = enabled;
    }

    public synchronized void setCompareOffset(float offset) {
        compareOffset = offset;
    }

    public synchronized void setCompareSeparatorPosition(float position) {
        compareSeparatorPosition = position;
    }

    /** The size of the camera frames the filter draws (the camera screens set it with the preview size). */
    /** The frames' rotation in degrees (0, 90, 180, 270), as the module test's video path sets it. */
    private int rotation;

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setFrameSize(int width, int height) {
        setImageSize(width, height);
    }

    /*
     * The makeup features' parameters as ApplyEffectCtrl hands them to the native filter. The renderer
     * is not rebuilt: each setter keeps its last arguments under its own name.
     */
    private final Map<String, Object[]> featureParameters = new HashMap<>();

    private synchronized void keep(String name, Object... values) {
        featureParameters.put(name, values);
    }

    public CLMakeupLiveFilter() {
    }

    /**
     * The live filter as MakeupFilterFactory builds it: its sizes, default eye points, capacity
     * mode, thread count and option flags, kept as the "create" parameters (renderer stand-in:
     * nothing else reads them).
     */
    public CLMakeupLiveFilter(boolean enabled, int faceCount, int width, int height, int textureWidth,
            android.graphics.PointF[] eyePoints, int yuvWidth, int yuvHeight, int bufferWidth, int bufferHeight,
            FilterCapacityMode capacityMode, int threadCount, int option) {
        keep("create", enabled, faceCount, width, height, textureWidth, eyePoints, yuvWidth, yuvHeight,
                bufferWidth, bufferHeight, capacityMode, threadCount, option);
    }

    /** The last arguments given to the named setter, or null. */
    public synchronized Object[] getFeatureParameters(String name) {
        return featureParameters.get(name);
    }

    public void setEyelashModelIntermediateAndColor(boolean enabled, byte[] model, int color, int faceIndex) {
        keep("eyelash", enabled, model, color, faceIndex);
    }

    public void setEyeshadowIntermediate(boolean enabled, int[] colors, byte[] model, byte[] smoothModel, int width, int height, int layerCount, int faceIndex) {
        keep("eyeshadow", enabled, colors, model, smoothModel, width, height, layerCount, faceIndex);
    }

    public void setEyelinerModelIntermediateAndColor(boolean enabled, int[] model, int color) {
        keep("eyeliner", enabled, model, color);
    }

    public void setBlushIntensity(float intensity, int faceIndex) {
        keep("blushIntensity", intensity, faceIndex);
    }

    public void setBlushColor(int color, int faceIndex) {
        keep("blushColor", color, faceIndex);
    }

    public void setBlushModel(byte[] model, int faceIndex) {
        keep("blushModel", model, faceIndex);
    }

    public void setAlmeZaIntermediate(int[] model, int width, int height, int centerX, int centerY) {
        keep("almeZa", model, width, height, centerX, centerY);
    }

    public void setAlmeZaSize(int width, int height) {
        keep("almeZaSize", width, height);
    }

    public void removeObject3dModels(String name) {
        keep("removedObject3dModels", name);
    }

    /** The face art texture of the first face art layer. */
    public void configureFentaRix(LiveFentaRixTemplate template) {
        keep("fentaRix", template);
    }

    /** The face art texture of the second face art layer. */
    public void configureFentaRixLayer2(LiveFentaRixTemplate template) {
        keep("fentaRixLayer2", template);
    }

    public void setTeethWhitenIntensity(float intensity, int faceIndex) {
        keep("teethWhiten", intensity, faceIndex);
    }

    public void setPeltaRelPattern(Bitmap pattern) {
        keep("peltaRelPattern", pattern);
    }

    public void setPeltaRelParameters(int[] colors, int[] colorsB, int[] colorsC, int[] colorsD, int[] colorsE, int count, int mode, float range, float offset, float shine, float coverage, int faceIndex) {
        keep("peltaRel", colors, colorsB, colorsC, colorsD, colorsE, count, mode, range, offset, shine, coverage, faceIndex);
    }

    public void setFoundationIntensity(int intensity) {
        keep("foundationIntensity", intensity);
    }

    public void setFoundationGloss(float gloss) {
        keep("foundationGloss", gloss);
    }

    public void setFoundationColor(int[] colors) {
        keep("foundationColor", colors);
    }

    public void setFaceContourParams(int highlightColor, int highlightIntensity, int contourColor, int contourIntensity, int blushColor, int blushIntensity, Bitmap highlightMask, Bitmap contourMask, int width, int height, int left, int top, Bitmap blushMask) {
        keep("faceContour", highlightColor, highlightIntensity, contourColor, contourIntensity, blushColor, blushIntensity, highlightMask, contourMask, width, height, left, top, blushMask);
    }

    public void setEyebrowColor(int color) {
        keep("eyebrowColor", color);
    }

    /** The eyebrow texture the engine built for the current brow shape (see LiveEyebrow3DTemplate). */
    public void setEyebrow3DTemplate(LiveEyebrow3DTemplate template) {
        keep("eyebrow3dTemplate", template);
    }

    /** The model sets of the earrings worn now, one per loaded earring file. */
    public void setEarringModelSets(List<Object3DModelSet> modelSets) {
        keep("earringModelSets", modelSets);
    }

    /** The 3D models (and their occluders) of a 3D accessory mode, by the mode's name. */
    public void setObject3dModels(String name, List<LiveObject3DModel> models, Map<String, Bitmap> textureBitmaps,
                                  List<LiveObject3DModel> occluderModels, int maskValue, int alpha,
                                  Map<String, CLMakeupLive3DFilter.Live3DHDRTextureData> hdrTextures) {
        keep("object3dModels:" + name, models, textureBitmaps, occluderModels, maskValue, alpha, hdrTextures);
    }

    /** One texture of a 3D model's material: the image file, relative to the model's folder ("" = none). */
    public static class LiveObject3DMaterialData {
        public String texture_image = "";
    }

    /** One 3D model as the engine loads it: the textures of its material. */
    public static class LiveObject3DModel {
        public final LiveObject3DMaterialData ambient_data = new LiveObject3DMaterialData();
        public final LiveObject3DMaterialData diffuse_data = new LiveObject3DMaterialData();
        public final LiveObject3DMaterialData specular_data = new LiveObject3DMaterialData();
        public final LiveObject3DMaterialData normal_map_data = new LiveObject3DMaterialData();
        public final LiveObject3DMaterialData environment_data = new LiveObject3DMaterialData();
        public final LiveObject3DMaterialData orm_data = new LiveObject3DMaterialData();
        public final LiveObject3DMaterialData trans_data = new LiveObject3DMaterialData();
    }

    /** The models of one earring file with their decoded textures and HDR environment maps. */
    public static class Object3DModelSet {
        public List<LiveObject3DModel> models = new ArrayList<>();
        public Map<String, Bitmap> textureBitmaps = new HashMap<>();
        public Map<String, CLMakeupLive3DFilter.Live3DHDRTextureData> hdrTextures = new HashMap<>();
    }

    /** The face art texture the engine composed from the face art patterns. */
    public static class LiveFentaRixTemplate {
        public Bitmap fentarix_template;
        public int texture_width;
        public int texture_height;
    }

    /** The eyebrow texture the engine composed for the current brow (alpha bytes, row by row). */
    public static class LiveEyebrow3DTemplate {
        public java.nio.ByteBuffer eyebrow3d_template;
        public int texture_width;
        public int texture_height;
    }

    /**
     * Switches the colour effect (one of the filter's effect looks) on or off; the native filter
     * reads its table from the assets. Off clears the mode.
     */
    public void setEffect(boolean enabled, IBeautyFilter2.EffectMode mode, AssetManager assets) {
        keep("colorEffect", enabled, enabled ? mode : null);
    }

    /** Sets the colour effect with its strength, 0 to 100. */
    public void applyEffect(boolean enabled, IBeautyFilter2.EffectMode mode, AssetManager assets, int intensity) {
        setEffect(enabled, mode, assets);
        keep("colorEffectIntensity", enabled ? intensity : 0);
    }

    /** How many features and faces the filter is built for. */
    public enum FilterCapacityMode {
        YOUCAM_MAKEUP_MODE
    }

    /**
     * The landmarks of one face and frame as the live engine tracks them (MakeupFrameData):
     * empty until the engine fills them.
     */
    public static class LiveFrameInformation {
        public android.graphics.PointF[] feature_points = new android.graphics.PointF[0];
    }

    /**
     * One frame's per-face data for every makeup feature, as MakeupFrameData links it: each field
     * is the array the engine fills (one entry per face slot), so no copy is made. Which faces
     * are valid comes from is_face_detected_array; detected_face_length is the number of slots.
     */
    public static class MetadataClass {
        public CLMakeupLiveAlmeZaFilter.LiveAlmeZaMetadata[] eye_contact_metadata;
        public CLMakeupLiveEyeSparkleFilter.LiveEyeSparkleMetadata[] eye_sparkle_metadata;
        public CLMakeupLiveEyeFilter.LiveEyeMakeupMetadata[][] eye_makeup_metadata;
        public CLMakeupLiveLipStickFilter.LipstickData[] lipstick_data;
        public CLMakeupLiveLiplinerFilter.LiplinerData[] lipliner_data;
        public CLMakeupLiveBlush3DFilter.LiveBlush3DMetadata[] blush_3d_data;
        public CLMakeupLiveSmoothFilter.LiveSmoothMetadata[] smooth_data;
        public CLMakeupLive3DEyebrowFilter.LiveEyebrow3DMetadata[] eyebrow_3d_data;
        public CLMakeupLive3DEyebrowWarpFilter.LiveEyebrowWarp3DMetadata[] eyebrow_warp_3d_data;
        public LiveFrameInformation[] frame_information;
        public CLMakeupLiveFoundationFilter.LiveFoundationData[] foundation_data;
        public CLMakeupLiveFaceReshapeFilter.LiveFaceReshapeMetadata[] face_reshape_data;
        public CLMakeupLiveFaceDistortionFilter.LiveFaceDistortionMetadata[] face_distortion_data;
        public CLMakeupLiveObject3DWarpFilter.LiveObject3DWarpMetadata[] object3d_warp_data;
        public CLMakeupLive3DFilter.LiveObject3DMetadata[] object3d_data;
        public CLMakeupLive3DFilter.LiveEarringMetadata[] earring_data;
        public CLMakeupLiveFentaRixFilter.LiveFentaRixMetadata[] fentarix_data;
        public LiveDynamicRangeMetadata[] dynamic_range;
        public CLStickerLiveFilter.StickerData[] sticker_data;
        public CLMakeupLivePeltaRelFilter.PeltaRelData[] hair_dye_data;
        public CLMakeupLiveFaceContourFilter.LiveFaceContourMetadata[] face_contour_metadata;
        public CLMakeupLiveBronzerFilter.LiveBronzerMetadata[] bronzer_metadata;
        public CLMakeupLiveNoseShadowFilter.LiveNoseShadowMetadata[] nose_shadow_metadata;
        public CLMakeupLiveAppleCheeksFilter.LiveAppleCheeksMetadata[] apple_cheeks_metadata;
        public CLMakeupLiveTeethWhitenFilter.TeethWhitenMetaData[] teeth_whiten_metadata;
        public CLMakeupLiveCubeEyewearFilter.LiveCubeEyewearMetaData[] cube_eyewear_metadata;
        public boolean[] is_face_detected_array;
        public int detected_face_length;
    }

    /** The frame data the makeup is drawn with next (MakeupFrameData hands it on every frame). */
    public void updateMetadata(MetadataClass metadata) {
        keep("metadata", metadata);
    }

    /**
     * How many face groups the filter draws stickers for; a face sticker of a later group is not
     * handed on. Unset: 0.
     */
    public static final int MAX_STICKER_COUNT = 0;

    /** The current RGBA frame of a face sticker, by its layer and face group. */
    public void updateStickerFrame(java.nio.ByteBuffer frame, int width, int height, int level, int sessionId) {
        keep("stickerFrame:" + sessionId + ":" + level, frame, width, height);
    }

    /** The current RGBA frame of a scene (full-frame) sticker, by its layer. */
    public void updateFullFrameSticker(java.nio.ByteBuffer frame, int width, int height, int level) {
        keep("sceneStickerFrame:" + level, frame, width, height);
    }

    public void setSceneStickerEnabled(boolean enabled) {
        keep("sceneSticker", enabled);
    }

    /** Drops the sticker frames the filter holds (a new sticker template follows). */
    public synchronized void resetStickers() {
        java.util.Iterator<String> names = featureParameters.keySet().iterator();
        while (names.hasNext()) {
            String name = names.next();
            if (name.startsWith("stickerFrame:") || name.startsWith("sceneStickerFrame:")) {
                names.remove();
            }
        }
    }

    /** The face distortion model of a face, as the engine prepared it (QueryConstants). */
    public void setFaceDistortionModel(byte[] model, int faceIndex) {
        keep("faceDistortionModel:" + faceIndex, model);
    }

    /** Which faces the face distortion is drawn on. */
    public void setFaceDistortionFlags(boolean[] flags) {
        keep("faceDistortionFlags", flags);
    }
}
