/*
 * Downloads makeup collections described by an IAP payload and registers them with PanelDataCenter
 * afterwards. Whole collections go through downloadCollection, which downloadWhenNeeded skips when
 * the collection already checks complete. Single looks go through downloadLook, which creates a
 * DownloadTask. Each DownloadTask sits in the shared static downloadTasks map under its key while
 * its download runs. It feeds progress into a replaying subject and publishes the first item's
 * complete report on a one-slot replaying subject. Callers fetch a task with getTask and follow it
 * through observe, observeProgress or getProgress.
 */
package com.torletro.youcammakeup.utility.iap;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.clflurry.YMKDownloadLookEvent;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.MakeupCollectionDownloader;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.MakeupCollectionDownloader.DownloadItemInfo;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.MakeupCollectionDownloader.DownloadResult;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper.ApiType;
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper.Payload;
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper.PayloadWrapper;
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper.SubItemInfo;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.network.DownloadTask.TaskKey;
import com.pf.common.network.DownloadKey.StringKey;
import com.pf.common.network.KeyValue.FileValue;
import com.pf.common.network.KeyValue.ProgressValue;
import com.pf.common.network.FileDownloader;
import com.pf.common.network.ProgressListener;
import com.pf.ymk.model.MakeupMode;

import io.reactivex.disposables.Disposables;
import io.reactivex.subjects.ReplaySubject;
import io.reactivex.subjects.Subject;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.multilayer.DatabaseHelper;
import errors.ErrorObserver;
import com.pf.common.rx.ErrorHandler;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import org.apache.commons.lang3.NotImplementedException;

import app.iap.NoOpPurchaseListener;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.disposables.Disposable;

public final class CollectionDownloader {
    /**
     * Shared by all callers and by download threads, hence the concurrent map. Entries are added
     * in DownloadTask.start and removed when that download ends or through removeTask.
     */
    public static final Map<String, DownloadTask> downloadTasks = new ConcurrentHashMap<>();
    public static final DownloadCallback emptyCallback = new NoOpPurchaseListener();

    public static Map<String, DownloadTask> getTasks() {
        return downloadTasks;
    }

    /**
     * Downloads every sub-item of the payload on the io scheduler, forwarding progress to c on
     * scheduler e, then adds the payload to PanelDataCenter. The result is the download's success
     * flag, so a failed download still adds the payload and yields false.
     */
    public static SingleSource<Boolean> downloadCollection(@NonNull PayloadWrapper p,
                                                  @Nullable Consumer<ProgressValue> c, @Nullable Scheduler e) {
        return buildRequest(p.payload)
                .downloadAll(c, e).subscribeOn(Schedulers.io()).flatMap(downloadResult -> fetchPanelData(p, downloadResult));
    }


    public static MakeupCollectionDownloader buildRequest(@NonNull Payload payload) {
        MakeupCollectionDownloader.Builder builder = new MakeupCollectionDownloader.Builder();
        List<String> lookGuids = new ArrayList<>();
        List<String> productGuids = new ArrayList<>();
        List<String> skuGuids = new ArrayList<>();

        // Sub-items are sorted by apiType, compared ignoring case: SKU items give their skuGUID,
        // makeup items their guid, and items of any other apiType are dropped. Example: SKU s1,
        // MAKEUP_ITEM g1 whose type resolves to LOOKS, and MAKEUP_ITEM g2 of another type give
        // skus [s1], looks [g1], products [g2].
        for (SubItemInfo info : payload.subItems) {
            String apiType = info.apiType;
            if (ApiType.SKU.getValue().equalsIgnoreCase(apiType)) {
                skuGuids.add(info.skuGUID);

            } else if (ApiType.MAKEUP_ITEM.getValue().equalsIgnoreCase(apiType)) {
                String type = info.type;
                String guid = info.guid;
                MakeupMode makeupMode = MakeupMode.findByItemTypeName(type);

                // Any item type that does not resolve to LOOKS is treated as a product.
                if (makeupMode == MakeupMode.LOOKS) {
                    lookGuids.add(guid);
                } else {
                    productGuids.add(guid);
                }
            }
        }
        return builder.addLookGuids(lookGuids)
                .addProductGuids(productGuids)
                .addSkuGuids(skuGuids).build();
    }

    /**
     * Returns null when no download is running under the key, since tasks leave the map when their
     * download ends.
     */
    @Nullable
    public static FileDownloader getTask(@NonNull String key) {
        return downloadTasks.get(key);
    }

    /**
     * Downloads only the one look, registered under lookId. It takes the prefetch path, so
     * afterwards the payload is added under lookId and purchased-effect flags may be cleared.
     */
    @NonNull
    public static FileDownloader downloadLook(@NonNull PayloadWrapper payloadWrapper, @NonNull String lookId,
                                              @NonNull YMKDownloadLookEvent.Source source) {
        // Rejects a null or empty id before any task is created or registered.
        if (TextUtils.isEmpty(lookId))
            throw new InvalidParameterException("guid is null or empty");
        MakeupCollectionDownloader request = new MakeupCollectionDownloader.Builder()
                .addLookGuids(Lists.newArrayList(lookId))
                .setSource(source)
                .build();
        return DownloadTask.createTask(payloadWrapper, lookId, request);
    }

    /**
     * Runs the completeness check on whichever scheduler subscribes, unlike
     * isMakeupCollectionReady, which moves it to the database scheduler.
     */
    public static Single<Boolean> isCollectionReady(@NonNull String collectionId) {
        return Single.fromCallable(() -> checkPanelLocal(collectionId));
    }

    public static Boolean checkPanelLocal(String collectionId) {
        return PanelDataCenter.checkIapCompleteness(collectionId);
    }

    public static Single<Boolean> isMakeupCollectionReady(@NonNull String collectionId) {
        return Single.fromCallable(() -> checkPanelRemote(collectionId)).subscribeOn(DatabaseHelper.DB_SCHEDULER);
    }

    public static Boolean checkPanelRemote(String collectionId) {
        return PanelDataCenter.checkIapCompleteness(collectionId);
    }

    /**
     * Only the exact type string MakeupCollection is checked. Any other or null type reports not
     * ready, which makes downloadWhenNeeded always download.
     */
    public static Single<Boolean> isReadyFor(@NonNull String collectionId, @Nullable String type) {
        Single<Boolean> result;
        if ("MakeupCollection".equals(type)) {
            result = isMakeupCollectionReady(collectionId);
        } else {
            result = Single.just(Boolean.FALSE);
        }
        return result;
    }

    /**
     * Downloads only when the readiness check is false. A ready collection yields true without any
     * download; otherwise the result is downloadCollection's success flag.
     */
    public static Single<Boolean> downloadWhenNeeded(@NonNull PayloadWrapper payloadWrapper,
                                                  @Nullable String type,
                                                  @Nullable Consumer<ProgressValue> consumer,
                                                  @Nullable Scheduler executorAdapter) {
        return isReadyFor(payloadWrapper.payload.collectionGUID, type)
                .flatMap(ready -> downloadUnlessReady(payloadWrapper, consumer, executorAdapter, ready))
                .subscribeOn(Schedulers.io());
    }

    public static Single<Boolean> downloadWhenNeededDefault(@NonNull PayloadWrapper payloadWrapper,
                                                         @Nullable String type) {
        return downloadWhenNeeded(payloadWrapper, type, null, null);
    }

    /**
     * Waits for the payload to be added to PanelDataCenter before emitting the download's success
     * flag.
     */
    public static SingleSource<Boolean> fetchPanelData(PayloadWrapper payloadWrapper, DownloadResult downloadResult) {
        return PanelDataCenter.addPayload(payloadWrapper).toSingleDefault(downloadResult.isSuccess());
    }

    public static SingleSource<Boolean> downloadUnlessReady(PayloadWrapper payloadWrapper, Consumer<ProgressValue> consumer,
                                                   Scheduler executorAdapter, Boolean ready) {
        if (ready) {
            return Single.just(Boolean.TRUE);
        }
        return downloadCollection(payloadWrapper, consumer, executorAdapter);
    }

    public interface DownloadCallback {
    }

    /**
     * Turns per-item progress into one overall value for the collection. It keeps each sub-item's
     * last reported value by GUID, averages them, stores the average on the task and pushes it to
     * the subject under the collection's key.
     */
    public static final class ProgressTracker implements Consumer<ProgressValue> {
        /**
         * Guards progressByKey, a plain HashMap written from download callbacks.
         */
        public final Object lock = new Object();
        public final Map<String, Double> progressByKey = new HashMap<>();
        public final Subject<ProgressValue> subject;
        public final TaskKey downloadKey;
        public final DownloadTask task;

        public ProgressTracker(
                @NonNull Payload payload,
                @NonNull Subject<ProgressValue> subject,
                @NonNull DownloadTask task
        ) {
            this.subject = validation.Preconditions2.checkNotNull(subject);
            this.downloadKey = StringKey.of(payload.collectionGUID);
            this.task = task;

            // Seeds only SKU and makeup items, the same GUIDs buildRequest asks for, so accept
            // ignores reports for any other key.
            for (SubItemInfo info : payload.subItems) {
                String apiType = info.apiType;
                if (ApiType.SKU.getValue().equalsIgnoreCase(apiType)) {
                    progressByKey.put(info.skuGUID, 0D);

                } else if (ApiType.MAKEUP_ITEM.getValue().equalsIgnoreCase(apiType)) {
                    progressByKey.put(info.guid, 0D);
                }
            }
        }

        @Override
        public void accept(ProgressValue given) {
            // Progress keys are expected to be StringKey; any other key type fails the cast.
            StringKey key = (StringKey) given.getKey();
            synchronized (lock) {
                // Unknown keys are dropped so they cannot distort the average.
                if (progressByKey.containsKey(key.getKey())) {
                    progressByKey.put(key.getKey(), given.getDoubleValue());
                    DownloadTask.setProgress(task, totalProgress());
                    emitProgress(totalProgress());
                }
            }
        }

        // Average progress over all sub-items, capped at 1.
        public final double totalProgress() {
            double result = 0D;
            for (Double progress : progressByKey.values()) {
                result += progress;
            }
            // Example: values 1.0, 0.5 and 0 sum to 1.5, below the size 3, giving 0.5. An empty
            // map has sum 0 and size 0, so it reports 1 instead of dividing by zero.
            if (result >= progressByKey.size()) {
                return 1D;
            } else {
                return result / progressByKey.size();
            }
        }

        public final void emitProgress(double percent) {
            subject.onNext(new ProgressValue(downloadKey, percent));
        }
    }

    /**
     * FileDownloader over a collection request. The download itself runs from start; this object
     * only exposes its progress and final result through the two subjects.
     */
    public static final class DownloadTask implements FileDownloader {
        public final MakeupCollectionDownloader request;
        public final Subject<FileValue> completeSubject;
        public final Subject<ProgressValue> progressSubject;
        /**
         * Volatile because download callbacks write it while getProgress may read it from other
         * threads.
         */
        public volatile double progress;

        public DownloadTask(@NonNull MakeupCollectionDownloader request,
                            @NonNull Subject<FileValue> completeSubject,
                            @NonNull Subject<ProgressValue> progressSubject) {
            this.request = request;
            this.completeSubject = completeSubject;
            this.progressSubject = progressSubject;
        }

        /**
         * Always takes the prefetch path.
         */
        public static FileDownloader createTask(PayloadWrapper p, String guid, MakeupCollectionDownloader request) {
            return DownloadTask.startPrefetch(p, guid, request);
        }

        // Registers the task under the key and starts the download; the task is removed when the download ends.
        public static FileDownloader start(
                @NonNull PayloadWrapper payloadWrapper,
                @NonNull String key,
                @NonNull MakeupCollectionDownloader request,
                boolean isPrefetch
        ) {
            // Keeps only the last value, so observers that subscribe after completion still get
            // the complete report and the completion.
            Subject completeSubject = ReplaySubject.createWithSize(1).toSerialized();
            // Unbounded replay: a consumer attached late first receives every earlier progress
            // value.
            Subject progressSubject = ReplaySubject.create().toSerialized();
            DownloadTask task = new DownloadTask(request, completeSubject, progressSubject);

            // Registered before the download starts so getTask finds it at once; an earlier task
            // under the same key is replaced.
            getTasks().put(key, task);
            // Prefetch forwards raw item progress, while other downloads aggregate it through
            // ProgressTracker. checkResult turns an unsuccessful result into an error, which skips
            // loadPanel and fails completeSubject through doOnError. doFinally uses remove(key,
            // task) so that a newer task registered under the same key stays in the map.
            request.downloadAll(
                    !isPrefetch ? new ProgressTracker(payloadWrapper.payload, progressSubject, task) :
                            value -> onProgress(task, progressSubject, value),
                    null)
                    .doOnSuccess(CollectionDownloader.DownloadTask::checkResult)
                    .flatMap(downloadResult -> loadPanel(isPrefetch, payloadWrapper, key, downloadResult))
                    .doFinally(() -> getTasks().remove(key, task))
                    .doOnSuccess(downloadResult -> completeWith(completeSubject, downloadResult))
                    .doOnError(completeSubject::onError)
                    .subscribe(ErrorObserver.create());
            return task;
        }

        /**
         * Stores the item's raw value as the task progress, without averaging, and republishes it
         * unchanged.
         */
        public static void onProgress(DownloadTask task, Subject<ProgressValue> progressSubject, ProgressValue givenProgress) {
            task.setProgress(task, givenProgress.getDoubleValue());
            progressSubject.onNext(givenProgress);
        }

        public static FileDownloader startPrefetch(@NonNull PayloadWrapper payloadWrapper, @NonNull String key,
                                                   @NonNull MakeupCollectionDownloader request) {
            return start(payloadWrapper, key, request, true);
        }

        /**
         * Throwing inside doOnSuccess turns the result into an error signal for the rest of the
         * chain.
         */
        public static void checkResult(DownloadResult downloadResult) {
            if (!downloadResult.isSuccess()) {
                throw new YMKNetworkAPI.DownloadFailedException();
            }
        }

        /**
         * Prefetch adds the payload under the key and only then runs markApplied, which is
         * deferred so it is evaluated after addPayload completes. Other downloads add the payload
         * without a key.
         */
        public static SingleSource<DownloadResult> loadPanel(boolean isPrefetch, PayloadWrapper payloadWrapper,
                                                    String key, DownloadResult downloadResult) {
            if (isPrefetch) {
                return PanelDataCenter.addPayload(payloadWrapper, key)
                        .andThen(Completable.defer(() -> markApplied(payloadWrapper, key)))
                        .toSingleDefault(downloadResult);
            } else {
                return PanelDataCenter.addPayload(payloadWrapper)
                        .toSingleDefault(downloadResult);
            }
        }

        /**
         * Removes whatever task is stored under the key, unlike the conditional remove in start.
         */
        public static void removeTask(String key) {
            CollectionDownloader.getTasks().remove(key);
        }

        /**
         * Publishes only the first item's complete report, then completes, so singleOrError sees
         * exactly one value. An empty item list makes get(0) throw, which the chain reports as an
         * error.
         */
        public static void completeWith(Subject<FileValue> completeSubject, DownloadResult downloadResult) {
            DownloadItemInfo info = downloadResult.getDownloadItemInfos().get(0);
            completeSubject.onNext(info.getCompleteReport());
            completeSubject.onComplete();
        }

        /**
         * Clears purchased-effect flags for the key only when the payload's collection is among
         * the free makeup collections; it always completes.
         */
        public static CompletableSource markApplied(PayloadWrapper p, String key) {
            if (PreferenceHelper.getFreeMakeupCollections().contains(p.payload.collectionGUID)) {
                IAPUtils.clearPurchasedEffectFlags(key);
            }
            return Completable.complete();
        }

        /**
         * Checks isDisposed first, so an already-disposed handle, such as the one createDisposable
         * returns for a null consumer, is left alone.
         */
        public static void disposeSafely(Disposable disposable) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        }

        public static void disposeQuietly(Disposable disposable) {
            disposeSafely(disposable);
        }

        /**
         * Fails when completeSubject signals an error, such as a failed download, or completes
         * without a value.
         */
        @Override
        public Single<FileValue> observeDefault() {
            return completeSubject.singleOrError();
        }

        /**
         * Always throws; callers must use the Single-based methods.
         */
        @Override
        public ListenableFuture<FileValue> downloadAsFuture(@Nullable ProgressListener listener) {
            throw new NotImplementedException("Didn't support toFuture in makeup collection download, " +
                    "use toSingle instead.");
        }

        /**
         * The progress subscription is made at call time, not on subscribe, and is disposed when
         * the returned Single finishes or is disposed.
         */
        @Override
        public Single<FileValue> observe(@Nullable Consumer<ProgressValue> consumer) {
            Disposable d = createDisposable(consumer, null);
            return completeSubject.singleOrError().doFinally(() -> disposeQuietly(d));
        }

        /**
         * Same as observe, but delivers progress on scheduler e when one is given.
         */
        @Override
        public Single<FileValue> observeProgress(@Nullable Consumer<ProgressValue> c,
                                              @Nullable Scheduler e) {
            Disposable d = createDisposable(c, e);
            return completeSubject.singleOrError().doFinally(() -> disposeSafely(d));
        }

        /**
         * Cancels the underlying request and returns whatever cancelAll reports.
         */
        @Override
        public boolean cancel() {
            return request.cancelAll();
        }

        @Override
        public double getProgress() {
            return progress;
        }

        /**
         * A null consumer yields an already-disposed handle, so callers can dispose it
         * unconditionally. Progress errors go to ErrorHandler.DEFAULT rather than to the consumer.
         */
        public final Disposable createDisposable(@Nullable Consumer<ProgressValue> consumer, @Nullable Scheduler adapter) {
            Disposable result = Disposables.disposed();
            if (consumer != null) {
                return (adapter != null ? progressSubject.observeOn(adapter) : progressSubject)
                        .subscribe(consumer::accept, ErrorHandler.DEFAULT);
            } else {
                return result;
            }
        }

        /**
         * Static so ProgressTracker and onProgress can pass the task in; returns the stored value.
         */
        public static double setProgress(DownloadTask task, double givenProgress) {
            return task.progress = givenProgress;
        }
    }
}
