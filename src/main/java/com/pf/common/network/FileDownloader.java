package com.pf.common.network;

import androidx.annotation.Nullable;

import com.google.common.util.concurrent.ListenableFuture;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;

/**
 * Ways to follow one file download; every result carries the task key and the finished file.
 */
public interface FileDownloader {

    /**
     * A null consumer is allowed; observeOn picks where values are delivered, and null keeps the
     * default.
     */
    Single<KeyValue.FileValue> observeProgress(@Nullable Consumer<KeyValue.ProgressValue> progressValueConsumer,
                                            @Nullable Scheduler observeOn);

    ListenableFuture<KeyValue.FileValue> downloadAsFuture(@Nullable ProgressListener progressListener);

    Single<KeyValue.FileValue> observe(@Nullable Consumer<KeyValue.ProgressValue> progressValueConsumer);

    Single<KeyValue.FileValue> observeDefault();

    /**
     * Stop downloading
     *
     * @return true if task has been cancelled,
     * false if task has been cancelled yet or finished
     */
    boolean cancel();

    /**
     * Get the progress of the downloading process.
     *
     * @return the progress in double
     */
    double getProgress();
}
