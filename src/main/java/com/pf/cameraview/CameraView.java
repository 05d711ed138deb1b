package com.pf.cameraview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import camera.controller.CameraControl;

import capture.CameraConfig;

import listener.CameraListener;

import java.io.IOException;

/**
 * The interface of camera view implementation.
 *
 */
public abstract class CameraView extends FrameLayout
{
    /**
     * Callbacks a camera view reports to whoever watches it open, close or fail.
     */
    public interface CameraViewListener
    {
        void onCameraOpened(CameraView cameraView);

        void onCameraClosed(CameraView cameraView);

        void onError(Throwable e);
    }

    /**
     * Subclasses must keep this two-argument constructor so the view can be inflated from layout
     * XML.
     */
    public CameraView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Check whether camera is started or not.
     *
     * @return true if camera is started
     */
    public abstract boolean isStarted();

    /**
     * Set the camera instance in the view.
     *
     * @param camera the camera instance
     */
    public abstract void setCamera(CameraControl camera) throws IOException;

    /**
     * Get the camera instance in the view.
     */
    public abstract CameraControl getController();

    /**
     * Takes a CameraListener, which is not the nested CameraViewListener type.
     */
    public abstract void setListener(CameraListener listener);

    /**
     * Frees what the view holds; call it when the view is done with its camera.
     */
    public abstract void release();

    /**
     * Opens the camera the config names and shows its preview; the view's listener hears when it
     * has opened or failed.
     */
    public abstract void start(CameraConfig config);

    /**
     * Stops the preview and closes the camera; start may open it again.
     */
    public abstract void stopCamera();
}
