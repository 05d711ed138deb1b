/*
 * Runs queued downloads of makeup items, effect packs and backgrounds one after another, and gives
 * each caller a placeholder handle at once. submit stores a DownloadHandle in downloadHandles
 * under the item's guid and offers the item to queue. processQueue, always under lock, drops
 * finished items from the head and starts the head through startDownload. startDownload builds the
 * real downloader and publishes it into the placeholder; on success or error it removes the
 * handle, polls the head and calls processQueue again. Items take a panel key from currentCategory
 * when created; parkQueuedItems moves waiting items into pendingByCategory, and restorePending
 * brings one key's items back.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.database.ymk.background.BackgroundMetadata;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackMetadata;
import com.torletro.youcammakeup.database.ymk.makeup.MakeupItemMetadata;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider;
import com.google.common.base.Optional;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.network.DownloadHandles;
import com.pf.common.network.DownloadKey;
import com.pf.common.network.DownloadListener;
import com.pf.common.network.DownloadTask;
import com.pf.common.network.DownloadUnitHolder;
import com.pf.common.network.KeyValue;
import com.pf.common.network.FileDownloader;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.network.ProgressListener;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;

import io.reactivex.subjects.SingleSubject;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;

import lombok.val;

import io.reactivex.Scheduler;
import io.reactivex.SingleSource;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

public final class QueuedDownloadHelper {

    /** Current category of queued task. */
    public static QueueSourceCategory currentCategory;

    /** A queue for holding task items to download. */
    public static ConcurrentLinkedQueue<QueuedItem> queue;

    /** Temporary holding area for items which doesn't same category. */
    public static ConcurrentMap<String, List<QueuedItem>> pendingByCategory;

    /** Lock for providing thread safety. */
    public static final Object lock;

    /** Subscriptions of the running downloads. */
    public static CompositeDisposable subscriptions;

    /** A source category ID of items on source panel queue. */
    public static String categoryId;

    /** Handles by item id, connecting the queued items to their underlying downloaders. */
    public static ConcurrentMap<String, DownloadHandle> downloadHandles;

    /** Sets current category id of the panel by lower the case. */
    public static void setCategoryId(String panelId) {
        // A null panelId throws NullPointerException; toLowerCase() uses the default locale, so
        // the result can depend on the device language.
        QueuedDownloadHelper.categoryId = panelId.toLowerCase();
    }

    public static String getCategoryId() {
        return categoryId;
    }

    /** Indicates the category type of queued item. */
    public enum QueueSourceCategory {
        NONE(""),
        LIVE_LOOKS("live_looks"), LIVE_EFFECTS("live_effects"), LIVE_HAIR("live_hair"), LIVE_MAKEUP("live_makeup"),
        LIVE_LIP_COLOR("live_lip_color"), LIVE_RETOUCH("live_retouch"),
        EDIT_LOOKS("edit_looks"), EDIT_EFFECTS("edit_effects"), EDIT_LIP_ART("edit_lip_art"),
        EDIT_HAT("edit_hat"), EDIT_BACKGROUND("edit_background"), EDIT_HAIR_COLOR("edit_hair_color"),
        EDIT_HAIR_STYLE("edit_hair_style");

        private final String panel;

        QueueSourceCategory(String panel) {
            this.panel = panel;
        }

        /**
         * Returns a new array on each call, in declaration order.
         */
        public static QueueSourceCategory[] all() {
            return new QueueSourceCategory[]{NONE, LIVE_LOOKS, LIVE_EFFECTS, LIVE_HAIR, LIVE_MAKEUP, LIVE_LIP_COLOR,
                    LIVE_RETOUCH, EDIT_LOOKS, EDIT_EFFECTS, EDIT_LIP_ART, EDIT_HAT, EDIT_BACKGROUND, EDIT_HAIR_COLOR,
                    EDIT_HAIR_STYLE};
        }

        /**
         * Only the two LOOKS categories append the current categoryId: with categoryId "spring",
         * LIVE_LOOKS gives "live_looks_spring", and with an empty or null id it gives
         * "live_looks". Every other category returns its panel string unchanged, and NONE gives
         * the empty string.
         */
        public final String buildPanelKey() {
            if (this == LIVE_LOOKS || this == EDIT_LOOKS) {
                return TextUtils.isEmpty(getCategoryId()) ? panel : String.format("%s_%s", panel, getCategoryId());
            }
            return panel;
        }

        public static String panelKeyOf(QueueSourceCategory category) {
            return category.buildPanelKey();
        }
    }

    static {
        queue = new ConcurrentLinkedQueue<>();
        pendingByCategory = new ConcurrentHashMap<>();
        downloadHandles = new ConcurrentHashMap<>();
        currentCategory = QueueSourceCategory.NONE;
        subscriptions = new CompositeDisposable();
        lock = new Object();
    }

    /** An item waiting in the download queue. */
    public abstract static class QueuedItem {
        /** Key to group similar item for download queue panel. */
        public String key;
        /** Set once the item is cancelled; such items are dropped from the queue. */
        public boolean done;
        /** Key of download request. */
        public DownloadTask.TaskKey downloadKey = DownloadKey.nullKey;
        /** Registers the download handle with {@link DownloadUnitHolder} when submitted. */
        public boolean startImmediately;

        /**
         * Reports whether the item's guid already has a published downloader; processQueue treats
         * a true result at the head as a download in progress and waits.
         */
        public abstract boolean hasActiveHandle();

        public abstract String getItemId();

        /**
         * done is never reset; a done item is dropped the next time it reaches the head in
         * processQueue.
         */
        public final void markDone() {
            this.done = true;
        }

        public final boolean isDone() {
            return this.done;
        }

        public final String getKey() {
            return key;
        }

        public static boolean isFinished(QueuedItem item) {
            return item.isDone();
        }

        public static void finish(QueuedItem item) {
            item.markDone();
        }

        public static String keyOf(QueuedItem item) {
            return item.getKey();
        }

        /** The handle of the guid's download while it runs, else null. */
        static DownloadHandle activeHandle(String guid) {
            // A handle counts only after its real downloader has been published; a placeholder
            // still waiting in the queue yields null here, so submit then replaces it.
            DownloadHandle handle = (DownloadHandle) getDownloadHandles().get(guid);
            return ((handle != null) && DownloadHandle.isHandleReady(handle)) ? handle : null;
        }
    }

    public static final class QueuedMakeupItem extends QueuedItem {
        public MakeupItemMetadata metadata;
        public DownloadMakeupHelper.DownloadMakeupHandleBuilder request;

        public QueuedMakeupItem() {}

        /**
         * The call order matters: setMetadata creates the request builder that setRetryCount and
         * setTargetFile write to, and every request setter throws NullPointerException before
         * that. The key comes from currentCategory at this moment. The cast narrows the long file
         * size to int, so values above Integer.MAX_VALUE do not keep their value.
         */
        public static QueuedMakeupItem create(@NonNull MakeupItemMetadata metadata) {
            return new QueuedMakeupItem().applyCategory().setMetadata(metadata)
                    .setRetryCount((int)metadata.getFileSize())
                    .setTargetFile(new File(DownloadFolderHelper.getDownloadPath(metadata)));
        }

        @Override
        public String getItemId() {
            return (metadata != null) ? metadata.getGuid() : "";
        }

        @Override
        public boolean hasActiveHandle() {
            // Unlike getItemId, this requires metadata to be set.
            return activeHandle(metadata.getGuid()) != null;
        }

        /** Registers the handle with the download unit holder on submit. Default is false. */
        public QueuedMakeupItem startImmediately() {
            startImmediately = true;
            return this;
        }

        public QueuedMakeupItem setResumable(boolean enabled) {
            request.setAutoRun(enabled);
            return this;
        }

        public QueuedMakeupItem setSizeLimit(long size) {
            request.setCategoryId(size);
            return this;
        }

        public QueuedMakeupItem setTargetFile(@NonNull File file) {
            request.setFile(Objects.requireNonNull(file));
            return this;
        }

        /** The item's download size in bytes: the handle's fileSize, as DownloadMakeupHandleBuilder.of sets it. */
        public QueuedMakeupItem setRetryCount(int retries) {
            request.setFileSize(retries);
            return this;
        }

        public QueuedMakeupItem setPath(String path) {
            request.setEffectName(path);
            return this;
        }

        public QueuedMakeupItem setForce(boolean enabled) {
            request.setAutoInstall(enabled);
            return this;
        }

        public QueuedMakeupItem applyCategory() {
            this.key = QueueSourceCategory.panelKeyOf(getQueueCategory());
            return this;
        }

        public QueuedMakeupItem setDownloadKey(@NonNull DownloadTask.TaskKey key) {
            downloadKey = Objects.requireNonNull(key, "key can't be null");
            request.setKey(key);
            return this;
        }

        public QueuedMakeupItem setMetadata(@NonNull MakeupItemMetadata metadata) {
            this.metadata = metadata;
            // Each call replaces the request builder, so settings made before it are lost.
            request = new DownloadMakeupHelper.DownloadMakeupHandleBuilder().setMetadata(Objects.requireNonNull(metadata, "metadata can't be null"));
            return this;
        }

        public QueuedMakeupItem setCallback(DownloadListener callback) {
            request.setListener(callback);
            return this;
        }

        public QueuedMakeupItem setPriority(@NonNull NetworkTaskManager.TaskPriority priority) {
            request.setPriority(Objects.requireNonNull(priority, "priority can't be null"));
            return this;
        }

        public QueuedMakeupItem setSourceType(@NonNull YMKPrimitiveData.SourceType sourceType) {
            request.setSourceType(sourceType);
            return this;
        }

        /**
         * The placeholder handle is returned at once and receives the real downloader only when
         * the item reaches the head of the queue; a second submit for the same guid returns the
         * running handle while the first is downloading, and otherwise replaces the first handle
         * in the map.
         */
        public FileDownloader submit() {
            DownloadHandle running = activeHandle(metadata.getGuid());
            if (running != null) {
                return running;
            }
            val task = new DownloadHandle(getItemId());
            getDownloadHandles().put(metadata.getGuid(), task);
            if (startImmediately) {
                // The placeholder is registered with DownloadUnitHolder now, while it may still be
                // waiting in the queue; downloadKey stays DownloadKey.nullKey unless
                // setDownloadKey was called.
                DownloadUnitHolder.INSTANCE.putUnit(downloadKey, task);
            }
            // Enqueue comes last because processQueue may start this item at once, and
            // startDownload looks up the handle stored just above.
            enqueue(this);
            return task;
        }

        public QueuedMakeupItem setEnabled(boolean enabled) {
            request.setPersistToDb(enabled);
            return this;
        }

        public static DownloadMakeupHelper.DownloadMakeupHandleBuilder getRequest(QueuedMakeupItem item) {
            return item.request;
        }
    }

    public static class QueuedEffectItem extends QueuedItem {
        /** Target effect to download. */
        public EffectPackMetadata effect;
        /** Request object for building task and config downloading clauses. */
        public DownloadHandles.DownloadHandleBuilder request;
        /** Builds the download directly on submit instead of queuing it. */
        public boolean runSynchronously;

        /**
         * The effect must be set before any request setter runs, because setEffect creates the
         * request.
         */
        public static QueuedEffectItem create(@NonNull EffectPackMetadata effect) {
            return new QueuedEffectItem()
                    .applyCategory()
                    .setEffect(effect);
        }

        @Override
        public String getItemId() {
            return (effect != null) ? effect.guid : "";
        }

        @Override
        public boolean hasActiveHandle() {
            return activeHandle(effect.guid) != null;
        }

        public QueuedEffectItem setDestination(@NonNull File destination) {
            request.setFile(destination);
            return this;
        }

        public QueuedEffectItem setRetries(int retries) {
            request.setConcurrency(retries);
            return this;
        }

        public QueuedEffectItem setSynchronous(boolean enabled) {
            runSynchronously = enabled;
            return this;
        }

        public QueuedEffectItem applyCategory() {
            this.key = QueueSourceCategory.panelKeyOf(getQueueCategory());
            return this;
        }

        public QueuedEffectItem setDownloadKey(@NonNull DownloadTask.TaskKey key) {
            downloadKey = validation.Preconditions2.checkNotNull(key, "key can't be null");
            request.setKey(key);
            return this;
        }

        public QueuedEffectItem setEffect(@NonNull EffectPackMetadata effect) {
            this.effect = effect;
            // The effect itself is not passed to the builder; only later setters such as setUri
            // and setDestination configure the download.
            request = new DownloadHandles.DownloadHandleBuilder();
            return this;
        }

        public QueuedEffectItem setCallback(DownloadListener callback) {
            request.setReporter(callback);
            return this;
        }

        public QueuedEffectItem setPriority(@NonNull NetworkTaskManager.TaskPriority priority) {
            request.setPriority(priority);
            return this;
        }

        public QueuedEffectItem setBufferSize(int bufferSize) {
            request.setTimeout(bufferSize);
            return this;
        }

        public QueuedEffectItem setUri(@NonNull URI uri) {
            request.setUri(uri);
            return this;
        }

        /**
         * When runSynchronously is set, the download is built and returned directly, with no
         * placeholder, map entry or queue entry, so cancel, parking and the one-at-a-time order do
         * not apply to it.
         */
        public FileDownloader submit() {
            if (runSynchronously) {
                return request.build(NetworkTaskManagerProvider.getNetworkTaskManager());
            }

            DownloadHandle running = activeHandle(effect.guid);
            if (running != null) {
                return running;
            }
            val task = new DownloadHandle(getItemId());
            getDownloadHandles().put(effect.guid, task);
            if (startImmediately) {
                DownloadUnitHolder.INSTANCE.putUnit(downloadKey, task);
            }
            enqueue(this);
            return task;
        }
    }

    /**
     * Reuses the effect item's request and queue path but identifies itself by background.guid;
     * startDownload builds it through the inherited request like any effect item.
     */
    public static final class QueuedBackgroundItem extends QueuedEffectItem {
        public BackgroundMetadata background;

        public static QueuedBackgroundItem create(@NonNull BackgroundMetadata background) {
            return new QueuedBackgroundItem()
                    .applyCategory()
                    .setBackground(background);
        }

        @Override
        public String getItemId() {
            return (background != null) ? background.guid : "";
        }

        @Override
        public boolean hasActiveHandle() {
            return activeHandle(background.guid) != null;
        }

        @Override
        public FileDownloader submit() {
            if (runSynchronously) {
                return request.build(NetworkTaskManagerProvider.getNetworkTaskManager());
            }

            DownloadHandle running = activeHandle(background.guid);
            if (running != null) {
                return running;
            }
            val task = new DownloadHandle(getItemId());
            getDownloadHandles().put(background.guid, task);
            if (startImmediately) {
                DownloadUnitHolder.INSTANCE.putUnit(downloadKey, task);
            }
            enqueue(this);
            return task;
        }

        @Override
        public QueuedBackgroundItem applyCategory() {
            this.key = QueueSourceCategory.panelKeyOf(getQueueCategory());
            return this;
        }

        public QueuedBackgroundItem setBackground(@NonNull BackgroundMetadata background) {
            // Leaves effect null, which is why getItemId, hasActiveHandle and submit are
            // overridden to read background instead.
            this.background = background;
            request = new DownloadHandles.DownloadHandleBuilder();
            return this;
        }
    }

    /** Contains subscriber task and single download item. */
    public static class DownloadHandle implements FileDownloader, DownloadMakeupHelper.Installer {

        /** An ID for identifying single download item. */
        public final String key;

        /** Additional handle for a single download task. */
        public Optional<FileDownloader> handle;

        /** Emits the real downloader once the queued item starts downloading. */
        public final SingleSubject<FileDownloader> resultSubject;

        public static void publishTo(DownloadHandle handle, FileDownloader fileDownloader) {
            handle.publishResult(fileDownloader);
        }

        @SuppressLint("CheckResult")
        public DownloadHandle(String key) {
            this.resultSubject = SingleSubject.create();
            this.handle = Optional.absent();
            this.key = key;

            resultSubject.subscribe(download -> DownloadHandle.setHandle(this, Optional.of(download)), DownloadHandle::logError);
        }

        public static boolean isHandleReady(DownloadHandle handle) {
            return handle.hasHandle();
        }

        public static Optional setHandle(DownloadHandle downloadHandle, Optional handle) {
            return (downloadHandle.handle = handle);
        }

        public static void logError(Throwable throwable) {
            Log.debugWithThrowable("QueueDownloadHelper", "downloadHandleSubject error ", throwable);
        }

        public static void applyToFuture(SettableFuture future, ProgressListener listener,
                FileDownloader downloader) {
            future.setFuture(downloader.downloadAsFuture(listener));
        }

        public static SingleSource chainListener(Consumer progress, FileDownloader downloader) {
            return downloader.observe(progress);
        }

        public static SingleSource chainListenerWithExecutor(Consumer progress, Scheduler scheduler, FileDownloader downloader) {
            return downloader.observeProgress(progress, scheduler);
        }

        @Override
        public Single<KeyValue.FileValue> observe(@Nullable Consumer<KeyValue.ProgressValue> progress) {
            // Waits for the real downloader, then returns its observe result; if cancel ran before
            // the start, the returned Single fails with CancellationException.
            return resultSubject.flatMap(download -> chainListener(progress, download));
        }

        @Override
        @SuppressLint("CheckResult")
        public ListenableFuture<KeyValue.FileValue> downloadAsFuture(@Nullable ProgressListener listener) {
            SettableFuture future = SettableFuture.create();
            // The future is completed later from the real downloader's future, or failed with the
            // subject's error, such as CancellationException from cancel.
            resultSubject.subscribe(download -> applyToFuture(future, listener, download), future::setException);
            return future;
        }

        @Override
        public Single<KeyValue.FileValue> observeProgress(@Nullable Consumer<KeyValue.ProgressValue> progress,
                @Nullable Scheduler scheduler) {
            return resultSubject
                    .flatMap(download -> chainListenerWithExecutor(progress, scheduler, download));
        }

        @Override
        public Single<KeyValue.FileValue> observeDefault() {
            return resultSubject.flatMap(FileDownloader::observeDefault);
        }

        @Override
        public boolean cancel() {
            // Cancels every queued item with this key. A started download is cancelled through the
            // real downloader, and one not yet started fails the subject with
            // CancellationException; each match is marked done so processQueue drops it at the
            // head. Returns true when nothing matches or nothing had started, otherwise the result
            // of the last downloader cancel.
            boolean result = true;
            for (QueuedItem item : (ConcurrentLinkedQueue<QueuedItem>) getQueue()) {
                if (TextUtils.equals(item.getItemId(), key)) {
                    if (hasHandle()) {
                        result = handle.get().cancel();
                    } else {
                        resultSubject.onError(new CancellationException());
                    }
                    QueuedItem.finish(item);
                }
            }
            return result;
        }

        @Override
        public void install() {
            // The cast requires the published downloader to be a
            // DownloadMakeupHelper.DownloadMakeupHandle; before publication this does nothing.
            if (hasHandle()) {
                DownloadMakeupHelper.DownloadMakeupHandle handle = (DownloadMakeupHelper.DownloadMakeupHandle) this.handle.get();
                handle.install();
            }
        }

        @Override
        public double getProgress() {
            // Reports 0.0 until the item reaches the head and its downloader is published.
            if (hasHandle()) {
                return handle.get().getProgress();
            }
            return 0.0d;
        }

        @Nullable
        public FileDownloader getHandle() {
            if (hasHandle()) {
                return this.handle.get();
            }
            return null;
        }

        public final boolean hasHandle() {
            return handle.isPresent();
        }

        public final void publishResult(FileDownloader downloader) {
            // A SingleSubject takes only one result, so publishing again for the same handle does
            // not replace the first downloader.
            resultSubject.onSuccess(downloader);
        }
    }

    /** Adds the item to the download queue. */
    public static void enqueue(QueuedItem item) {
        offerAndProcess(item);
    }

    /** Enqueue at the tail of a queue. */
    public static void offerAndProcess(QueuedItem item) {
        // Holding the lock makes the offer and the start check one step, so two concurrent submits
        // cannot both see an idle head and start twice.
        synchronized (lock) {
            queue.offer(item);

            processQueue();
        }
    }

    /** Drops finished items from the head of the queue and starts the next download. */
    public static void processQueue() {
        // Recurses once per consecutive done head; a queue of done, done, live calls itself twice
        // and then starts live. Returning on an active head keeps downloads one at a time, and an
        // empty queue does nothing. synchronized is reentrant, so nested calls from
        // offerAndProcess and the callbacks take the lock again without blocking.
        synchronized (lock) {
            val item = queue.peek();
            if ((item != null) && QueuedItem.isFinished(item)) { // handles item is done and run queue again.
                queue.poll();
                processQueue();
                return;
            }

            if ((item == null) || item.hasActiveHandle()) {
                return;
            }
            startDownload(item);
        }
    }

    public static void startDownload(@NonNull QueuedItem item) {
        // Returns without starting when the item's guid has no handle. Makeup items submit their
        // own request builder; every other item, effect or background, is cast to QueuedEffectItem
        // and built against the network task manager. Publishing before subscribing makes
        // hasActiveHandle true for this head at once, so nested processQueue calls leave it
        // running.
        synchronized (lock) {
            val key = item.getItemId();
            val handle = downloadHandles.get(key);
            if (handle == null) {
                return;
            }

            FileDownloader downloader;
            if (item instanceof QueuedMakeupItem) {
                downloader = QueuedMakeupItem.getRequest((QueuedMakeupItem)item).submit();
            } else {
                downloader = ((QueuedEffectItem)item).request.build(NetworkTaskManagerProvider.getNetworkTaskManager());
            }
            DownloadHandle.publishTo(handle, downloader);
            // Results arrive on the io scheduler. Each callback removes its own observer with
            // delete, which does not dispose it, so subscriptions holds only running downloads.
            Disposable disposable = downloader.observeDefault()
                    .observeOn(Schedulers.io())
                    .subscribeWith(new DisposableSingleObserver<KeyValue.FileValue>() {
                        @Override
                        public void onSuccess(KeyValue.FileValue result) {
                            onDownloadSuccess(key, result);
                            subscriptions.delete(this);
                        }

                        @Override
                        public void onError(Throwable error) {
                            onDownloadError(key, error);
                            subscriptions.delete(this);
                        }
                    });
            subscriptions.add(disposable);
        }
    }

    /** Only the finished item is polled; a cancelled head may already have been dropped. */
    private static void pollFinished(String itemId) {
        QueuedItem head = queue.peek();
        if ((head != null) && TextUtils.equals(head.getItemId(), itemId)) {
            queue.poll();
        }
    }

    public static void onDownloadSuccess(String itemId, KeyValue.FileValue fileValue) {
        synchronized (lock) {
            // Removing the handle before processQueue lets a later submit of the same guid create
            // a fresh handle.
            getDownloadHandles().remove(itemId);
            pollFinished(itemId); // removes handled queued item from queue and run queue again.

            processQueue();
        }
    }

    public static void onDownloadError(String itemId, Throwable error) {
        synchronized (lock) {
            // An error is handled like a success: the handle is removed, the head is polled if it
            // is this item, and the queue moves on, so a failed item is not retried.
            Log.debugWithThrowable("QueueDownloadHelper", "Queued item download error", error);

            getDownloadHandles().remove(itemId);

            /* Removes error handled queued item from queue and run queue again. */
            pollFinished(itemId);

            processQueue();
        }
    }

    /** Moves the pending items of the given category back into the queue. */
    public static void restorePending(QueueSourceCategory currentCategory) {
        // The parameter shadows the field, and setCurrentCategory writes the field, so items
        // created after this call take this category's key. Only the entry whose key equals this
        // category's panel key is moved, appended behind anything already queued; its list is
        // emptied but stays in the map.
        synchronized (lock) {
            setCurrentCategory(currentCategory);

            String key = QueueSourceCategory.panelKeyOf(currentCategory);
            for (val entry : pendingByCategory.entrySet()) {
                if (TextUtils.equals(entry.getKey(), key)) {
                    queue.addAll(entry.getValue());
                    entry.getValue().clear();
                    break;
                }
            }

            processQueue();
        }
    }

    /** Moves the queued items that are not downloading into the pending lists of their categories. */
    public static void parkQueuedItems() {
        // currentCategory is set to NONE first, so items created while parked get the empty key.
        // The item already downloading stays queued, and every other item goes to the list for its
        // key, created on first use. Removing while iterating works because the
        // ConcurrentLinkedQueue iterator is weakly consistent.
        synchronized (lock) {
            setCurrentCategory(QueueSourceCategory.NONE);

            for (QueuedItem item : queue) {
                if (item.hasActiveHandle()) {
                    continue;
                }

                val key = QueuedItem.keyOf(item);
                if (!pendingByCategory.containsKey(key)) {
                    pendingByCategory.put(key, new ArrayList<>());
                }

                val category = pendingByCategory.get(key);
                Objects.requireNonNull(category).add(item);

                queue.remove(item);
            }
        }
    }

    public static ConcurrentLinkedQueue getQueue() {
        return queue;
    }

    public static QueueSourceCategory getQueueCategory() {
        // Items read this through applyCategory when they are created, which fixes their key.
        return getCurrentCategory();
    }

    public static ConcurrentMap getDownloadHandles() {
        return downloadHandles;
    }

    public static QueueSourceCategory getCurrentCategory() {
        return currentCategory;
    }

    public static void setCurrentCategory(QueueSourceCategory currentCategory) {
        QueuedDownloadHelper.currentCategory = currentCategory;
    }
}
