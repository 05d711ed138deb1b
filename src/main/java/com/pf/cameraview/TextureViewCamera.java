/*
 * Starts the preview only when the controller has opened and the TextureView's surface is
 * available. These two events come in either order, so whichever of setCamera and
 * onSurfaceTextureAvailable comes second starts the preview. A new token in pendingStart ties each
 * open callback to the start call that made it, so a camera that arrives after a newer start, or
 * after stopCamera, is closed instead of adopted. Losing the surface only stops the preview and
 * leaves the camera open for the next surface.
 */
package com.pf.cameraview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import camera.controller.BaseCameraController;
import camera.controller.CameraControl;
import camera.controller.TextureCameraController;

import cameracore.AnimationSelectionCallback;

import capture.CameraConfig;

import listener.CameraListener;

import java.io.IOException;

/**
 * A camera view that shows a TextureCameraController's preview in a TextureView. start opens the
 * configured camera in the background; the preview starts once both the camera and the view's
 * surface are ready. stopCamera stops the preview and closes the camera. The live-view listener is
 * told when the camera has opened or closed, or when it failed.
 */
public class TextureViewCamera extends CameraView implements TextureView.SurfaceTextureListener {

    private final TextureView textureView;
    private CameraControl controller;
    private CameraViewListener liveViewListener;
    private CameraListener listener;
    /**
     * It is volatile because start and stopCamera write it while the open callback reads it.
     */
    private volatile Object pendingStart;

    public TextureViewCamera(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setCameraLiveViewEventsListener(CameraViewListener listener) {
        liveViewListener = listener;
    }

    @Override
    public boolean isStarted() {
        // This is false before the open callback and after stopCamera, because controller is null
        // then.
        return controller != null && controller.isOpened();
    }

    @Override
    public void setCamera(CameraControl camera) throws IOException {
        controller = camera;
        // If the surface is not available yet, this does nothing, and onSurfaceTextureAvailable
        // starts the preview later.
        startPreviewIfReady();
    }

    @Override
    public CameraControl getController() {
        return controller;
    }

    @Override
    public void setListener(CameraListener listener) {
        this.listener = listener;
    }

    @Override
    public void release() {
        stopCamera();
    }

    @Override
    public void start(CameraConfig config) {
        final Object token = new Object();
        // Replacing the token makes any earlier start's open callback obsolete.
        pendingStart = token;
        new TextureCameraController(config, new AnimationSelectionCallback() {
            @Override
            public void onComplete(CameraControl opened) {
                // A camera opened for an outdated start, or after stopCamera cleared the token, is
                // closed and never becomes the controller.
                if (pendingStart != token) {
                    opened.close();
                    return;
                }
                try {
                    setCamera(opened);
                    if (liveViewListener != null) {
                        liveViewListener.onCameraOpened(TextureViewCamera.this);
                    }
                } catch (Throwable t) {
                    notifyError(t);
                }
            }

            @Override
            public void onError(Throwable error, int errorCode) {
                notifyError(error);
            }
        });
    }

    @Override
    public void stopCamera() {
        // The token is cleared first, so an open that is still in progress closes its camera when
        // it arrives.
        pendingStart = null;
        final CameraControl camera = controller;
        // The field is cleared before closing, so isStarted and the surface callbacks no longer
        // see this camera.
        controller = null;
        if (camera == null) {
            return;
        }
        camera.stopPreview();
        // Only a BaseCameraController closes through a callback that reports onCameraClosed; any
        // other controller is closed directly, without that notice.
        if (camera instanceof BaseCameraController) {
            ((BaseCameraController) camera).closeCamera(new AnimationSelectionCallback() {
                @Override
                public void onComplete(CameraControl closed) {
                    if (liveViewListener != null) {
                        liveViewListener.onCameraClosed(TextureViewCamera.this);
                    }
                }

                @Override
                public void onError(Throwable error, int errorCode) {
                    notifyError(error);
                }
            });
        } else {
            camera.close();
        }
    }

    private void startPreviewIfReady() throws IOException {
        if (controller instanceof TextureCameraController && textureView.isAvailable()) {
            ((TextureCameraController) controller).setPreviewView(textureView);
            controller.startPreview2();
        }
    }

    private void notifyError(Throwable error) {
        if (liveViewListener != null) {
            liveViewListener.onError(error);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        try {
            startPreviewIfReady();
        } catch (Throwable t) {
            notifyError(t);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (controller != null) {
            controller.stopPreview();
        }
        // Returning true lets the TextureView release the SurfaceTexture; a later
        // onSurfaceTextureAvailable restarts the preview.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
