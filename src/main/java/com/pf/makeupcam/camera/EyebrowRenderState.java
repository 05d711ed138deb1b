/*
 * Holds eyebrow rendering inputs: an image buffer with two bytes per pixel, template brow points
 * and a mode, with ProGuard told to keep its members.
 */
package com.pf.makeupcam.camera;

import android.graphics.PointF;

import proguard.annotation.KeepClassMembers;

@KeepClassMembers
public final class EyebrowRenderState {

    final boolean    is_enable;
    int width;
    int height;
    int stride;
    byte[] data;
    byte[] feather_data;

    PointF   model_eyebrow_head;
    PointF   model_eyebrow_top;
    PointF   model_eyebrow_tail;
    PointF   model_eyebrow_upper1;
    PointF   model_eyebrow_upper2;
    PointF   model_eyebrow_upper3;
    PointF   model_eyebrow_lower1;
    PointF   model_eyebrow_lower2;
    PointF   model_eyebrow_lower3;
    int      mode;

    public EyebrowRenderState()
    {
        is_enable = true;
    }

    /**
     * Reallocates data only when the size changes, so repeated calls at the same size keep the old
     * buffer and its contents; for 100x40, stride is 200 and data holds 8000 bytes.
     */
    public void AllocByteArray (int width, int height)
    {
        if (this.width != width || this.height != height){
            this.width = width;
            this.height = height;
            this.stride = width * 2;
            this.data = new byte[stride * height];
        }
    }

}
