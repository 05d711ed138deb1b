package exporter;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.masteraccess.Exporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Saves the live camera's photo with its makeup (the share page's save): the effect photo goes as a
 * JPEG into the app's output folder and is handed to the media store so the gallery shows it.
 */
public final class ImageExporter {
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    private ImageExporter() {
    }

    /**
     * Writes the effect photo off the main thread; the result holds the media store id of the saved
     * file (-1 when the store did not take it) and its path. The look state and the original photo
     * stay with the caller (its save event reports them).
     */
    public static ListenableFuture<Exporter.ExportResult> export(MakeupState state, Bitmap original, Bitmap effect) {
        final ListenableFutureTask<Exporter.ExportResult> task = ListenableFutureTask.create(() -> save(effect));
        EXECUTOR.execute(task);
        return task;
    }

    private static Exporter.ExportResult save(Bitmap photo) throws IOException {
        if (photo == null || !Exporter.createFolder(null, new File(Exporter.getOutputFolderPath()))) {
            throw new IOException("Nothing to save or no output folder");
        }
        final String path = Exporter.createOutputPath(".jpg");
        try (OutputStream out = new FileOutputStream(path)) {
            if (!photo.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                throw new IOException("JPEG encoding failed: " + path);
            }
        }
        final Uri uri = Exporter.insertMediaUri(path, "image/jpeg");
        return new Exporter.ExportResult(uri != null ? ContentUris.parseId(uri) : -1L, path);
    }
}
