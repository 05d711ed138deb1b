package com.torletro.youcammakeup.camera;

import com.torletro.youcammakeup.clflurry.CaptureEvent;
import com.torletro.youcammakeup.clflurry.CLFlurryAgentHelper;
import com.torletro.youcammakeup.clflurry.YMKLiveCamEvent;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.utility.CachedLocation;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.LiveMakeupCtrl;

import progress.ProgressDialog;

import reactive.AsyncCall;

import futures.TaskCallback;

/**
 * Runs after the captured image is written. It logs capture events and hands the result on.
 */
public class CameraCtrl$BackgroundTextureSaveCallback$ImageSavedCallback extends TaskCallback<Boolean> {
   public final CameraCtrl$BackgroundTextureSaveCallback saveCallback;

   public CameraCtrl$BackgroundTextureSaveCallback$ImageSavedCallback(CameraCtrl$BackgroundTextureSaveCallback callback) {
      super();
      this.saveCallback = callback;
   }

   /**
    * Returns TRUE only so it can be wrapped as a Callable. The value itself is not used.
    */
   public static Boolean sendCaptureEvent(MakeupState makeupState) {
      makeupState.sendEvent(new CaptureEvent(false));
      return Boolean.TRUE;
   }

   @Override
   public void onSuccess(Boolean isUserCreatedContent) {
      // Unboxed once here. A null argument would throw at this point.
      boolean userCreated = isUserCreatedContent;
      // Location is cached only when a look is in use.
      if(CameraCtrl.isUsingLookFlag(this.saveCallback.this$0)) {
         CachedLocation.getInstance().updateLocation(CameraCtrl.getCategoryHolder(this.saveCallback.this$0).getCurrent());
      }

      MakeupState makeupState = this.saveCallback.makeupState;
      // The analytics event is sent on the analytics scheduler so the callback thread is not
      // blocked.
      AsyncCall.fromCallable(() -> sendCaptureEvent(makeupState)).subscribeOn(CLFlurryAgentHelper.scheduler).subscribe(ProgressDialog.create());
      // Static flag, so it must be set before the capture event below is built and logged.
      YMKLiveCamEvent.setUserCreated(userCreated);
      this.saveCallback.this$0.logEvent((new YMKLiveCamEvent(YMKLiveCamEvent.Operation.CAPTURE, this.saveCallback.this$0.getEventSource(), this.saveCallback.this$0.getEventMode())).setTimer(PreferenceHelper.readCameraTimerValue()).setCaptureButton(CameraCtrl.isLiveReady(this.saveCallback.this$0)));
      Log.debug("onImageSaved", "startActivity");
      LiveMakeupCtrl.CaptureResult result = this.saveCallback.captureResult;
      // Stored globally for later screens before handleImageSaved runs.
      LiveMakeupCtrl.lastCaptureData = result.captureData;
      // When handleImageSaved returns true, it takes over completion and the future is left unset
      // here.
      if(this.saveCallback.this$0.handleImageSaved(result, this.saveCallback.makeupState, userCreated)) {
         return;
      }
      this.saveCallback.future.set(null);
   }

   @Override
   public void onFailure(Throwable e) {
      // Failure is only logged, and the future is never completed on this path.
      Log.errorWithThrowable("CameraCtrl", "afterImageSaved onFailure", e);
   }
}
