package com.pf.common.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pf.common.concurrent.CallingThread;

import futures.FutureUtils;
import futures.TaskCallback;

import java.util.HashMap;
import java.util.Map;

import static validation.Preconditions2.checkNotNull;

public enum DownloadUnitHolder {
    INSTANCE;

    // NOTE: all access to downloadUnits must be guarded by lock of this holder
    private final Map<DownloadTask.TaskKey, FileDownloader> downloadUnits = new HashMap<>();

    /**
     * Rejects null and the identity-only nullKey, which could never be looked up again once
     * stored.
     */
    public final void checkKey(final DownloadTask.TaskKey key) {
        checkNotNull(key);
        if (key == DownloadKey.nullKey) {
            throw new IllegalArgumentException("Don't use NULL key in holder");
        }
    }

    @Nullable
    public synchronized FileDownloader getUnit(@NonNull final DownloadTask.TaskKey key) {
        checkNotNull(key);
        return downloadUnits.get(key);
    }

    /**
     * Replaces any unit already stored under an equal key; only the map entry is replaced.
     */
    public synchronized void putUnit(@NonNull final DownloadTask.TaskKey key, @NonNull final FileDownloader unit) {
        checkKey(key);
        checkNotNull(unit);
        downloadUnits.put(key, unit);

        // when the FileDownloader's work finish, remove it from the map of the Holder
        FutureUtils.addCallback(unit.downloadAsFuture(null), new TaskCallback<KeyValue.FileValue>() {

            @Override
            public void onFailure(Throwable t) {

            }

            @Override
            public void onComplete() {
                // Removes the entry only while it still maps to this unit, so a newer unit stays.
                synchronized (DownloadUnitHolder.this) {
                    if (downloadUnits.get(key) == unit) {
                        downloadUnits.remove(key);
                    }
                }
            }
        }, CallingThread.ANY);
    }

    public final synchronized void removeKey(final DownloadTask.TaskKey key) {
        downloadUnits.remove(key);
    }

}
