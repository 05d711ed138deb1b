// CameraCtrl's preview-effect control: before a capture the effects drawn over the preview are
// paused and their regions dropped, so no stale region is drawn into the picture; the next
// processed frame sets them again.
package com.torletro.youcammakeup.camera;

import app.video.VideoFrameFilter;

public final class PreviewEffectCtrl {
    private final VideoFrameFilter overlay;
    private volatile boolean paused;

    public PreviewEffectCtrl(VideoFrameFilter overlay) {
        this.overlay = overlay;
    }

    public void pause() {
        paused = true;
    }

    public void reset() {
        overlay.setRegions(null, 0);
    }
}
