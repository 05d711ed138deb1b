package com.torletro.youcammakeup.camera;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.camera.panel.CameraEyeShadowPanel;
import com.torletro.youcammakeup.camera.panel.LookEffectPanel;
import com.torletro.youcammakeup.camera.panel.paging.BasePagingPanel;
import com.pf.makeupcam.camera.ApplyEffectCtrl;

import futures.TaskCallback;

import live.fragment.LiveBaseFragment;

/**
 * Refreshes the camera panels once an effect configuration has been applied.
 */
@MainThread
public final class ApplyConfigCallback extends TaskCallback<ApplyEffectCtrl.Applier> {
    public final String tag = "ConfigurationAppliedCallback";
    public final CameraCtrl cameraCtrl;
    @Nullable
    public final Class<?> panelClass;

    /**
     * panelClass is compared by identity against LookEffectPanel and BasePagingPanel only; null or
     * any other class skips the shimmer reset.
     */
    public ApplyConfigCallback(CameraCtrl cameraCtrl, @Nullable Class<?> panelClass) {
        this.cameraCtrl = cameraCtrl;
        this.panelClass = panelClass;
    }

    @Override
    public void onComplete() {
        // Runs after onSuccess or onFailure, so the camera schedules its timed update even if the
        // task fails.
        cameraCtrl.scheduleTimedUpdate();
    }

    @Override
    public void onSuccess(ApplyEffectCtrl.Applier applier) {
        // Order matters: the eye shadow shimmer is reset first, then panel state and the
        // makeup-enabled flag are refreshed from the applied config.
        refreshPanel();
        cameraCtrl.refreshPanelState();
        cameraCtrl.refreshMakeupEnabled();
    }

    public final void refreshPanel() {
        // Reset the shimmer state of the eye shadow panel when applied from the look or paging panel.
        if (panelClass == LookEffectPanel.class || panelClass == BasePagingPanel.class) {
            LiveBaseFragment panel = cameraCtrl.currentPanel;
            if (panel instanceof CameraEyeShadowPanel) {
                ((CameraEyeShadowPanel) panel).resetShimmerState();
            }
        }
    }

    /**
     * Failures are ignored, so no panel is refreshed and the timed update from onComplete stays the
     * only effect.
     */
    @Override
    public void onFailure(Throwable t) {
    }
}
