/*
 * Passes a pending download future and a destination folder to UnzipHelper.unzipAsync, supplying
 * one shared single-thread executor for the unzip work.
 */
package com.torletro.youcammakeup.utility;

import com.google.common.util.concurrent.ListenableFuture;
import threading.NamedThreadFactory;
import com.pf.common.downloader.UnzipHelper;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public enum FileDownloader {
    /**
     * With no constants the enum can never be instantiated, so it only holds static members.
     */
    ;

    /**
     * A single thread runs unzips one at a time, in submission order.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor(NamedThreadFactory.named("FileDownloader"));

    public static ListenableFuture<File> unzip(ListenableFuture<File> downloadFuture, File destFolder) {
        return UnzipHelper.unzipAsync(downloadFuture, destFolder, executor);
    }
}
