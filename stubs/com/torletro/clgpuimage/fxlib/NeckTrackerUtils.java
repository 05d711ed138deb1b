// Plain stand-in for the native neck landmark model's Java bridge: the native library is not available.
package com.torletro.clgpuimage.fxlib;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * The model finds nothing here: each call answers one row of five points and the A/B points, all 0.
 */
public final class NeckTrackerUtils {
    private NeckTrackerUtils() {
    }

    public static void initModel(ByteBuffer modelBuffer) {
    }

    public static void deallocModel() {
    }

    public static float[][] getLandmarks(Bitmap input, float inputWidth, float inputHeight) {
        return new float[1][14];
    }
}
