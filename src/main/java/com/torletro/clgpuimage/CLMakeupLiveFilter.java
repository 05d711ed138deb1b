package com.torletro.clgpuimage;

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

    /** How many features and faces the filter is built for. */
    public enum FilterCapacityMode {
        YOUCAM_MAKEUP_MODE
    }
}
