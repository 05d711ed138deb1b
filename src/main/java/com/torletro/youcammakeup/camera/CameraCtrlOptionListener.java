package com.torletro.youcammakeup.camera;

import com.google.common.util.concurrent.FutureCallback;
import com.pf.common.concurrent.Futures2;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.pf.ymk.model.BeautyMode;

/**
 * Applies options chosen in the more-options dialog to the camera: the timer state, skin
 * smoothing, and the reshape effects.
 */
class CameraCtrlOptionListener implements CameraMoreOptionDialog.OptionListener {

    final CameraCtrl cameraCtrl;
    private final FutureCallback<ApplyEffectCtrl.EffectConfig> applyCallback;

    CameraCtrlOptionListener(CameraCtrl ctrl) {
        cameraCtrl = ctrl;
        applyCallback = new ApplyCallback(this);
    }

    @Override
    public void onTimerChanged(CameraMoreOptionDialog.TimerStatus timerStatus, boolean shouldShowPreference) {
        // The camera's timer mode of the same seconds: any status other than OFF turns the timer
        // on, its button shows it, and the hint shows the seconds when asked.
        cameraCtrl.setTimerMode(CameraCtrl.TimerMode.fromSeconds(timerStatus.seconds), shouldShowPreference);
    }

    @Override
    public void onSkinSmoothChanged(int value) {
        cameraCtrl.getMakeupCtrl().getEffectSettings().setSkinSmoothValue(value);
        // A value of 0 or below disables the smoother rather than applying it at zero intensity.
        cameraCtrl.getMakeupCtrl().getEffectSettings().setSettingFilter(value > 0);
    }

    @Override
    public void onFaceReshapeChanged(int value) {
        applyMode(BeautyMode.FACE_RESHAPER, value);
    }

    @Override
    public void onEyeEnlargerChanged(int value) {
        applyMode(BeautyMode.EYE_ENLARGER, value);
    }

    /**
     * The live camera keeps its auto reshape and eye enlarge strengths in the live settings, which
     * its other controllers fill from the same preferences; the live engine reads them for each
     * frame (none of its appliers takes these two modes).
     */
    private void applyMode(BeautyMode mode, int strength) {
        LiveSettingCtrl.getCurrent().setIntensity(mode, strength);
    }

    final void onApplySuccess() {

    }
}
