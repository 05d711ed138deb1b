/*
 * Tracks running SKU downloaders and their metadata observables, sorted into named groups;
 * keepLanguages treats the group names as languages. One fair ReentrantReadWriteLock owned by the
 * manager guards the group map and both maps of every group, because SkuDownloadGroup is an inner
 * class that locks the outer instance's locks. Lookups and the cancel-only methods other than
 * cancelByMetadata take the read lock, while adding, removing and clearing take the write lock.
 * The lock is reentrant, so write-locked methods such as clearAll and getOrCreateGroup can call
 * methods that lock again.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import io.reactivex.Observable;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.kernelctrl.sku.SkuDownloader;

/**
 * Keeps {@link SkuDownloadGroup}s by group name, guarded by one read-write lock.
 * <p>
 * Functionality of {@link SkuDownloadGroup}:
 * <ul>
 * <li>{@link SkuDownloadGroup#cancelByMetadata(List, boolean)}</li>
 * <li>{@link SkuDownloadGroup#clearGroup()}</li>
 * <li>{@link SkuDownloadGroup#getDownloader(String)}</li>
 * <li>{@link SkuDownloadGroup#getCallback(String)}</li>
 * <li>{@link SkuDownloadGroup#putDownloader(String, SkuDownloader)}</li>
 * <li>{@link SkuDownloadGroup#putCallback(String, Observable)}</li>
 * <li>{@link SkuDownloadGroup#removeDownloader(String)}</li>
 * <li>{@link SkuDownloadGroup#removeCallback(String)}</li>
 * </ul>
 */
public final class SkuDownloadManager {
    /**
     * Public, so code that reaches the map directly is not covered by the lock; the methods here
     * touch it only while holding readLock or writeLock.
     */
    public final Map<String, SkuDownloadGroup> downloadGroups = new HashMap<>();
    /**
     * Fair mode grants the lock roughly in arrival order, so a stream of readers cannot starve a
     * writer. A thread holding readLock cannot upgrade to writeLock, so calling a put, remove,
     * clear or cancelByMetadata method while holding the read lock blocks forever.
     */
    public final ReadWriteLock lock = new ReentrantReadWriteLock(true);
    public final Lock readLock = lock.readLock();
    public final Lock writeLock = lock.writeLock();

    // Cancels the downloaders of the given GUIDs in every group.
    public void refreshDownloaders(Iterable<String> guidET) {
        readLock.lock();
        try {
            for (SkuDownloadGroup downloadGroup : downloadGroups.values()) {
                // guidET is iterated once per group, so it must be re-iterable; with three groups
                // and two GUIDs, up to six lookups are made. A GUID absent from a group is
                // skipped.
                for (String guid : guidET) {
                    SkuDownloader downloader = downloadGroup.downloaders.get(guid);
                    if (downloader != null) {
                        downloader.cancel();
                    }
                }
            }
        } finally {
            readLock.unlock();
        }
    }

    public void clearAll() {
        writeLock.lock();
        try {
            // Each group cancels and empties its maps first, re-entering the write lock this
            // thread already holds, and only then are the groups dropped.
            for (SkuDownloadGroup downloadGroup : downloadGroups.values()) {
                downloadGroup.clearGroup();
            }
            downloadGroups.clear();
        } finally {
            writeLock.unlock();
        }
    }

    /** Keeps only the groups of the given languages; the others' downloads are cleared and the groups dropped. */
    public void keepLanguages(@NonNull java.util.Set<String> languages) {
        writeLock.lock();
        try {
            // Removing through the iterator lets entries go mid-loop without
            // ConcurrentModificationException; with groups en, fr and ja and the set {en}, fr and
            // ja are cleared and removed, and an empty set drops every group.
            java.util.Iterator<Map.Entry<String, SkuDownloadGroup>> it = downloadGroups.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, SkuDownloadGroup> entry = it.next();
                if (!languages.contains(entry.getKey())) {
                    entry.getValue().clearGroup();
                    it.remove();
                }
            }
        } finally {
            writeLock.unlock();
        }
    }

    public void createGroups(@NonNull Iterable<String> groupETs) {
        writeLock.lock();
        try {
            for (String groupId : groupETs) {
                // An existing group keeps its downloaders and callbacks; only unknown names get a
                // new empty group, so repeated names are harmless.
                if (!downloadGroups.containsKey(groupId)) {
                    downloadGroups.put(groupId, new SkuDownloadGroup(groupId));
                }
            }
        } finally {
            writeLock.unlock();
        }
    }

    @NonNull
    public SkuDownloadGroup getOrCreateGroup(@NonNull String groupId) {
        // Locking before the check makes the check and the insert one step; the nested
        // createGroups re-acquires the same write lock reentrantly, so requireNonNull cannot fail
        // here.
        writeLock.lock();
        try {
            if (!downloadGroups.containsKey(groupId)) {
                createGroups(Collections.singleton(groupId));
            }
            return Objects.requireNonNull(downloadGroups.get(groupId));
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Group of {@link SkuDownloader}.
     * Can be cancel by one of {@link SkuMetadata} without affecting to other {@link SkuDownloader}
     * inside group.
     */
    public final class SkuDownloadGroup {
        public final String groupName;
        public final Map<String, SkuDownloader> downloaders = new HashMap<>();
        public final Map<String, Observable<TaskResult<SkuMetadata>>> metadataCallbacks = new HashMap<>();

        public SkuDownloadGroup(String groupName) {
            this.groupName = Objects.requireNonNull(groupName);
        }

        public void putDownloader(@NonNull String guid, @NonNull SkuDownloader skuDownloader) {
            writeLock.lock();
            try {
                downloaders.put(guid, skuDownloader);
            } finally {
                writeLock.unlock();
            }
        }

        public void putCallback(@NonNull String guid, @NonNull Observable<TaskResult<SkuMetadata>> callback) {
            writeLock.lock();
            try {
                metadataCallbacks.put(guid, callback);
            } finally {
                writeLock.unlock();
            }
        }

        public void cancelDownloaders() {
            readLock.lock();
            try {
                // Cancels from a snapshot of the values; the entries stay in the map afterwards,
                // unlike clearGroup.
                for (SkuDownloader downloader : ImmutableList.copyOf(downloaders.values())) {
                    downloader.cancel();
                }
            } finally {
                readLock.unlock();
            }
        }

        public SkuDownloader getDownloader(String skuId) {
            readLock.lock();
            try {
                return downloaders.get(skuId);
            } finally {
                readLock.unlock();
            }
        }

        public Observable<TaskResult<SkuMetadata>> getCallback(@NonNull String skuId) {
            readLock.lock();
            try {
                return metadataCallbacks.get(skuId);
            } finally {
                readLock.unlock();
            }
        }

        public void removeDownloader(@NonNull String skuId) {
            writeLock.lock();
            try {
                downloaders.remove(skuId);
            } finally {
                writeLock.unlock();
            }
        }

        public void removeCallback(@NonNull String skuId) {
            writeLock.lock();
            try {
                metadataCallbacks.remove(skuId);
            } finally {
                writeLock.unlock();
            }
        }

        public void cancelByMetadata(@NonNull List<SkuMetadata> removedSKU, boolean unused) {
            writeLock.lock();
            try {
                for (SkuMetadata skuMetadata : removedSKU) {
                    // Only cancels, keeping the entries in both maps; SKUs with no downloader in
                    // this group are ignored.
                    SkuDownloader downloader = downloaders.get(skuMetadata.getGuid());
                    if (downloader != null) {
                        downloader.cancel();
                    }
                }
            } finally {
                writeLock.unlock();
            }
        }

        public void clearGroup() {
            writeLock.lock();
            try {
                // Cancelling and clearing run under one write lock, so other threads see the group
                // either full or empty, never half-cleared.
                for (SkuDownloader downloader : new ArrayList<>(downloaders.values())) {
                    downloader.cancel();
                }
                downloaders.clear();
                metadataCallbacks.clear();
            } finally {
                writeLock.unlock();
            }
        }
    }
}
