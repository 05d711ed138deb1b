/*
 * Adds a SurfaceView-based preview to the shared controller: starting the preview asks the
 * subclass for its view and passes it to openPreview.
 */
package camera.controller;

import android.view.SurfaceView;

import java.io.IOException;

public abstract class SurfaceCameraController extends BaseCameraController
{
    @Override
    public void startPreview2() throws IOException
    {
        openPreview(getSurfaceView());
    }

    public abstract void openPreview(SurfaceView preview) throws IOException;

    public abstract SurfaceView getSurfaceView();
}
