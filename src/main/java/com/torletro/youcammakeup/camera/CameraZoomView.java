package com.torletro.youcammakeup.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.pf.pfcamera.PfCamera;

/**
 * The pinch zoom of the live camera preview: spreading two fingers zooms the open camera in one
 * zoom step, pinching zooms it out, within the camera's zoom range.
 */
public class CameraZoomView extends View implements ScaleGestureDetector.OnScaleGestureListener {
    public Camera camera;
    public PfCamera pfCamera;

    public CameraZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
        this.pfCamera = null;
    }

    public void setPfCamera(PfCamera camera) {
        this.pfCamera = camera;
        this.camera = null;
    }

    /** Sets the camera's zoom to the given step, clamped to its range; no camera, no change. */
    public void setZoomLevel(int level) {
        try {
            if (pfCamera != null) {
                PfCamera.Parameters parameters = pfCamera.getParameters();
                if (parameters.isZoomSupported()) {
                    parameters.setZoom(Math.max(0, Math.min(level, parameters.getMaxZoom())));
                    pfCamera.setParameters(parameters);
                }
            } else if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters.isZoomSupported()) {
                    parameters.setZoom(Math.max(0, Math.min(level, parameters.getMaxZoom())));
                    camera.setParameters(parameters);
                }
            }
        } catch (RuntimeException ignored) {
            // The camera was released meanwhile.
        }
    }

    public int getZoomLevel() {
        try {
            if (pfCamera != null) {
                return pfCamera.getParameters().getZoom();
            }
            if (camera != null) {
                return camera.getParameters().getZoom();
            }
        } catch (RuntimeException ignored) {
            // The camera was released meanwhile.
        }
        return 0;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float factor = detector.getScaleFactor();
        if (factor > 1.02f) {
            setZoomLevel(getZoomLevel() + 1);
        } else if (factor < 0.98f) {
            setZoomLevel(getZoomLevel() - 1);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return pfCamera != null || camera != null;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
