/*
 * Extends GPUImageView to expose its GPUImage and to forward a frame-rate listener to the
 * renderer. When the GPUImage or its renderer is still null, setRenderFrameRateListener does
 * nothing, so a listener passed then is dropped.
 */
package com.pf.makeupcam.camera;

import android.content.Context;
import android.util.AttributeSet;

import com.torletro.clgpuimage.GLVertexConstants;
import com.torletro.clgpuimage.GPUImage;
import com.torletro.clgpuimage.GPUImageView;

public class GPUImageCameraView extends GPUImageView {
    public GPUImageCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GPUImage getGPUImage() {
        return this.gpuImage;
    }

    public void setRenderFrameRateListener(GLVertexConstants.FpsListener l) {
        if (this.gpuImage != null) {
            GLVertexConstants rel = this.gpuImage.getRenderer();
            if (rel != null) rel.setFpsListener(l);
        }
    }


}
