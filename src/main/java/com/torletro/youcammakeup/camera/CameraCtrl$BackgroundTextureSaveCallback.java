package com.torletro.youcammakeup.camera;

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.CallbackGuard;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.LiveMakeupCtrl;

import futures.FutureUtils;
import futures.TaskCallback;

/**
 * Waits for the background textures to save, then listens for the image-save task.
 */
public class CameraCtrl$BackgroundTextureSaveCallback extends TaskCallback<Void> {
   public final SettableFuture future;
   public final LiveMakeupCtrl.CaptureResult captureResult;
   public final ListenableFutureTask task;
   public final MakeupState makeupState;
   public final CameraCtrl this$0;

   public CameraCtrl$BackgroundTextureSaveCallback(CameraCtrl ctrl, ListenableFutureTask task, MakeupState makeupState, LiveMakeupCtrl.CaptureResult captureResult, SettableFuture future) {
      super();
      this.this$0 = ctrl;
      this.task = task;
      this.makeupState = makeupState;
      this.captureResult = captureResult;
      this.future = future;
   }

   @Override
   public void onFailure(Throwable e) {
      Log.errorWithThrowable("CameraCtrl", "saveBackgroundTextures onFailure", e);
   }

   @Override
   public void onSuccess(Void aVoid) {
      // Guarded by the activity so the nested callback is dropped once the activity is gone.
      FutureUtils.addCallback(this.task, CallbackGuard.wrap(CallbackGuard.ofActivity(this.this$0.activity), new CameraCtrl$BackgroundTextureSaveCallback$ImageSavedCallback(this)));
   }
}
