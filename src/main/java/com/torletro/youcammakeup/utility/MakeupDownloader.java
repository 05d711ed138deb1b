/*
 * Starts makeup item downloads by GUID and tracks them in two static collections. pendingKeys
 * marks GUIDs whose download is in progress, and callbacks holds one listener per GUID, registered
 * in advance through putCallback. downloadItem fetches the item's metadata, submits a queued
 * download for each returned item, and passes progress and completion of the last submitted
 * download to any registered listener. The returned Single is cached so that subscribers share one
 * run, and the GUID leaves pendingKeys when that run ends.
 */
package com.torletro.youcammakeup.utility;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.database.ymk.makeup.MakeupItemMetadata;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.QueuedDownloadHelper;
import com.torletro.youcammakeup.utility.networkcache.Factory;
import com.google.common.collect.Lists;
import com.pf.common.network.DownloadKey;
import com.pf.common.network.DownloadTask;
import com.pf.common.network.FileDownloader;
import com.pf.common.network.KeyValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import io.reactivex.Single;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.functions.Consumer;

import io.reactivex.disposables.Disposable;

public final class MakeupDownloader {
    public static final Collection<String> pendingKeys = new HashSet<>();

    /**
     * The first downloadItem run for a GUID removes its listener, so each listener is used at most
     * once; it must be registered before that run reaches the download step.
     */
    public static final Map<String, DownloadListener> callbacks = new HashMap<>();

    public interface DownloadListener {
        void onSubscribe(Disposable disposable);

        void onProgress(double progress);

        void onComplete();

        void onFailure(Throwable err);
    }

    /**
     * Returns the live map, not a copy, as a raw Map.
     */
    public static Map getCallbacks() {
        return callbacks;
    }

    public static void putCallback(@Nonnull String key, @Nonnull DownloadListener callback) {
        callbacks.put(key, callback);
    }

    public static boolean isPending(String key) {
        return pendingKeys.contains(key);
    }

    public static void removePending(String key) {
        pendingKeys.remove(key);
    }

    public static Single<KeyValue.FileValue> downloadItem(@NonNull String guid,
                                                       @Nullable Consumer<KeyValue.ProgressValue> progressListener) {
        // The GUID is marked pending when this method is called, before anything subscribes; only
        // doFinally clears the mark, so a Single that is never subscribed leaves the GUID pending.
        pendingKeys.add(guid);
        Factory.MakeupItemsByGuidsLegacyTask metadataTask = new Factory.MakeupItemsByGuidsLegacyTask(Lists.newArrayList(new String[]{guid}));
        // cache() makes the metadata fetch and downloads run once, for the first subscriber; later
        // subscribers receive the same result, and doFinally fires when that run terminates or is
        // disposed.
        return metadataTask.build()
                .flatMap((List<MakeupItemMetadata> metadataList) -> {
                    final List<Single<KeyValue.FileValue>> list = new ArrayList<>();
                    FileDownloader last = null;
                    for (MakeupItemMetadata metadata : metadataList) {
                        // Each download is keyed by its metadata's own GUID.
                        DownloadTask.TaskKey key = DownloadKey.StringKey.of(metadata.getGuid());
                        last = QueuedDownloadHelper.QueuedMakeupItem.create(metadata)
                                .setDownloadKey(key)
                                .submit();
                        // Progress for every item reaches progressListener on the main thread.
                        Single<KeyValue.FileValue> item = last.observeProgress(progressListener, AndroidSchedulers.mainThread());
                        list.add(item);
                    }
                    // The listener is removed even when metadataList is empty, and in that case it
                    // receives no calls. Otherwise it follows only the last submitted download,
                    // and the Disposable passed to onSubscribe lets it stop following.
                    DownloadListener callback = callbacks.remove(guid);
                    if (callback != null && last != null) {
                        Disposable callbackDis = last.observeProgress(progress -> callback.onProgress(progress.getDoubleValue()),
                                AndroidSchedulers.mainThread()
                        ).subscribe(fileValue -> {
                            callback.onComplete();
                        }, err -> {
                            callback.onFailure(err);
                        });
                        callback.onSubscribe(callbackDis);
                    }

                    // Waits for every item; the result is the first item's file.
                    return Single.zip(list, os -> (KeyValue.FileValue) os[0]);
                })
                .doFinally(() -> removePending(guid))
                .cache();
    }
}
