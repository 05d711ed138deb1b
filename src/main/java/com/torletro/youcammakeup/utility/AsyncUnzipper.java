package com.torletro.youcammakeup.utility;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import threading.NamedThreadFactory;

/** Unzips a downloaded archive on its own thread once the download has finished. */
public final class AsyncUnzipper {

    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(NamedThreadFactory.named("AsyncUnzipper"));

    private AsyncUnzipper() {
    }

    /**
     * The folder the archive was extracted into; fails when the download fails or the archive
     * can't be extracted.
     */
    public static ListenableFuture<File> unzipAsync(ListenableFuture<File> zipFile, File destFolder) {
        return Futures.transformAsync(zipFile, zip -> {
            final File folder = ZipUtils.unzipFile(destFolder, zip);
            return folder != null ? Futures.immediateFuture(folder)
                    : Futures.immediateFailedFuture(new IOException("Can't unzip " + zip + " into " + destFolder));
        }, EXECUTOR);
    }
}
