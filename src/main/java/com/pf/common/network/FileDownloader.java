package com.pf.common.network;

import androidx.annotation.Nullable;

import com.google.common.util.concurrent.ListenableFuture;

import lw.t_2;
import lw.u_2;

/**
 * Ways to follow one file download; every result carries the task key and the finished file.
 */
public interface FileDownloader {

    /**
     * A null consumer is allowed; observeOn picks where values are delivered, and null keeps the
     * default.
     */
    u_2<KeyValue.FileValue> observeProgress(@Nullable qw.e_2<KeyValue.ProgressValue> progressValueConsumer,
                                            @Nullable t_2 observeOn);

    ListenableFuture<KeyValue.FileValue> downloadAsFuture(@Nullable ProgressListener progressListener);

    u_2<KeyValue.FileValue> observe(@Nullable qw.e_2<KeyValue.ProgressValue> progressValueConsumer);

    u_2<KeyValue.FileValue> observeDefault();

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
