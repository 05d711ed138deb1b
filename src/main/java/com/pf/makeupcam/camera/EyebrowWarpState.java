/*
 * Gathers the values for an eyebrow warp in one field-only object: template brow points, camera
 * pose and projection values, face measurements, source and destination brow points for each side,
 * and the image size. The constructor fills the template points with fixed coordinates and creates
 * every face and brow point at the origin, so callers can update those points in place instead of
 * assigning new ones. Float and int fields start at zero until the caller sets them.
 */
package com.pf.makeupcam.camera;

import android.graphics.PointF;

import proguard.annotation.KeepClassMembers;

/**
 * ProGuard keeps these members from being renamed or removed, so the fields keep the names written
 * here even though no code in this class reads them.
 */
@KeepClassMembers
public final class EyebrowWarpState {

    // model data
    PointF   model_eyebrow_head;
    PointF   model_eyebrow_top;
    PointF   model_eyebrow_tail;
    PointF   model_eyebrow_upper1;
    PointF   model_eyebrow_upper2;
    PointF   model_eyebrow_upper3;
    PointF   model_eyebrow_lower1;
    PointF   model_eyebrow_lower2;
    PointF   model_eyebrow_lower3;
    float    camera_focal_length;
    float    camera_fovy;
    float    camera_far;
    float    translation_x;
    float    translation_y;
    float    translation_z;
    float    yaw;
    float    roll;
    float    pitch;
    float    src_brow_thickness_factor;

    // face data
    PointF   face_center;
    PointF   left_eye_center;
    PointF   right_eye_center;
    float    left_eye_width;
    float    right_eye_width;
    int      face_width;
    int      face_height;

    // eyebrow data
    PointF   left_brow_outer_src;
    PointF   left_brow_middle_src;
    PointF   left_brow_inner_src;
    PointF   right_brow_outer_src;
    PointF   right_brow_middle_src;
    PointF   right_brow_inner_src;
    PointF   left_brow_outer_dst;
    PointF   left_brow_middle_dst;
    PointF   left_brow_inner_dst;
    PointF   right_brow_outer_dst;
    PointF   right_brow_middle_dst;
    PointF   right_brow_inner_dst;

    // output and input image info
    int      image_width;
    int      image_height;

    public EyebrowWarpState()
    {
        // model data
        model_eyebrow_head          = new PointF(13,97);
        model_eyebrow_top           = new PointF(161,53);
        model_eyebrow_tail          = new PointF(221,86);
        model_eyebrow_upper1        = new PointF(48,65);
        model_eyebrow_upper2        = new PointF(159,36);
        model_eyebrow_upper3        = new PointF(199,58);
        model_eyebrow_lower1        = new PointF(60,96);
        model_eyebrow_lower2        = new PointF(162,68);
        model_eyebrow_lower3        = new PointF(195,76);

        // Created at the origin rather than left null, so code that writes x and y directly finds
        // a point object already present.
        face_center                 = new PointF(0,0);
        left_eye_center             = new PointF(0,0);
        right_eye_center            = new PointF(0,0);

        // eyebrow data
        left_brow_outer_src         = new PointF(0,0);
        left_brow_middle_src        = new PointF(0,0);
        left_brow_inner_src         = new PointF(0,0);
        right_brow_outer_src        = new PointF(0,0);
        right_brow_middle_src       = new PointF(0,0);
        right_brow_inner_src        = new PointF(0,0);
        left_brow_outer_dst         = new PointF(0,0);
        left_brow_middle_dst        = new PointF(0,0);
        left_brow_inner_dst         = new PointF(0,0);
        right_brow_outer_dst        = new PointF(0,0);
        right_brow_middle_dst       = new PointF(0,0);
        right_brow_inner_dst        = new PointF(0,0);
    }
}
