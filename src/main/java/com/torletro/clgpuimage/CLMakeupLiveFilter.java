package com.torletro.clgpuimage;

import java.util.EnumSet;
import java.util.HashMap;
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

    /** The size of the camera frames the filter draws (the camera screens set it with the preview size). */
    public void setFrameSize(int width, int height) {
        setImageSize(width, height);
    }

    /** How many features and faces the filter is built for. */
    public enum FilterCapacityMode {
        YOUCAM_MAKEUP_MODE
    }
}
