package com.torletro.youcammakeup.camera;

import com.pf.common.utility.Log;

import futures.TaskCallback;

/**
 * Failure handler for the shot button task. Success needs no action, so only failures are handled
 * here.
 */
public class CameraCtrl$ShotButtonCallback extends TaskCallback<Void> {
   public final CameraCtrl this$0;

   public CameraCtrl$ShotButtonCallback(CameraCtrl ctrl) {
      super();
      this.this$0 = ctrl;
   }

   @Override
   public void onFailure(Throwable e) {
      Log.errorWithThrowable("CameraCtrl", "shotButton click", e);
      // Timer and busy-camera failures skip the menu refresh. Every other failure refreshes the
      // menu state so the UI does not stay stuck mid-shot.
      if (!(e instanceof ShotAndCountdownTimer.Exception) && !(e instanceof CameraBusyException)) {
         CameraCtrl.updateMenuState(this.this$0);
      }

   }

   @Override
   public void onSuccess(Void result) {
   }
}
