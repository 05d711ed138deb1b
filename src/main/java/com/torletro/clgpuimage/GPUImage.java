package com.torletro.clgpuimage;

public class GPUImage {
    public enum ScaleType { CENTER_INSIDE, MANUALLY, CENTER_CROP_CAMERA_YUV_BUFFER, CENTER_INSIDE_CAMERA_YUV_BUFFER, FIT_XY_CAMERA_YUV_BUFFER }
}
