package com.pf.makeupcam.camera;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.pf.pfcamera.PfCamera;

/**
 * Taps on the live camera preview: with the timer on a tap triggers the shutter, otherwise it
 * focuses the open camera on the tapped point (focus sound, focus frame, then its result).
 */
public class CameraGestureHelper implements TouchCallback {
    public interface Listener {
        void onFrontCameraSelected();

        void onFocusTapped(PointF point);

        void onShutterTriggered();

        void onRearCameraSelected();
    }

    public final SoundPlayer soundPlayer;
    public final FocusAreaView focusAreaView;
    public Listener listener;
    public PfCamera camera;
    public boolean mirrored;
    public int displayOrientation;
    public boolean timerEnabled;

    public CameraGestureHelper(SoundPlayer soundPlayer, FocusAreaView focusAreaView) {
        this.soundPlayer = soundPlayer;
        this.focusAreaView = focusAreaView;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setCamera(PfCamera camera) {
        this.camera = camera;
    }

    /** Back camera on (true) or the front camera; the listener is told which one is open. */
    public void setAutoMode(boolean backCamera) {
        if (listener != null) {
            if (backCamera) {
                listener.onRearCameraSelected();
            } else {
                listener.onFrontCameraSelected();
            }
        }
    }

    /** The preview is drawn mirrored, so a tap's x is mirrored back before the camera focuses. */
    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public void setDisplayOrientation(int displayOrientation) {
        this.displayOrientation = displayOrientation;
    }

    public void setTimerEnabled(boolean timerEnabled) {
        this.timerEnabled = timerEnabled;
    }

    @Override
    public boolean onSingleTap(View view, MotionEvent event) {
        if (timerEnabled) {
            if (listener != null) {
                listener.onShutterTriggered();
            }
            return true;
        }
        PfCamera cam = camera;
        if (cam == null || view == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        focusAreaView.setFocusCenter(x, y);
        focusAreaView.showFocus();
        soundPlayer.play(0);
        int touchX = mirrored ? Math.round(view.getWidth() - x) : Math.round(x);
        cam.startFocus(true, new Rect(0, 0, view.getWidth(), view.getHeight()), new Point(touchX, Math.round(y)),
                displayOrientation, (focused, pfCamera) -> focusAreaView.showFocusResult(focused));
        if (listener != null) {
            listener.onFocusTapped(new PointF(x, y));
        }
        return true;
    }

    @Override
    public void onLongPress(View view, MotionEvent event) {
    }
}
