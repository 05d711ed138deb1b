// CameraCtrl.saveCapturedImage's photo saver: the camera's auto-save writes the made-up picture as a
// JPEG in the output folder and registers it with the media store, off the main thread.
package saver;

import android.graphics.Bitmap;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.pf.common.utility.ImageUtils2;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.masteraccess.Exporter;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class PhotoSaver {
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    private PhotoSaver() {
    }

    /** The saved file's result (id -1: the picture is no image of the editor); fails when no picture was taken. */
    public static ListenableFuture<Exporter.ExportResult> save(MakeupState state, Bitmap effectImage, Bitmap originalImage) {
        ListenableFutureTask<Exporter.ExportResult> task = ListenableFutureTask.create(() -> {
            Bitmap picture = effectImage != null ? effectImage : originalImage;
            if (picture == null || picture.isRecycled()) {
                throw new IllegalStateException("no captured picture");
            }
            String path = Exporter.createOutputPath(".jpg");
            ImageUtils2.saveBitmap(picture, Bitmap.CompressFormat.JPEG, path);
            Exporter.insertMediaUri(path, "image/jpeg");
            return new Exporter.ExportResult(-1L, path);
        });
        EXECUTOR.execute(task);
        return task;
    }
}
