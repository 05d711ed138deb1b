/*
 * Receives the result of loading an optional replacement bitmap for a captured image and passes an
 * image on to preparation. A present bitmap replaces the captured one while rotation, crop, scale
 * and face flag are kept. An absent bitmap or a load error falls back to the original capture. The
 * image then goes either straight to ImageReadyListener.runPrepare or, off the main thread,
 * through the loading animation, whose end triggers the same preparation.
 */
package com.torletro.youcammakeup.skincare;

import android.graphics.Bitmap;

import com.google.common.base.Optional;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.LiveMakeupCtrl;

import threading.ThreadChecks;

import io.reactivex.SingleObserver;

import io.reactivex.disposables.Disposable;

class CustomImageCallback implements SingleObserver<Optional<Bitmap>>
{
    private final ImageReadyListener owner;
    private final LiveMakeupCtrl.CapturedImage image;

    CustomImageCallback(ImageReadyListener owner, LiveMakeupCtrl.CapturedImage image)
    {
        this.owner = owner;
        this.image = image;
    }

    @Override
    public void onSubscribe(Disposable d)
    {

    }

    /**
     * Starts the loading animation; HideAnimationListener runs the preparation when it ends.
     */
    private void showImage(LiveMakeupCtrl.CapturedImage image)
    {
        ImageReadyListener.showLoadingOf(owner, image);
    }

    private void applyImage(final LiveMakeupCtrl.CapturedImage image)
    {
        // On the main thread preparation starts at once; from any other thread the loading
        // animation is posted to the main handler instead.
        if (ThreadChecks.isMainThread())
        {
            ImageReadyListener.runPrepare(owner, image);
        }
        else
        {
            SkinCareAiCtrl.getMainHandler(owner.ctrl).post(() -> showImage(image));
        }
    }

    @Override
    public void onSuccess(Optional<Bitmap> bitmap)
    {
        if (bitmap.isPresent())
        {
            // Only the bitmap is swapped; the geometry and hasFace of the original capture carry
            // over unchanged.
            applyImage(new LiveMakeupCtrl.CapturedImage(bitmap.get(), image.rotation, image.cropX, image.cropY, image.scale, image.hasFace));
        }
        else
        {
            applyImage(image);
        }
    }

    @Override
    public void onError(Throwable e)
    {
        // A failed load is not fatal: the error is logged and the original capture is used.
        Log.errorWithThrowable("SkinCareAiCtrl", "decode the custom image failed", e);
        applyImage(image);
    }
}
