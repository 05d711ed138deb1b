/*
 * Binds the five pose operations to native code in a library loaded once when the class
 * initializes; the long that initModel returns is the handle taken by deallocModel, detectBBox and
 * detectPose.
 */
package com.torletro.clgpuimage.fxlib;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.SizeF;

import java.nio.ByteBuffer;

class PoseEstimationInference {
    static {
        System.loadLibrary("pf-photoengine-gpuimage");
    }
    public PoseEstimationInference() {}
    public native long initModel(ByteBuffer detectionModelBuffer, ByteBuffer poseModelBuffer);
    public native void deallocModel(long modelWrapper);
    public native float[][] detectBBox(long modelWrapper, Bitmap bitmap);
    public native float[] detectPose(long modelWrapper, Bitmap bitmap);
    public native void postProcessPose(RectF bbox, SizeF originImageSize, SizeF modelInputSize, float[] datas);
}
