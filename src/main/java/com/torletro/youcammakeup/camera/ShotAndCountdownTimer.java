package com.torletro.youcammakeup.camera;

import android.os.Handler;
import android.os.Looper;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.makeupcam.camera.MakeupCameraCtrl;

import java.util.concurrent.CancellationException;

/**
 * The live camera's shutter: a shot now, or a countdown of whole seconds (the number shown in the
 * middle of the preview, a tick sound each second when the shutter sound is on) and then the shot.
 */
public class ShotAndCountdownTimer {
    public final CameraCtrl cameraCtrl;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public int countdownSeconds;
    private Tick tick;

    public ShotAndCountdownTimer(CameraCtrl cameraCtrl, boolean aiMode) {
        this.cameraCtrl = cameraCtrl;
    }

    public void setCountdownSeconds(int seconds) {
        this.countdownSeconds = seconds;
    }

    /** Whether the countdown runs for the rear camera (CameraCtrl's facing switch sets it). */
    public boolean rearFacing;

    public void setRearFacing(boolean rearFacing) {
        this.rearFacing = rearFacing;
    }

    /** A countdown of the set seconds when there are any, else a shot now. */
    public ListenableFuture<Void> start() {
        return countdownSeconds > 0 ? startCountdown(countdownSeconds) : shoot();
    }

    /** The picture is taken on the camera thread (takePicture needs a worker thread). */
    public ListenableFuture<Void> shoot() {
        return Futures.submitAsync(cameraCtrl::takePicture, MakeupCameraCtrl.cameraExecutor);
    }

    public ListenableFuture<Void> startCountdown(int seconds) {
        cancel();
        tick = new Tick(seconds);
        handler.post(tick);
        return tick.result;
    }

    /** Stops a running countdown; its future fails with {@link Exception}, so no shot is taken. */
    public void cancel() {
        if (tick != null) {
            handler.removeCallbacks(tick);
            tick.result.setException(new Exception());
            tick = null;
            cameraCtrl.hideCenterHint();
        }
    }

    private class Tick implements Runnable {
        final SettableFuture<Void> result = SettableFuture.create();
        int remaining;

        Tick(int seconds) {
            remaining = seconds;
        }

        @Override
        public void run() {
            if (remaining > 0) {
                cameraCtrl.showCountdownNumber(remaining);
                if (cameraCtrl.cameraSoundEnabled) {
                    cameraCtrl.soundPlayer.play(1);
                }
                remaining--;
                handler.postDelayed(this, 1000L);
            } else {
                cameraCtrl.hideCenterHint();
                tick = null;
                result.setFuture(shoot());
            }
        }
    }

    /** The countdown was cancelled before the shot. */
    public static class Exception extends CancellationException {
    }
}
