package com.torletro.ycpclgpuimage;

import com.torletro.clgpuimage.BaseGpuFilter;

/**
 * Stand-in for the GPU library's focus pass that CLBlurEffectFilter runs over the blurred picture
 * and the sharp source: the GL renderer is not rebuilt and its focus shader is given nowhere, so
 * this pass keeps the source texture it is given and draws its input through unchanged.
 */
public class CLFocusEffectFilter extends BaseGpuFilter {

    /** The sharp source texture of the current frame; -1 while none is set. */
    private int sourceTexture = -1;

    public void setSourceTexture(int texture) {
        this.sourceTexture = texture;
    }
}
