/*
 * Carries a face's centre, camera pose, face and image sizes into a smoothing step, and holds the
 * weight and the float arrays where its results are stored.
 */
package com.pf.makeupcam.camera;

import android.graphics.PointF;

import proguard.annotation.KeepClassMembers;

@KeepClassMembers
public class FaceSmoothingState {
    // input face data
    PointF face_center;

    // camera and transform
    float camera_focal_length;
    float camera_fovy;
    float camera_far;
    float translation_x;
    float translation_y;
    float translation_z;
    float yaw;
    float roll;
    float pitch;

    // face width
    int face_width;
    int face_height;

    // image width & height
    int image_width;
    int image_height;

    // max vector size
    final int max_vector_size = 2;

    // result vector data
    float smooth_weight;
    float smooth_vector_data[];
    float smooth_vector_size[];

    /**
     * Both result arrays are sized from max_vector_size, giving 2 * 252 = 504 data floats and 2 *
     * 42 = 84 size floats.
     */
    public FaceSmoothingState()
    {
        face_center = new PointF(0.0f, 0.0f);
        smooth_vector_data = new float[max_vector_size * 252];
        smooth_vector_size = new float[max_vector_size * 42];

    }
}
