/*
 * Declares the open-state, capture, preview and live-data operations that every camera controller
 * variant must provide.
 */
package camera.controller;

import cameracore.LiveDataListener;
import cameracore.MethodChannel;

import java.io.IOException;

public interface CameraControl
{
    boolean isOpened();

    void close();
    void takePicture(MethodChannel callback);
    void stopPreview();
    void startPreview2() throws IOException;
    void requestLiveData(LiveDataListener liveDataListener);
}
