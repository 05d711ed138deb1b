package com.torletro.youcammakeup.camera;

import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.masteraccess.Exporter;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.LiveMakeupCtrl;

import app.multilayer.IntentLauncher;

import futures.TaskCallback;

/**
 * Restores the camera after export, whether the export succeeded or failed.
 */
public class CameraCtrl$AfterImageSavedCallback extends TaskCallback<Exporter.ExportResult> {
   public final CameraCtrl this$0;

   public CameraCtrl$AfterImageSavedCallback(CameraCtrl ctrl) {
      super();
      this.this$0 = ctrl;
   }

   /**
    * Re-enables capture, clears the global capture flag and unpauses. It must run on both paths or
    * the shutter stays locked.
    */
   public final void restoreCameraState() {
      this.this$0.setCaptureEnabled(true);
      LiveMakeupCtrl.setCaptureInProgress(false);
      this.this$0.cameraPaused = false;
   }

   @Override
   public void onFailure(Throwable e) {
      Log.errorWithThrowable("CameraCtrl", "afterImageSaved", e);
      this.restoreCameraState();
   }

   @Override
   public void onSuccess(Exporter.ExportResult result) {
      IntentLauncher.handleCampaignLink(this.this$0.activity);
      PreferenceHelper.incrementCameraRateUsCurrentSaveCount();
      // State is restored before filters and the look panel reload, which depend on capture no
      // longer being in progress.
      this.restoreCameraState();
      this.this$0.reloadFilters(CameraCtrl.isRecording(this.this$0));
      this.this$0.bindLookPanel();
   }
}
