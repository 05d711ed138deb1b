package com.torletro.clgpuimage.fxlib;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * The body and face effects of the fx library.
 */
public class PFFXEffect {

    /**
     * The landmarks of the faces found in an image: one list of points, in image pixels, per face.
     */
    public static class FaceLandmarks {
        public List<List<PointF>> faces = new ArrayList<>();
    }
}
