package com.torletro.youcammakeup.camera;

import com.google.common.util.concurrent.FutureCallback;
import com.pf.common.concurrent.Futures2;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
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
        if (shouldShowPreference) {
            CameraCtrl.showTimerHint(cameraCtrl, timerStatus.seconds);
        }
        // Any status other than OFF turns the timer on.
        cameraCtrl.timerOn = timerStatus != CameraMoreOptionDialog.TimerStatus.OFF;
        cameraCtrl.timerIndicator.setTimerOn(cameraCtrl.timerOn);
    }

    @Override
    public void onSkinSmoothChanged(int value) {
        cameraCtrl.getEffectSettings().getSkinSmoother().setIntensity(value);
        // A value of 0 or below disables the smoother rather than applying it at zero intensity.
        cameraCtrl.getEffectSettings().getSkinSmoother().setEnabled(value > 0);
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
     * Reshape and eye enlarging go through the asynchronous effect controller. Completion is
     * reported through applyCallback, and failures are dropped.
     */
    private void applyMode(BeautyMode mode, int strength) {
        ApplyEffectCtrl.EffectConfig effect = cameraCtrl.getEffectSettings().newEffectBuilder().setBeautyMode(mode).setIntensity(strength).build();
        Futures2.addCallback(cameraCtrl.effectCtrl.apply(effect), applyCallback);
    }

    final void onApplySuccess() {

    }
}
