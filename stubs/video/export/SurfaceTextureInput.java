// Plain stand-in for the video exporter's decoder-to-GL input (a SurfaceTexture renderer that is not rebuilt).
package video.export;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.Surface;

/**
 * Gives the decoder a surface to render into; with no GL context nothing is converted, so no frame
 * ever becomes ready for drawing.
 */
public class SurfaceTextureInput {

    private final SurfaceTexture texture;
    private final Surface surface;

    public SurfaceTextureInput(int width, int height, Handler handler) {
        texture = new SurfaceTexture(false);
        texture.setDefaultBufferSize(width, height);
        surface = new Surface(texture);
    }

    public Surface getSurface() {
        return surface;
    }

    public boolean awaitFrame() {
        return false;
    }

    public boolean awaitFrame(long timeoutMs) {
        return false;
    }

    public void drawFrame() {
    }

    public void release() {
        surface.release();
        texture.release();
    }
}
