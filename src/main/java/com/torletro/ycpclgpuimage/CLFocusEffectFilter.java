package com.torletro.ycpclgpuimage;

import com.torletro.clgpuimage.BaseGpuFilter;

/**
 * Stand-in for the GPU library's focus pass that CLBlurEffectFilter runs over the blurred picture
 * and the sharp source: the GL renderer and its focus shader are not rebuilt, so
 * this pass keeps the source texture it is given and draws its input through unchanged.
 */
public class CLFocusEffectFilter extends BaseGpuFilter {

    /** The sharp source texture of the current frame; -1 while none is set. */
    private int sourceTexture = -1;

    public void setSourceTexture(int texture) {
        this.sourceTexture = texture;
    }
}
