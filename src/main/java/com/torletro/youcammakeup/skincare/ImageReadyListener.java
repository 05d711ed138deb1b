/*
 * Handles camera capture events for the skin-care screen and drives a captured image towards
 * buffer preparation. A capture without a face completes the shared future with null and resets
 * the preview. If the models are missing, a download dialog decides whether to continue or report
 * them unavailable. Otherwise an optional developer image is loaded off the main thread and passed
 * to CustomImageCallback. That callback ends in prepareBuffer, whose ClearImageTask sets the
 * future to null once the controller's prepared future completes.
 */
package com.torletro.youcammakeup.skincare;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.torletro.youcammakeup.kernelctrl.DeveloperPaths;
import com.torletro.youcammakeup.widgetpool.dialogs.ModelDownloadDialog;
import com.google.common.base.Optional;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.LiveMakeupCtrl;

import app.imageutil.DialogManager;

import futures.FutureUtils;

import java.io.File;

import io.reactivex.Single;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

class ImageReadyListener implements LiveMakeupCtrl.CaptureListener
{
    final SkinCareAiCtrl ctrl;
    /**
     * Shared with ClearImageTask, which completes it after preparation; the no-face branch
     * completes it directly.
     */
    final SettableFuture future;

    ImageReadyListener(SkinCareAiCtrl ctrl, SettableFuture future)
    {
        this.ctrl = ctrl;
        this.future = future;
    }

    static void runPrepare(ImageReadyListener listener, LiveMakeupCtrl.CapturedImage image)
    {
        listener.prepareBuffer(image);
    }

    static void showLoadingOf(ImageReadyListener listener, LiveMakeupCtrl.CapturedImage image)
    {
        listener.showLoading(image);
    }

    /**
     * Reads a fixed JPEG from the developer directory; a missing file or a decode that yields null
     * both give an absent Optional.
     */
    static Optional<Bitmap> loadCustomImage()
    {
        File customImage = new File(DeveloperPaths.DEVELOPER_DIR, "AiSkinCareImage.jpg");
        if (customImage.isFile())
        {
            return Optional.fromNullable(BitmapFactory.decodeFile(customImage.getAbsolutePath()));
        }
        else
        {
            return Optional.absent();
        }
    }

    @Override
    public void onImageReady()
    {
        Log.debug("PICTURE_TAKEN", "[CameraCtrl] - onImageReady");
        // The preview is resumed as soon as the frame is taken, before the captured image is
        // processed.
        SkinCareAiCtrl.getCameraController(ctrl).resumePreview();
    }

    @Override
    public void onCaptured(LiveMakeupCtrl.CapturedImage image)
    {
        if (!image.hasFace)
        {
            future.set(null);
            // Preview reset is posted to the main handler because this callback is not assumed to
            // be on that thread.
            SkinCareAiCtrl.getMainHandler(ctrl).post(this::cancelPreview);
        }
        else if (!SkinCareAiFileDownloader.instance.areAllModelsDownloaded())
        {
            final ModelDownloadDialog dialog = new ModelDownloadDialog(ModelDownloadDialog.ModelType.AiSkinCare);

            // The result listener carries the captured image so a finished download can continue
            // with it.
            dialog.setResultListener(downloadHasCompleted -> onModelDownloadResult(dialog, image, downloadHasCompleted));
            // Dismissal alone reports the models as unavailable, unless a result has already
            // cleared this listener.
            dialog.setDismissListener(this::onModelDialogDismissed);

            DialogManager.showFragment(SkinCareAiCtrl.getActivity(ctrl).getSupportFragmentManager(), dialog, ModelDownloadDialog.class.getName());
        }
        else
        {
            decodeCustomImage(image);
        }
    }

    private void prepareBuffer(LiveMakeupCtrl.CapturedImage image)
    {
        FutureUtils.addCallback(SkinCareAiCtrl.getPreparedFuture(ctrl, image), new ClearImageTask(this));
    }

    private void showLoading(LiveMakeupCtrl.CapturedImage image)
    {
        // The animator is cancelled before the new listener is added, so a running animation does
        // not end with the new image attached.
        SkinCareAiCtrl.getLoadingAnimator(ctrl).cancel();
        SkinCareAiCtrl.getLoadingAnimator(ctrl).addAnimatorListener(new HideAnimationListener(this, image));
        SkinCareAiCtrl.getLoadingView(ctrl).setVisibility(View.VISIBLE);
        SkinCareAiCtrl.getLoadingAnimator(ctrl).start();
    }

    private void cancelPreview()
    {
        SkinCareAiCtrl.resetPreview(ctrl);
    }

    private void onModelDownloadResult(
            ModelDownloadDialog dialog,
            LiveMakeupCtrl.CapturedImage image,
            boolean downloadHasCompleted)
    {

        // Disassociate the dismiss listener
        dialog.setDismissListener(null);

        // A successful download resumes the same path as when the models were already present.
        if (downloadHasCompleted)
        {
            decodeCustomImage(image);
        }
        else
        {
            SkinCareAiCtrl.onModelUnavailable(ctrl);
        }
    }

    private void onModelDialogDismissed(DialogInterface dialog)
    {
        SkinCareAiCtrl.onModelUnavailable(ctrl);
    }

    private void decodeCustomImage(LiveMakeupCtrl.CapturedImage image)
    {
        // The file is read on the io scheduler and the result is delivered on the main thread.
        Single.fromCallable(ImageReadyListener::loadCustomImage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CustomImageCallback(this, image));
    }
}
