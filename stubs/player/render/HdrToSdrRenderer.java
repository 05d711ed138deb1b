// Plain stand-in for the video player's HDR-to-SDR GL renderer (an EGL pipeline that is not rebuilt): nothing is drawn.
package player.render;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.Size;

import com.example.pf_flutter_video_player.player.egl.EGLColorTransfer;

/**
 * createFromAssets hands the decoder a detached SurfaceTexture to decode into; the player's output
 * texture receives no frames, since no GL context converts them.
 */
public class HdrToSdrRenderer {

    private SurfaceTexture input;

    public SurfaceTexture createFromAssets(Context context, SurfaceTexture output, Size videoSize, int rotationDegrees,
            EGLColorTransfer colorTransfer) {
        input = new SurfaceTexture(false);
        input.setDefaultBufferSize(videoSize.getWidth(), videoSize.getHeight());
        return input;
    }

    public void makeCurrent() {
    }

    public void draw() {
    }

    public void detachCurrent() {
    }

    public void release() {
        input = null;
    }
}
