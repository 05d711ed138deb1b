/*
 * Downloads a file only when it is not already on disk, exposed as an RxJava Single that emits the
 * local file. Subclasses supply the source URI and the target path. download() first checks for
 * the target on the io scheduler. If that check fails with any error, it creates the parent
 * folders and a sibling ".tmp" file, downloads into the ".tmp" file through the shared network
 * task manager, and renames it onto the target when the download succeeds.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider;
import com.torletro.youcammakeup.utility.ZipUtils;
import com.pf.common.network.DownloadHandles;
import com.pf.common.network.KeyValue;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.utility.Log;

import io.reactivex.annotations.NonNull;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.concurrent.Callable;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import io.reactivex.functions.Function;

import io.reactivex.schedulers.Schedulers;

public abstract class DownloadHelper {
    abstract public URI getUri() ;
    abstract public String getFilePath() ;
    /**
     * Read when the download request is built, so a change only affects downloads that reach the
     * network after it is made.
     */
    public NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.LOW;

    public Single<File> download() {
        // The target path is resolved once, when download() is called; the fallback calls
        // getFilePath() again to form the ".tmp" name, so the path must stay stable for the life
        // of the Single.
        final File target = new File(getFilePath());
        return Single
                .<File>fromCallable(new Callable<File>() {
                    @Override
                    public File call() throws FileNotFoundException {
                        // A file already at the target path is emitted as is, with no network call
                        // and no size or checksum check.
                        if (target.exists())
                            return target;
                        else
                            throw new FileNotFoundException();
                    }
                })
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new Function<Throwable, SingleSource<File>>() {
                    // Any error from the existence check leads here, not only the not-found case.
                    // For example, target "/a/b.png" is downloaded as "/a/b.png.tmp".
                    @Override
                    public SingleSource<File> apply(@NonNull Throwable throwable) throws IOException {
                        // Download temp file with .tmp extension
                        File tempFile = new File(getFilePath() + ".tmp");

                        // Create dirs and the temp file
                        File dir = tempFile.getParentFile();
                        // The result of mkdirs is ignored; it returns false when the folders
                        // already exist, which is the usual case after the first download.
                        dir.mkdirs();
                        ZipUtils.createNoMediaFile(dir);
                        // createNewFile returns false when a ".tmp" file already exists, such as
                        // one left by an interrupted run; that only logs a warning and the
                        // download still writes into it.
                        if (!tempFile.createNewFile())
                            Log.warn("DownloadImageHelper", String.format("Failed to create file, path: %s.tmp", getFilePath()));

                        // download img
                        NetworkTaskManager ntm = NetworkTaskManagerProvider.getNetworkTaskManager();
                        // The Single completes only when the download handle reports a finished
                        // file. A failed download passes its error on, and the target is left
                        // untouched.
                        return new DownloadHandles.DownloadHandleBuilder()
                                .setUri(getUri())
                                .setFile(new File(getFilePath() + ".tmp"))
                                .setPriority(priority)
                                .setNetworkTaskManager(ntm)
                                .start()
                                .map(new Function<KeyValue.FileValue, File>() {
                                    @Override
                                    public File apply(@NonNull KeyValue.FileValue fileValue) {
                                        // Only a completed download is moved onto the target path,
                                        // so the existence check above never sees a partly written
                                        // file.
                                        fileValue.getFile().renameTo(target);
                                        return target;
                                    }
                                });
                    }
                });
    }
}
