/*
 * Adapts a beautifier task's result into a SettableFuture. On success it can first reset the edit
 * center to the last committed image state. It then copies the task's image buffer into a new
 * ARGB_8888 bitmap and completes the future with that bitmap. A failure completes the future with
 * the same throwable.
 */
package com.torletro.youcammakeup.kernelctrl;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import app.state.BeautifierCommitHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.Bitmaps;

import futures.TaskCallback;

public class StylistTaskCallback extends TaskCallback<BeautifierTaskInfo> {
    private final Stylist stylist;
    private final boolean resetEdits;
    private final BeautifierTaskInfo taskInfo;
    private final SettableFuture future;

    public StylistTaskCallback(Stylist stylist, boolean resetEdits, BeautifierTaskInfo taskInfo, SettableFuture future) {
        this.stylist = stylist;
        this.resetEdits = resetEdits;
        this.taskInfo = taskInfo;
        this.future = future;
    }

    @Override
    public void onSuccess(@NonNull BeautifierTaskInfo info) {
        // Runs before the image is read, and uses the image id of the last state from
        // BeautifierCommitHelper.
        if (resetEdits) {
            BeautifierEditCenter.getInstance().resetTo(BeautifierCommitHelper.getLastImageState().imageId, false);
        }
        // Reads the buffer from the constructor's taskInfo, not from the info argument. A missing
        // buffer fails the future with a NullPointerException.
        ImageBufferWrapper imageBufferWrapper = taskInfo.getImageBuffer();
        if (imageBufferWrapper == null) {
            future.setException(new NullPointerException("ImageBufferWrapper is null!!!"));
            return;
        }
        Bitmap bitmap = Bitmaps.createBitmap((int) imageBufferWrapper.getWidth(),
                (int) imageBufferWrapper.getHeight(),
                Bitmap.Config.ARGB_8888);
        // The bitmap is sized from the wrapper, so the copy fills it exactly before the future is
        // completed.
        imageBufferWrapper.copyToBitmap(bitmap);
        future.set(bitmap);
    }

    @Override
    public void onFailure(Throwable t) {
        future.setException(t);
    }
}
