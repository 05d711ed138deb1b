package com.torletro.clgpuimage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

    /** The size of the camera frames the filter draws (the camera screens set it with the preview size). */
    public void setFrameSize(int width, int height) {
        setImageSize(width, height);
    }

    /** How many features and faces the filter is built for. */
    public enum FilterCapacityMode {
        YOUCAM_MAKEUP_MODE
    }
}
