/*
 * Describes a face art patch: four anchor points, a region origin, up to two four-bytes-per-pixel
 * buffers, and enable, intensity and blend-mode settings. The constructor starts it disabled, with
 * empty buffers and fixed anchor coordinates.
 */
package com.pf.makeupcam.camera;

import android.graphics.Point;
import android.graphics.PointF;

import proguard.annotation.KeepClassMembers;

@KeepClassMembers
public final class FentaRixParams {

    // Parameters of face art patch: position, size
    public PointF anchor_point_left;
    public PointF anchor_point_right;
    public PointF anchor_point_top;
    public PointF anchor_point_bottom;
    public Point face_art_roi;

    // patch
    public int width;
    public int height;
    public int stride;
    public byte[] data;

    // second image patch
    public int width_2;
    public int height_2;
    public int stride_2;
    public byte[] data_2;

    // blend mode and intensity
    public boolean is_enable;
    public int intensity;
    public int blend_mode;

    public FentaRixParams() {

        face_art_roi = new Point(0, 0);
        anchor_point_left = new PointF(285.0f, 288.0f);
        anchor_point_top = new PointF(459.0f, 213.0f);
        anchor_point_right = new PointF(633.0f, 288.0f);
        anchor_point_bottom = new PointF(459.0f, 363.0f);

        width = 0;
        height = 0;
        stride = 0;
        data = null;

        width_2 = 0;
        height_2 = 0;
        stride_2 = 0;
        data_2 = null;

        is_enable = false;
        intensity = 0;
        blend_mode = 6;
    }

    /**
     * Only data, width, height and stride change here; the second patch fields must be set
     * directly. The buffer is reallocated only when the size changes, so 64x32 gives stride 256
     * and an 8192-byte array.
     */
    public void AllocByteArray (int width, int height)
    {
        if (this.width != width || this.height != height){
            this.width = width;
            this.height = height;
            this.stride = width * 4;
            this.data = new byte[width * height * 4];
        }
    }
}
