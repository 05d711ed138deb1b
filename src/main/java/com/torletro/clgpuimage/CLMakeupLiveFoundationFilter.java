package com.torletro.clgpuimage;

/**
 * The live foundation filter of the camera.
 */
public class CLMakeupLiveFoundationFilter {

    /**
     * The skin analysis of one face and frame that the foundation and bronzer passes read: the
     * analysed frame's size, the skin mask's region (and its rotation), the forehead boundary,
     * the skin's average colour (0 to 255) and the forehead/neck and skin probability masks (one
     * alpha byte per texel of the mask region). The live engine fills it (MakeupFrameData).
     */
    public static class LiveFoundationData {
        public int analyzing_frame_width;
        public int analyzing_frame_height;
        public float skin_mask_roi_left;
        public float skin_mask_roi_top;
        public float skin_mask_roi_right;
        public float skin_mask_roi_bottom;
        public int skin_mask_roi_width;
        public int skin_mask_roi_height;
        public float skin_region_roi_rect_rotated_cos;
        public float skin_region_roi_rect_rotated_sin;
        public float skin_mask_forehead_face_boundary;
        public float skin_luma_average;
        public float skin_cb_average;
        public float skin_cr_average;
        public byte[] forehead_neck_mask;
        public byte[] skin_probability_mask;

        /** Copies another frame's data into this one; the masks are copied, not shared. */
        public void Copy(LiveFoundationData other) {
            analyzing_frame_width = other.analyzing_frame_width;
            analyzing_frame_height = other.analyzing_frame_height;
            skin_mask_roi_left = other.skin_mask_roi_left;
            skin_mask_roi_top = other.skin_mask_roi_top;
            skin_mask_roi_right = other.skin_mask_roi_right;
            skin_mask_roi_bottom = other.skin_mask_roi_bottom;
            skin_mask_roi_width = other.skin_mask_roi_width;
            skin_mask_roi_height = other.skin_mask_roi_height;
            skin_region_roi_rect_rotated_cos = other.skin_region_roi_rect_rotated_cos;
            skin_region_roi_rect_rotated_sin = other.skin_region_roi_rect_rotated_sin;
            skin_mask_forehead_face_boundary = other.skin_mask_forehead_face_boundary;
            skin_luma_average = other.skin_luma_average;
            skin_cb_average = other.skin_cb_average;
            skin_cr_average = other.skin_cr_average;
            forehead_neck_mask = other.forehead_neck_mask != null ? other.forehead_neck_mask.clone() : null;
            skin_probability_mask = other.skin_probability_mask != null ? other.skin_probability_mask.clone() : null;
        }
    }
}
