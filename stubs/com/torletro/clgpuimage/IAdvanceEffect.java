// Stand-in for the GPU library's advance-effect constants: the native renderer is not available on this host.
package com.torletro.clgpuimage;

/** The kinds, layer blends and smoothing of the library's effect-pack pipeline. */
public interface IAdvanceEffect {

    /** Where the effect runs: on the live camera or on a photo being edited. */
    enum AdvanceEffectType {
        ADVANCE_LIVE,
        ADVANCE_POST_EDIT
    }

    /** How a layer image is blended over the picture. */
    enum AdvanceEffectBlendType {
        ADVANCE_BLEND_NORMAL,
        ADVANCE_BLEND_MULTIPLY,
        ADVANCE_BLEND_SCREEN,
        ADVANCE_BLEND_OVERLAY,
        ADVANCE_BLEND_LIGHTEN
    }

    /** The skin smoothing the pipeline applies. */
    enum AdvanceEffectSmoothType {
        ADVANCE_DISABLE_SMOOTH
    }
}
