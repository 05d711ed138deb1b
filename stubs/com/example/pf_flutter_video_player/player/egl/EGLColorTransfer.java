// Stand-in for the video player's EGL colour-transfer kinds (its EGL package is not rebuilt).
package com.example.pf_flutter_video_player.player.egl;

/** The HDR transfer function the renderer converts from. */
public enum EGLColorTransfer {
    HLG,
    ST2084
}
