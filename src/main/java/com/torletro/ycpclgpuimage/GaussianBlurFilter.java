package com.torletro.ycpclgpuimage;

import com.torletro.clgpuimage.BaseGpuFilter;

/**
 * Stand-in for the GPU library's Gaussian blur pass that CLBlurEffectFilter runs: the GL renderer
 * and its blur shader are not rebuilt, so this pass keeps the radius it is given
 * and draws the picture through unchanged.
 */
public class GaussianBlurFilter extends BaseGpuFilter {

    public final int kernelSize;
    public final float sigma;
    private float radius;

    public GaussianBlurFilter(int kernelSize, float sigma) {
        super();
        this.kernelSize = kernelSize;
        this.sigma = sigma;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }
}
