package com.torletro.clgpuimage;

import android.graphics.Bitmap;

import com.pf.ymk.model.BeautyMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The live makeup filter of the camera.
 */
public class CLMakeupLiveFilter extends BaseGpuFilter {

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

    public void updateFentaRixModes(Set<BeautyMode> modes) {
        keep("fentaRixModes", modes);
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

    /** How many features and faces the filter is built for. */
    public enum FilterCapacityMode {
        YOUCAM_MAKEUP_MODE
    }
}
