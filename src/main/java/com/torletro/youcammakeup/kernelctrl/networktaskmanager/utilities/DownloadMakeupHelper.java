package com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.database.ymk.background.BackgroundMetadata;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackMetadata;
import com.torletro.youcammakeup.database.ymk.makeup.MakeupItemMetadata;
import com.torletro.youcammakeup.database.ymk.types.CategoryType;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkDefaults;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.ApiRequests;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.template.ShareLookHelper;
import com.torletro.youcammakeup.template.TemplateParser;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.youcammakeup.unit.effectPack.EffectPackOrderUnit;
import com.torletro.youcammakeup.unit.pelnevel.PelneVelUnit;
import com.torletro.youcammakeup.unit.sku.SkuItemInfo;
import com.torletro.youcammakeup.utility.AsyncUnzipper;
import com.torletro.youcammakeup.utility.networkcache.Factory;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.downloader.UnzipHelper;
import com.pf.common.gson.Gsonlizable;
import com.pf.common.network.DownloadHandles;
import com.pf.common.network.DownloadKey;
import com.pf.common.network.DownloadListener;
import com.pf.common.network.DownloadTask;
import com.pf.common.network.DownloadUnitHolder;
import com.pf.common.network.FileDownloadTask;
import com.pf.common.network.FileDownloader;
import com.pf.common.network.KeyValue;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.network.ProgressListener;
import com.pf.common.network.HttpResponse;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.FileUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.PatternInfo;

import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import download.LookDownloads;
import app.eventtemplate.EventTemplateDao;
import eventtemplate.EventTemplateEntry;
import app.eventtemplate.TemplateMetadata;
import favoritelook.FavoriteLook;
import favoritelook.FavoriteLookManager;
import filelocation.FileLocation;
import futures.FutureChain;
import futures.FutureUtils;
import futures.TaskCallback;
import com.torletro.youcammakeup.utility.networkcache.JsonConverter;
import app.network.response.TemplateResponse;
import app.network.response.ResourceListResponse;
import futures.FutureConverter;
import app.multilayer.DatabaseHelper;
import threading.NamedThreadFactory;
import threading.ThreadPool;
import com.torletro.youcammakeup.database.DatabaseTransactions;
import validation.Checks;

import io.reactivex.subjects.PublishSubject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;
import io.reactivex.subjects.Subject;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.CompletableSource;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.disposables.Disposable;

public final class DownloadMakeupHelper {
    /**
     * Shared by all static helpers here: a pool with exactly one worker and an unbounded queue, so
     * work handed to it or to the scheduler below runs strictly one item at a time, in submission
     * order.
     */
    public static final Executor executor;
    public static final Scheduler scheduler;
    public static final DownloadEventHolder holder;

    static {
        // Core and maximum size are both 1 and the queue is a LinkedBlockingQueue without a bound,
        // so extra work waits in the queue instead of starting a second thread or being rejected.
        ThreadPoolExecutor threadPool = new ThreadPool(1, 1, 1L, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>(),
                NamedThreadFactory.named("DownloadMakeupHelper"));
        // Lets the only thread exit after one idle minute, so no thread stays alive while nothing
        // is queued; the next submission starts a new one.
        threadPool.allowCoreThreadTimeOut(true);
        executor = threadPool;
        // Wraps the same executor, so Rx work subscribed on this scheduler shares that single
        // thread with plain Runnables given to the executor.
        scheduler = Schedulers.from(executor);
        // One holder for the whole process; DownloadMakeupHandleBuilder.submit subscribes every
        // handle it creates to it.
        holder = new DownloadEventHolder();
    }

    /**
     * Delegates to downloadMakeupBatches, so callers get the metadata of every requested guid in
     * one flat list, or an empty list for no guids.
     */
    public static Single<List<MakeupItemMetadata>> downloadMakeups(List<String> guids, boolean forceRefresh,
            NetworkTaskManager.TaskPriority priority, ChannelUnit.ChannelId channelId) {
        return downloadMakeupBatches(guids, forceRefresh, priority, channelId);
    }

    public static DownloadEventHolder getHolder() {
        return holder;
    }

    /**
     * Resolves the download URI of one makeup item in the given channel; the fetched metadata is
     * persisted on the way, and a missing or outdated item fails the future (see
     * extractMakeupUri).
     */
    public static ListenableFuture<URI> downloadUri(String guid, ChannelUnit.ChannelId channelId) {
        return fetchDownloadUriForGuid(guid, channelId);
    }

    /**
     * Resolves a URI through the generic items request, which takes no channel; downloadAccessory
     * uses it for accessory components.
     */
    public static ListenableFuture<URI> downloadUriSimple(String guid) {
        return fetchDownloadUri(guid);
    }

    /**
     * The returned future always completes with the same payload object, whether the downloads
     * succeed or fail, so it only signals that pattern and palette downloads have finished. With
     * no network the payload is returned at once and nothing is requested.
     */
    public static ListenableFuture<YMKPrimitiveData.Payload2> downloadEffectsAsync(YMKPrimitiveData.Payload2 payload) {
        if (!YMKNetworkAPI.isNetworkAvailable()) {
            return Futures.immediateFuture(payload);
        }
        SettableFuture<YMKPrimitiveData.Payload2> future = SettableFuture.create();
        // Collecting the ids runs on the helper's single-thread scheduler; downloadUrls then runs
        // one DownloadMakeupTask for all of them, and the key it emits is not used beyond
        // completing the future.
        Single.fromCallable(() -> collectEffectUrls(payload)).subscribeOn(scheduler).flatMap(urls -> downloadUrls(urls))
                .subscribe(key -> onEffectSuccess(future, payload, key), error -> onEffectFailure(future, payload, error));
        return future;
    }

    /**
     * Requests the item list for one guid, then picks the first item's url on the computation
     * scheduler; an empty item list fails the future with IllegalArgumentException.
     */
    public static ListenableFuture<URI> fetchDownloadUri(String guid) {
        return new Factory.ItemsTask(Lists.newArrayList(guid)).build().map(Factory.ItemsTask.responseMapper())
                .observeOn(Schedulers.computation()).map(response -> pickDownloadUri(response))
                .as(FutureConverter.SingleFuture::new);
    }

    /**
     * persistFunction stores the fetched metadata for this channel before extractMakeupUri checks
     * the item statuses, so the rows are written even when the status check then fails.
     */
    public static ListenableFuture<URI> fetchDownloadUriForGuid(String guid, ChannelUnit.ChannelId channelId) {
        ArrayList<String> guids = Lists.newArrayList(guid);
        return new Factory.MakeupItemsByGuidsTask(guids, channelId).withResultHandler(Factory.MakeupItemsByGuidsTask.persistFunction(channelId))
                .buildSingle().map(Factory.MakeupItemsByGuidsTask.responseToMetadata()).map(result -> extractMakeupUri(result))
                .as(FutureConverter.SingleFuture::new);
    }

    /**
     * Null or empty input yields an empty list without any request. Otherwise guids go out in
     * batches of 30: for 65 guids that is batches of 30, 30 and 5, giving three requests that run
     * concurrently. flatMapSingle merges results as they arrive, so the flat list keeps no promise
     * of input order.
     */
    public static Single<List<MakeupItemMetadata>> downloadMakeupBatches(List<String> guids, boolean forceRefresh,
            NetworkTaskManager.TaskPriority priority, ChannelUnit.ChannelId channelId) {
        if (CollectionUtils.isCollectionEmpty(guids)) {
            return Single.just(Collections.emptyList());
        }
        // metadata is requested in batches of 30 guids
        return Observable.fromIterable(Lists.partition(guids, 30))
                .flatMapSingle(batch -> createMakeupDownload(guids, channelId, forceRefresh, priority, batch))
                .flatMapIterable(chunk -> toList(chunk)).toList();
    }

    /**
     * Gathers ids rather than URLs: for each non-null prepared effect it adds the pattern id
     * unless PanelDataCenter.hasLookTag reports it, and the palette guid unless isLookAvailable
     * reports it. Nothing is deduplicated, so two effects that share one missing palette add it
     * twice.
     */
    public static Collection<String> collectEffectUrls(YMKPrimitiveData.Payload2 payload) {
        List<YMKPrimitiveData.Effect> effects = PanelDataCenter.getPreparedEffects(payload);
        Collection<String> urls = new ArrayList<>();
        for (YMKPrimitiveData.Effect effect : effects) {
            if (effect == null) {
                continue;
            }
            if (!TextUtils.isEmpty(effect.getPatternId()) && !PanelDataCenter.hasLookTag(effect.getPatternId())) {
                urls.add(effect.getPatternId());
            }
            if (!TextUtils.isEmpty(effect.getPaletteGuid()) && !PanelDataCenter.isLookAvailable(effect.getPaletteGuid())) {
                urls.add(effect.getPaletteGuid());
            }
        }
        return urls;
    }

    /**
     * An empty collection short-circuits to an empty string, so no task is built;
     * DownloadMakeupTask.execute would otherwise reject the empty guid list. The minimum version
     * is set to the current version, so the version check in execute passes, and execute(false)
     * skips effect-pack and background downloads.
     */
    public static SingleSource<String> downloadUrls(Collection<String> urls) {
        if (urls.isEmpty()) {
            return Single.just("");
        }
        return DownloadRequestBuilder.of(Lists.newArrayList(urls)).setMinVersion(TemplateUtils.CURRENT_VERSION).build()
                .execute(false);
    }

    /**
     * Completes the future with the unchanged payload; the emitted key has no effect on the
     * result.
     */
    public static void onEffectSuccess(SettableFuture<YMKPrimitiveData.Payload2> future, YMKPrimitiveData.Payload2 payload,
            String key) {
        future.set(payload);
    }

    /**
     * Treats a failure exactly like a success: the caller receives the unchanged payload and is
     * not told of the error.
     */
    public static void onEffectFailure(SettableFuture<YMKPrimitiveData.Payload2> future, YMKPrimitiveData.Payload2 payload,
            Throwable error) {
        future.set(payload);
    }

    /**
     * Only the first item counts. With no items, the IllegalArgumentException thrown here becomes
     * the error of the Single and then fails the converted future.
     */
    public static URI pickDownloadUri(ResourceListResponse response) {
        if (response.getItems().isEmpty()) {
            throw new IllegalArgumentException("download item is empty");
        }
        return response.getItems().get(0).url;
    }

    /**
     * Status 2 throws TemplateVersionTooLowException at once; status 1 only records the guid, and
     * all recorded guids are reported together in one TemplateNotFoundException after the loop;
     * any other status passes. With statuses [0, 1, 1] the exception lists the two guids; with [1,
     * 2] the version error is thrown at the second item. On success the first item's URI is
     * returned.
     */
    public static URI extractMakeupUri(List<MakeupItemMetadata> result) {
        if (result.size() <= 0) {
            throw new YMKNetworkAPI.TemplateNotFoundException("getMakeupDownloadURIByGuid response size is zero");
        }
        Collection<String> errorGuids = new LinkedList<>();
        for (MakeupItemMetadata metadata : result) {
            int status = metadata.getStatus();
            if (status != 1) {
                if (status == 2) {
                    throw new YMKNetworkAPI.TemplateVersionTooLowException();
                }
                continue;
            }
            errorGuids.add(metadata.getGuid());
        }
        if (!errorGuids.isEmpty()) {
            throw new YMKNetworkAPI.TemplateNotFoundException(errorGuids.toString());
        }
        return result.get(0).getUri();
    }

    /**
     * Fetches and persists the metadata of one batch for the channel, honouring forceRefresh and
     * priority, and maps the response to metadata objects.
     */
    public static SingleSource<List<MakeupItemMetadata>> createMakeupDownload(List<String> guids, ChannelUnit.ChannelId channelId,
            boolean forceRefresh, NetworkTaskManager.TaskPriority priority, List<String> batch) {
        return new Factory.MakeupItemsByGuidsTask(batch, channelId).withForceRefresh(forceRefresh)
                .withResultHandler(Factory.MakeupItemsByGuidsTask.persistFunction(channelId)).withPriority(priority).buildSingle()
                .map(Factory.MakeupItemsByGuidsTask.responseToMetadata());
    }

    /**
     * Identity function; flatMapIterable uses it to flatten each batch's list into single items
     * before toList gathers them again.
     */
    public static List<MakeupItemMetadata> toList(List<MakeupItemMetadata> chunk) {
        return chunk;
    }

    /** observeProgress under the name EditingSessionPanel uses. */
    public static Observable<KeyValue.FileValue> fileEvents() {
        return observeProgress();
    }

    /**
     * hide() hands out a read-only view, so subscribers cannot push values into the shared
     * subject. Being a PublishSubject, it does not replay: a subscriber sees only values emitted
     * after it subscribes.
     */
    public static Observable<KeyValue.FileValue> observeProgress() {
        return holder.progressSubject.hide();
    }

    /**
     * Holds the one subject that every submitted handle feeds. toSerialized makes onNext calls
     * arriving from different download threads reach subscribers one at a time, as the Rx contract
     * requires.
     */
    public static final class DownloadEventHolder {
        public final Subject<KeyValue.FileValue> progressSubject = PublishSubject.<KeyValue.FileValue>create()
                .toSerialized();

        public DownloadEventHolder() {}

        /**
         * observeDefault yields a Single here, so each downloader contributes one value: its final
         * FileValue, on success. Errors go to an empty consumer, so a failed download never
         * terminates the subject that other handles keep feeding.
         */
        public final void subscribeProgress(FileDownloader downloader) {
            downloader.observeDefault().subscribe(progressSubject::onNext, Functions.emptyConsumer());
        }
    }

    /**
     * Mutable request settings that build() copies into a DownloadMakeupTask. Defaults are the
     * current template version, normal priority, DOWNLOAD source type, a no-op callback and the
     * default channel. A request either names guids alone, and execute then fetches their
     * metadata, or a uri plus one guid, and execute then downloads that zip directly.
     */
    public static final class DownloadRequestBuilder {
        public List<String> guids;
        public String uri;
        public String effectGuid;
        public String backgroundGuid;
        public boolean forceRefresh;
        public boolean ignoreCache;
        public String alternateGuid;
        public Consumer<KeyValue.ProgressValue> progressListener;
        public float minVersion = TemplateUtils.CURRENT_VERSION;
        public NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.NORMAL;
        public YMKPrimitiveData.SourceType sourceType = YMKPrimitiveData.SourceType.DOWNLOAD;
        public DownloadCallback callback = DownloadCallback.NO_OP;
        public ChannelUnit.ChannelId taskType = ChannelUnit.getDefaultChannelId();

        /**
         * Metadata path: execute looks up each guid before downloading.
         */
        public static DownloadRequestBuilder of(@NonNull List<String> guids) {
            return new DownloadRequestBuilder().setGuids(guids);
        }

        public static DownloadRequestBuilder of(@NonNull String uri, @NonNull String guid) {
            return of(uri, guid, false);
        }

        /**
         * Direct path for a single guid. isPremium only switches the source type to
         * MAKEUP_PREMIUM; that type travels to the handle, into template parsing and into the
         * data_backup.json file written on install.
         */
        public static DownloadRequestBuilder of(@NonNull String uri, @NonNull String guid, boolean isPremium) {
            return new DownloadRequestBuilder()
                    .setSourceType(isPremium ? YMKPrimitiveData.SourceType.MAKEUP_PREMIUM : YMKPrimitiveData.SourceType.DOWNLOAD)
                    .setUri(uri).setGuids(Arrays.asList(guid));
        }

        public DownloadRequestBuilder setIgnoreCache(boolean ignoreCache) {
            this.ignoreCache = ignoreCache;
            return this;
        }

        public DownloadRequestBuilder setForceRefresh(boolean forceRefresh) {
            this.forceRefresh = forceRefresh;
            return this;
        }

        /**
         * The task copies every field value now, so later setter calls on this builder do not
         * change a task that is already built.
         */
        public DownloadMakeupTask build() {
            return new DownloadMakeupTask(this);
        }

        public DownloadRequestBuilder setBackgroundGuid(@Nullable String backgroundGuid) {
            this.backgroundGuid = backgroundGuid;
            return this;
        }

        public DownloadRequestBuilder setTaskType(ChannelUnit.ChannelId taskType) {
            this.taskType = taskType;
            return this;
        }

        public DownloadRequestBuilder setMinVersion(float minVersion) {
            this.minVersion = minVersion;
            return this;
        }

        /**
         * A null uri is rejected here; leaving the field at its null default is how a request
         * chooses the metadata path.
         */
        public DownloadRequestBuilder setUri(@NonNull String uri) {
            this.uri = Checks.notNull(uri);
            return this;
        }

        public DownloadRequestBuilder setEffectGuid(@Nullable String effectGuid) {
            this.effectGuid = effectGuid;
            return this;
        }

        public DownloadRequestBuilder setAlternateGuid(String alternateGuid) {
            this.alternateGuid = alternateGuid;
            return this;
        }

        /**
         * The task keeps this same list object, and both paths need it non-empty: execute fails
         * when it is empty.
         */
        public DownloadRequestBuilder setGuids(@NonNull List<String> guids) {
            this.guids = Checks.notNull(guids);
            return this;
        }

        public DownloadRequestBuilder setPriority(NetworkTaskManager.TaskPriority priority) {
            this.priority = priority;
            return this;
        }

        /**
         * No null check here, unlike setUri and setGuids.
         */
        public DownloadRequestBuilder setSourceType(@NonNull YMKPrimitiveData.SourceType sourceType) {
            this.sourceType = sourceType;
            return this;
        }

        /** Receives the template download's progress (a download from the uri). */
        public DownloadRequestBuilder setProgressListener(@Nullable Consumer<KeyValue.ProgressValue> progressListener) {
            this.progressListener = progressListener;
            return this;
        }

        /** Told of the downloaded template once it is parsed (a download from the uri). */
        public DownloadRequestBuilder setCallback(@NonNull DownloadCallback callback) {
            this.callback = Checks.notNull(callback);
            return this;
        }
    }

    /**
     * One run of a download request. installers holds one Installer for each handle this task
     * itself created; handles found already running under the same key are tracked for
     * cancellation but are not installed by this task. disposables collects cancel actions, and
     * dispose cancels every tracked downloader and stops the task from starting new ones. register
     * is not set by the builder; when true, the handles this task creates are registered in
     * DownloadUnitHolder.
     */
    public static final class DownloadMakeupTask {
        public boolean register;
        public final CompositeDisposable disposables = new CompositeDisposable();
        /**
         * Filled while downloads start and run by onDownloaded once every download of the run has
         * finished; plain ArrayList, so additions happen only on the paths guarded by the task's
         * lock or in the single downloadFromUri call.
         */
        public final List<Installer> installers = Lists.newArrayList();
        public final List<String> guids;
        public final String uri;
        public final String effectGuid;
        public final String backgroundGuid;
        public final float minVersion;
        public final boolean forceRefresh;
        public final boolean ignoreCache;
        public final String alternateGuid;
        public final NetworkTaskManager.TaskPriority priority;
        public YMKPrimitiveData.SourceType sourceType;
        public final Consumer<KeyValue.ProgressValue> progressListener;
        public final DownloadCallback callback;
        public final ChannelUnit.ChannelId taskType;

        public DownloadMakeupTask(DownloadRequestBuilder builder) {
            guids = builder.guids;
            uri = builder.uri;
            effectGuid = builder.effectGuid;
            backgroundGuid = builder.backgroundGuid;
            minVersion = builder.minVersion;
            forceRefresh = builder.forceRefresh;
            ignoreCache = builder.ignoreCache;
            alternateGuid = builder.alternateGuid;
            priority = builder.priority;
            sourceType = builder.sourceType;
            progressListener = builder.progressListener;
            callback = builder.callback;
            taskType = builder.taskType;
        }

        /**
         * Combiner for the zip in execute: keeps the makeup guid; the other three results only
         * have to arrive, because the zip waits for all four sources and fails if any one fails.
         */
        public static String pickFirstString(String first, String second, List list, List list1) {
            return first;
        }

        /**
         * Present only when the metadata carries effect guids whose background guid is non-empty.
         */
        public static Optional<String> extractBackgroundGuid(MakeupItemMetadata metadata) {
            MakeupItemMetadata.EffectGuids effectGuids = metadata.getEffectGuids();
            if (effectGuids != null && !TextUtils.isEmpty(effectGuids.backgroundGuid)) {
                return Optional.of(effectGuids.backgroundGuid);
            }
            return Optional.absent();
        }

        /**
         * Like extractBackgroundGuid, but guids listed in EffectPackOrderUnit.EXCLUDED_GUIDS are
         * also treated as absent, so no pack download starts for them.
         */
        public static Optional<String> extractEffectGuid(MakeupItemMetadata metadata) {
            MakeupItemMetadata.EffectGuids effectGuids = metadata.getEffectGuids();
            if (effectGuids != null && !TextUtils.isEmpty(effectGuids.effectGuid)
                    && !EffectPackOrderUnit.EXCLUDED_GUIDS.contains(effectGuids.effectGuid)) {
                return Optional.of(effectGuids.effectGuid);
            }
            return Optional.absent();
        }

        /**
         * Every handle in this class is keyed with DownloadKey.StringKey, so the cast holds for
         * them; a value with any other key type would throw ClassCastException.
         */
        public static String extractKeyString(KeyValue.FileValue value) {
            return ((DownloadKey.StringKey) value.getKey()).getKey();
        }

        /**
         * Returns the first non-empty key in list order: for ["", "abc", "def"] that is "abc". An
         * empty list, or one holding only empty or null keys, throws DownloadFailedException.
         */
        public static String firstNonEmpty(List list) {
            for (String key : (List<String>) list) {
                if (!TextUtils.isEmpty(key)) {
                    return key;
                }
            }
            throw new YMKNetworkAPI.DownloadFailedException();
        }

        /**
         * Combines the per-item download results and then picks the first non-empty key among
         * them.
         */
        public static SingleSource pickFirstNonEmptyAsync(List downloads) {
            return FutureConverter.zipAll(downloads).map(keys -> firstNonEmpty((List) keys));
        }

        public static List<MakeupItemMetadata> toList(List<MakeupItemMetadata> chunk) {
            return chunk;
        }

        /**
         * Unlike extractMakeupUri, this stops at the first bad item: [0, 2] throws
         * TemplateVersionTooLowException, [1, 2] throws TemplateNotFoundException at the first
         * item. An empty list is also reported as not found.
         */
        public static List<MakeupItemMetadata> validateMetadata(List<MakeupItemMetadata> metadataList) {
            if (metadataList.size() <= 0) {
                throw new YMKNetworkAPI.TemplateNotFoundException("downloadGuids response size is zero");
            }
            for (MakeupItemMetadata metadata : metadataList) {
                if (metadata.getStatus() == 2) {
                    throw new YMKNetworkAPI.TemplateVersionTooLowException();
                }
                if (metadata.getStatus() == 1) {
                    throw new YMKNetworkAPI.TemplateNotFoundException("metadata status is not found");
                }
            }
            return metadataList;
        }

        public static String extractKey(KeyValue.FileValue value) {
            return ((DownloadKey.StringKey) value.getKey()).getKey();
        }

        /**
         * Emits the template's guid; the downloaded value only signals that the download finished.
         */
        public static String resolveEventGuid(TemplateMetadata info, KeyValue.FileValue value) {
            return info.getGuid();
        }

        /**
         * Without an alternate guid the result is an empty list and no request is made; otherwise
         * the template list for that single guid is fetched in this task's channel and priority.
         */
        public final Single<List<TemplateMetadata>> fetchAlternateMetadata() {
            if (TextUtils.isEmpty(alternateGuid)) {
                return Single.just(Collections.emptyList());
            }
            return new Factory.TemplateListTask(Collections.singletonList(alternateGuid), taskType).withPriority(priority)
                    .buildSingle().map(Factory.TemplateListTask.getTemplateMapper());
        }

        /**
         * Runs every collected installer in the order the handles were created, then, for a
         * user-made look, notifies ShareLookHelper. It runs on whichever thread completes the zip
         * in execute, before the result moves to the main thread.
         */
        public final String onDownloaded(String guid) {
            for (Installer installer : installers) {
                installer.install();
            }
            if (PanelDataCenter.getLookType(guid) == PanelDataCenter.LookType.USERMADE) {
                ShareLookHelper.onUserLookDownloaded(guid);
            }
            return guid;
        }

        /**
         * Only when auto and ignoreCache are both true is the look marked downloaded in the
         * channel before the guid is emitted; in every other case the guid passes straight
         * through.
         */
        public final Single syncIfNeeded(boolean auto, String guid) {
            if (auto && ignoreCache) {
                return PanelDataCenter.markDownloadedLookAsync(guid, taskType).andThen(Single.just(guid));
            }
            return Single.just(guid);
        }

        /**
         * Synchronized on the task, like dispose, so a task disposed at the same moment cannot
         * gain new background downloads. Each task's disposable joins the composite so dispose
         * stops it. The merged Completable finishes when all finish and fails if any fails; an
         * empty list finishes at once, and a disposed task returns an already completed
         * Completable.
         */
        public final CompletableSource downloadBackgrounds(List<String> backgroundGuids) {
            synchronized (this) {
                if (!disposables.isDisposed()) {
                    Collection completables = new ArrayList<>();
                    for (String guid : backgroundGuids) {
                        BackgroundDownload.Task task = new BackgroundDownload.Builder(DownloadKey.StringKey.of(guid), guid)
                                .setPriority(priority).prepare().build();
                        disposables.add(task.getDisposable());
                        completables.add(task.toCompletable());
                    }
                    return Completable.merge(completables);
                }
                return Completable.complete();
            }
        }

        /**
         * Same pattern as downloadBackgrounds, for effect packs: the lock keeps starts from racing
         * dispose, each task's disposable is tracked, and the merge waits for all packs.
         */
        public final CompletableSource downloadEffectPacks(List<String> effectPackGuids) {
            synchronized (this) {
                if (!disposables.isDisposed()) {
                    Collection completables = new ArrayList<>();
                    for (String guid : effectPackGuids) {
                        EffectPackDownload.Task task = new EffectPackDownload.Builder(DownloadKey.StringKey.of(guid), guid)
                                .setPriority(priority).prepare().build();
                        disposables.add(task.getDisposable());
                        completables.add(task.toCompletable());
                    }
                    return Completable.merge(completables);
                }
                return Completable.complete();
            }
        }

        /**
         * Downloads only the first template returned. An empty list makes get(0) throw
         * IndexOutOfBoundsException, which the enclosing flatMap turns into an error of the
         * Single.
         */
        public final SingleSource downloadFirstMetadata(List<TemplateMetadata> items) {
            return downloadMetadataItem(items.get(0));
        }

        /**
         * For each item, a handle already registered under the item's StringKey is reused;
         * otherwise a new one is submitted with autoInstall off, so the files land on disk but the
         * database is written only when onDownloaded runs the installer. The lock is taken per
         * item, so dispose can run between items; once disposed, the downloads started so far are
         * returned and no more are started. Reused and new downloaders alike are tracked, so
         * dispose cancels both.
         */
        public final List downloadMetadataList(ChannelUnit.ChannelId taskType, boolean auto,
                List<MakeupItemMetadata> metadataList) {
            List singles = new ArrayList<>();
            for (MakeupItemMetadata metadata : metadataList) {
                FileDownloader downloader;
                synchronized (this) {
                    if (disposables.isDisposed()) {
                        return singles;
                    }
                    downloader = DownloadHandles.findHandle(DownloadKey.StringKey.of(metadata.getGuid()));
                    if (downloader == null) {
                        DownloadMakeupHandleBuilder builder = DownloadMakeupHandleBuilder.of(metadata, taskType)
                                .setPriority(priority).setKey(DownloadKey.StringKey.of(metadata.getGuid()))
                                .setWithDependencies(auto).setForceRefresh(forceRefresh).setAutoInstall(false)
                                .setSourceType(sourceType);
                        if (register) {
                            builder.enableRegister();
                        }
                        downloader = builder.submit();
                        installers.add(new DownloadHandleInstaller((DownloadMakeupHandle) downloader));
                    }
                    trackDownload(downloader);
                }
                // Each download becomes a Single of its key string, mapped on the computation
                // scheduler.
                singles.add(downloader.observeDefault().observeOn(Schedulers.computation()).map(value -> extractKey(value)));
            }
            return singles;
        }

        /**
         * Same request as createMakeupDownload, but it takes the refresh flag and priority from
         * this task.
         */
        public final SingleSource<List<MakeupItemMetadata>> fetchMetadataBatch(ChannelUnit.ChannelId taskType, List<String> batch) {
            return new Factory.MakeupItemsByGuidsTask(batch, taskType).withForceRefresh(forceRefresh)
                    .withResultHandler(Factory.MakeupItemsByGuidsTask.persistFunction(taskType)).withPriority(priority).buildSingle()
                    .map(Factory.MakeupItemsByGuidsTask.responseToMetadata());
        }

        /**
         * The disposable only calls cancel on the downloader. A CompositeDisposable that is
         * already disposed disposes anything added to it straight away, so tracking a downloader
         * after dispose cancels it immediately.
         */
        public final void trackDownload(FileDownloader downloader) {
            disposables.add(io.reactivex.disposables.Disposables.fromRunnable(downloader::cancel));
        }

        /**
         * Holds the same lock as the download-starting loops, so a loop sees either the live
         * composite or the disposed one, never a half-finished dispose.
         */
        public void dispose() {
            synchronized (this) {
                disposables.dispose();
            }
        }

        @NonNull
        public Single<String> execute(boolean auto) {
            if (CollectionUtils.isCollectionEmpty(guids)) {
                return Single.error(new IllegalArgumentException("guid is empty"));
            }
            if (TemplateUtils.CURRENT_VERSION < minVersion) {
                return Single.error(new YMKNetworkAPI.TemplateVersionTooLowException());
            }
            Single<String> makeupTask = !Strings.isNullOrEmpty(uri) ? downloadFromUri(auto) : downloadGuidsBatch(auto, taskType);
            Single<List<String>> effectTask = auto ? downloadEffectGuids() : Single.just(Collections.<String>emptyList());
            Single<List<String>> backgroundTask = auto ? downloadBackgroundGuids() : Single.just(Collections.<String>emptyList());
            return Single.zip(makeupTask, resolveAlternateMetadata(), effectTask, backgroundTask,
                    (String guid, String eventGuid, List<String> effectGuids, List<String> backgroundGuids) ->
                            pickFirstString(guid, eventGuid, effectGuids, backgroundGuids))
                    .map(guid -> onDownloaded(guid)).flatMap(guid -> syncIfNeeded(auto, guid)).observeOn(AndroidSchedulers.mainThread());
        }

        /**
         * Without a uri, background guids come from the metadata of every requested guid; with a
         * uri, only the builder's backgroundGuid counts, if set. Once all backgrounds finish, the
         * requested guid list is emitted; execute's combiner does not use that value.
         */
        public final Single<List<String>> downloadBackgroundGuids() {
            Single source = TextUtils.isEmpty(uri)
                    ? DownloadMakeupHelper.downloadMakeups(guids, forceRefresh, priority, taskType).flattenAsObservable(Functions.identity())
                    .map(metadata -> extractBackgroundGuid(metadata))
                    .filter(optional -> ((Optional<?>) optional).isPresent())
                    .map(optional -> ((Optional<?>) optional).get()).toList()
                    : !TextUtils.isEmpty(backgroundGuid) ? Single.just(Collections.singletonList(backgroundGuid)).subscribeOn(Schedulers.io())
                    : Single.just(Collections.emptyList()).subscribeOn(Schedulers.io());
            return source.flatMapCompletable((io.reactivex.functions.Function<List<String>, CompletableSource>) list -> downloadBackgrounds(list)).toSingleDefault(guids);
        }

        /**
         * Mirrors downloadBackgroundGuids for effect packs, and also drops a builder effectGuid
         * listed in EffectPackOrderUnit.EXCLUDED_GUIDS, so such a request downloads no pack.
         */
        public final Single<List<String>> downloadEffectGuids() {
            Single source = TextUtils.isEmpty(uri)
                    ? DownloadMakeupHelper.downloadMakeups(guids, forceRefresh, priority, taskType).flattenAsObservable(Functions.identity())
                    .map(metadata -> extractEffectGuid(metadata))
                    .filter(optional -> ((Optional<?>) optional).isPresent())
                    .map(optional -> ((Optional<?>) optional).get()).toList()
                    : !TextUtils.isEmpty(effectGuid) && !EffectPackOrderUnit.EXCLUDED_GUIDS.contains(effectGuid)
                    ? Single.just(Collections.singletonList(effectGuid)).subscribeOn(Schedulers.io())
                    : Single.just(Collections.emptyList()).subscribeOn(Schedulers.io());
            return source.flatMapCompletable((io.reactivex.functions.Function<List<String>, CompletableSource>) list -> downloadEffectPacks(list)).toSingleDefault(guids);
        }

        /**
         * With no alternate guid an empty string is emitted, so the zip in execute still gets a
         * value; otherwise the first event template returned for that guid is downloaded and its
         * guid emitted.
         */
        public final Single<String> resolveAlternateMetadata() {
            if (TextUtils.isEmpty(alternateGuid)) {
                return Single.just("");
            }
            return fetchAlternateMetadata().flatMap(items -> downloadFirstMetadata(items));
        }

        /**
         * Uses only the first guid, both as the download key and as the folder name under the
         * channel root. alternateGuid is passed as the makeup name, which postProcess uses to tag
         * the template's single favorite look. When a handle with that key is already running it
         * is reused as it stands, so this task's uri, callback and source type are not applied to
         * it.
         */
        public final Single<String> downloadFromUri(boolean auto) {
            FileDownloader downloader = DownloadHandles.findHandle(DownloadKey.StringKey.of(guids.get(0)));
            if (downloader == null) {
                DownloadMakeupHandleBuilder builder = new DownloadMakeupHandleBuilder().setTaskType(taskType)
                        .setUri(URI.create(uri))
                        .setFile(new File(DownloadFolderHelper.getChannelRoot(taskType) + "/" + guids.get(0)))
                        .setPriority(priority).setKey(DownloadKey.StringKey.of(guids.get(0))).setForceRefresh(forceRefresh)
                        .setWithDependencies(auto).setAutoInstall(false).setMakeupName(alternateGuid)
                        .setSourceType(sourceType).setCallback(callback);
                if (register) {
                    builder.enableRegister();
                }
                downloader = builder.submit();
                installers.add(new DownloadHandleInstaller((DownloadMakeupHandle) downloader));
            }
            trackDownload(downloader);
            // observe attaches this task's progress listener, which receives the template
            // download's progress; the emitted value is reduced to its key string.
            return downloader.observe(progressListener).observeOn(Schedulers.computation()).map(value -> extractKeyString(value));
        }

        /**
         * Fetches metadata in batches of 30, checks the combined list with validateMetadata,
         * starts or reuses one download per item and emits the first non-empty key. Any not-found
         * or version error stops the run before any download starts.
         */
        public final Single<String> downloadGuidsBatch(boolean auto, @NonNull ChannelUnit.ChannelId taskType) {
            return Observable.fromIterable(Lists.partition(guids, 30)).flatMapSingle(batch -> fetchMetadataBatch(taskType, batch))
                    .flatMapIterable(chunk -> toList(chunk)).toList().observeOn(Schedulers.computation()).map(metadata -> validateMetadata(metadata))
                    .map(metadata -> downloadMetadataList(taskType, auto, metadata))
                    .flatMap(downloads -> pickFirstNonEmptyAsync(downloads));
        }

        /**
         * Downloads an event template archive into the download cache and extracts it into the
         * template's own directory, created beforehand by mkdirs. A StickerTemplateInstaller is
         * queued only when a new handle is built here; an exception from the builder becomes an
         * error Single instead of being thrown.
         */
        public final Single<String> downloadMetadataItem(TemplateMetadata info) {
            FileDownloader downloader = DownloadHandles.findHandle(DownloadKey.StringKey.of(info.getGuid()));
            if (downloader == null) {
                File file = new File(DownloadFolderHelper.getEventTemplateDir(info, taskType));
                file.mkdirs();
                try {
                    downloader = new DownloadHandles.DownloadHandleBuilder().setUri(info.getDownloadUri())
                            .setConcurrency((int) info.getFileSize()).setExtractDir(file)
                            .setFile(DownloadFolderHelper.getDownloadFile(info.getDownloadUri(), taskType))
                            .setPriority(priority).setKey(DownloadKey.StringKey.of(info.getGuid()))
                            .setReporter(LookDownloads.NO_OP_LISTENER).enableCache()
                            .build(NetworkTaskManagerProvider.getNetworkTaskManager());
                    installers.add(new StickerTemplateInstaller(info, file, taskType));
                } catch (Throwable error) {
                    return Single.error(error);
                }
            }
            trackDownload(downloader);
            return downloader.observeDefault().map(value -> resolveEventGuid(info, value));
        }
    }

    /**
     * Downloads one makeup zip and turns it into an installed template: the zip is unpacked into a
     * folder named after the file with _temp appended and moved into the file, makeup_template.xml
     * is parsed on handleExecutor, components listed by the template are fetched, and install
     * writes the database rows. Any failure deletes both the zip and the extracted folder. cancel
     * is refused once unpacking has begun.
     */
    public static class DownloadMakeupHandle extends FileDownloadTask {
        /**
         * One thread for all handles, so templates are parsed one at a time even when many
         * downloads finish together.
         */
        public static final Executor handleExecutor = ThreadPool.newSingleThreadExecutor(NamedThreadFactory.named("DownloadMakeupHandle"));
        /**
         * Guarded by lock: becomes true after the zip arrives and just before unpacking, from
         * which point cancel returns false.
         */
        public boolean inProgress;
        /**
         * Written once in downloadZipFile and read from other threads by getProgress, hence
         * volatile; null until the zip download is created.
         */
        public volatile DownloadTask downloader;
        /**
         * Set by onComponentsReady; install reads its file and template, so install must not run
         * before the download has completed.
         */
        public volatile DownloadResult downloadResult;
        /**
         * The parsed template, null until onTemplateParsed stores it.
         */
        public TemplateUtils.ParseContext template;
        public final Object lock = new Object();
        public final long categoryId;
        public final MakeupItemMetadata metadata;
        public final NetworkTaskManager.TaskPriority priority;
        public final DownloadTask.TaskKey key;
        public final DownloadListener listener;
        public final URI uri;
        public final boolean withDependencies;
        public final int fileSize;
        public final boolean autoInstall;
        public final String makeupName;
        public final String effectName;
        public final DownloadCallback callback;
        public final List<String> subGuids;
        public final YMKPrimitiveData.SourceType sourceType;
        public final ChannelUnit.ChannelId taskType;

        /**
         * The URI is resolved here, not at download time: a builder uri wins, otherwise the
         * metadata's uri is used, and with neither the constructor throws
         * IllegalArgumentException, which also makes submit throw.
         */
        public DownloadMakeupHandle(@NonNull DownloadMakeupHandleBuilder builder) {
            super(builder.key, builder.file);
            categoryId = builder.categoryId;
            metadata = builder.metadata;
            priority = builder.priority;
            key = builder.key;
            listener = builder.listener;
            uri = resolveUri(builder);
            withDependencies = builder.withDependencies;
            fileSize = builder.fileSize;
            autoInstall = builder.autoInstall;
            makeupName = builder.makeupName;
            effectName = builder.effectName;
            callback = builder.callback;
            subGuids = builder.subGuids;
            sourceType = builder.sourceType;
            taskType = builder.taskType;
        }

        /**
         * Chain: resolve the accessory's URI, download the zip into the cache, unzip it into
         * tmp/<guid> under the channel root and delete the zip, then move each top-level entry
         * into the accessory directory. Any failing step fails the future.
         */
        public static ListenableFuture<File> downloadAccessory(TemplateUtils.DownloadComponent component,
                ChannelUnit.ChannelId taskType) {
            return FutureChain.of(DownloadMakeupHelper.downloadUriSimple(component.getGuid()))
                    .transformAsync(uri -> downloadZip(taskType, uri))
                    .transformAsync(value -> unzipAccessory(taskType, component, value))
                    .transformAsync(new AsyncFunction<File, File>() {
                        @Override
                        public ListenableFuture<File> apply(File folder) {
                            // mkdir creates only the last path level, so the directory's parent
                            // has to exist already.
                            File destDir = new File(DownloadFolderHelper.getAccessoryDir(taskType));
                            if (!destDir.exists()) {
                                destDir.mkdir();
                            }
                            // Entries already present under the same name are deleted first, so a
                            // download replaces them. If any rename fails, the temporary folder is
                            // removed and the future fails.
                            for (File file : folder.listFiles()) {
                                File destFile = new File(DownloadFolderHelper.getAccessoryDir(taskType) + "/" + file.getName());
                                if (destFile.exists()) {
                                    FileUtils.deleteRecursively(destFile);
                                }
                                if (!file.renameTo(destFile)) {
                                    FileUtils.deleteRecursively(folder);
                                    return Futures.immediateFailedFuture(new RuntimeException("Failed to rename accessory file"));
                                }
                            }
                            FileUtils.deleteRecursively(folder);
                            return Futures.immediateFuture(new File(DownloadFolderHelper.getAccessoryDir(taskType)));
                        }
                    });
        }

        /**
         * Resolves the URI for the guid in this channel, then submits a nested handle whose
         * builder keeps its defaults except uri, file and source type: autoInstall stays true and
         * metadata stays empty, so the nested handle installs itself on completion and install
         * only saves its parsed template. The result is that handle's folder.
         */
        public static ListenableFuture<File> downloadMakeupPack(TemplateUtils.DownloadComponent component,
                YMKPrimitiveData.SourceType sourceType, ChannelUnit.ChannelId taskType) {
            return FutureChain.of(DownloadMakeupHelper.downloadUri(component.getGuid(), taskType))
                    .transformAsync(new AsyncFunction<URI, KeyValue.FileValue>() {
                        @Override
                        public ListenableFuture<KeyValue.FileValue> apply(URI uri) {
                            return new DownloadMakeupHandleBuilder().setUri(uri)
                                    .setFile(new File(DownloadFolderHelper.getChannelRoot(taskType) + "/" + component.getGuid()))
                                    .setSourceType(sourceType).submit().downloadAsFuture(null);
                        }
                    }).transform(new Function<KeyValue.FileValue, File>() {
                        @Override
                        @Nullable
                        public File apply(KeyValue.FileValue value) {
                            return value.getValue();
                        }
                    });
        }

        /**
         * Downloads to tmp/<guid> under the channel root (mkdirs creates tmp first), then moves
         * the file to destPath, removing whatever was there. A failed rename deletes the
         * downloaded file and fails the future.
         */
        public static ListenableFuture<File> downloadLookThumbnail(String url, String guid, String destPath,
                ChannelUnit.ChannelId taskType) {
            new File(DownloadFolderHelper.getChannelRoot(taskType) + "/tmp/").mkdirs();
            return FutureChain.of(new DownloadHandles.DownloadHandleBuilder().setUri(URI.create(url))
                    .setFile(new File(DownloadFolderHelper.getChannelRoot(taskType) + "/tmp/" + guid))
                    .setReporter(LookDownloads.NO_OP_LISTENER)
                    .setTimeout(NetworkDefaults.getRetryLimit())
                    .build(NetworkTaskManagerProvider.getNetworkTaskManager()).downloadAsFuture(null))
                    .transformAsync(new AsyncFunction<KeyValue.FileValue, File>() {
                        @Override
                        public ListenableFuture<File> apply(KeyValue.FileValue value) {
                            File file = value.getFile();
                            File destFile = new File(destPath);
                            if (destFile.exists()) {
                                FileUtils.deleteRecursively(destFile);
                            }
                            if (!file.renameTo(destFile)) {
                                FileUtils.deleteRecursively(file);
                                return Futures.immediateFailedFuture(new RuntimeException("Failed to rename look thumbnail file"));
                            }
                            FileUtils.deleteRecursively(file);
                            return Futures.immediateFuture(destFile);
                        }
                    });
        }

        /**
         * Writes three side files into the extracted folder: the metadata as JSON, the category id
         * as decimal text, and the source type as JSON such as {"sourceType":"DOWNLOAD"}. Each
         * file is written on its own; an IOException skips only that file and is not reported.
         */
        public static void writeMetadataFiles(File file, DownloadMakeupHandle handle) {
            try (Writer writer = new FileWriter(file + File.separator + "makeup_metadata.json");
                 BufferedWriter out = new BufferedWriter(writer)) {
                out.write(handle.metadata.toJson().toString());
            } catch (IOException ignored) {
            }
            try (Writer writer = new FileWriter(file + File.separator + "makeup_category_id");
                 BufferedWriter out = new BufferedWriter(writer)) {
                out.write(Long.toString(handle.categoryId));
            } catch (IOException ignored) {
            }
            try (Writer writer = new FileWriter(file + File.separator + "data_backup.json");
                 BufferedWriter out = new BufferedWriter(writer)) {
                out.write(JsonConverter.gson.toJson(new DownloadSourceInfo(handle.sourceType)));
            } catch (IOException ignored) {
            }
        }

        /**
         * A builder uri takes precedence even when metadata is also given; empty metadata without
         * a uri is rejected.
         */
        public static URI resolveUri(DownloadMakeupHandleBuilder builder) {
            if (builder.uri != null) {
                return builder.uri;
            }
            if (MakeupItemMetadata.isEmpty(builder.metadata)) {
                throw new IllegalArgumentException("Didn't provide metadata, or uri for download");
            }
            return builder.metadata.getUri();
        }

        /**
         * Null means no cache file could be provided; downloadZipFile then fails, and handleError
         * skips deleting it.
         */
        @Nullable
        public static File resolveZipFile(URI uri, ChannelUnit.ChannelId taskType) {
            return DownloadFolderHelper.getCachedFile(uri, taskType);
        }

        /**
         * A plain download with no extraction and no progress reporting; the future's value holds
         * the zip file.
         */
        public static ListenableFuture<KeyValue.FileValue> downloadZip(ChannelUnit.ChannelId taskType, URI uri) throws IOException {
            return new DownloadHandles.DownloadHandleBuilder().setUri(uri).setFile(DownloadFolderHelper.getDownloadFile(uri, taskType))
                    .setReporter(LookDownloads.NO_OP_LISTENER)
                    .setTimeout(NetworkDefaults.getRetryLimit())
                    .build(NetworkTaskManagerProvider.getNetworkTaskManager()).downloadAsFuture(null);
        }

        /**
         * Unzips synchronously on the calling thread, deletes the zip and returns an already
         * completed future holding the temporary folder.
         */
        public static ListenableFuture<File> unzipAccessory(ChannelUnit.ChannelId taskType,
                TemplateUtils.DownloadComponent component, KeyValue.FileValue value) {
            File tmpDir = new File(DownloadFolderHelper.getChannelRoot(taskType) + "/tmp/" + component.getGuid());
            UnzipHelper.unzipFile(value.getFile(), tmpDir);
            FileUtils.deleteRecursively(value.getFile());
            return Futures.immediateFuture(tmpDir);
        }

        /**
         * Fire-and-forget report of the item id at low priority on the io scheduler; the response
         * and any error are discarded.
         */
        public static void reportDownload(MakeupItemMetadata metadata) {
            ApiRequests.mkIdsTask(Lists.newArrayList(metadata.getId())).setPriority(NetworkTaskManager.TaskPriority.LOW)
                    .submit(NetworkTaskManagerProvider.getNetworkTaskManager(), Schedulers.io()).subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
        }

        /**
         * With no components and no pack guid the result is immediate. MAKEUP and ACCESSORY
         * components get their own downloads; other types are skipped. For an accessory item, the
         * thumbnails of the first favorite look and the first pattern whose guid matches this item
         * are fetched as well.
         */
        public final ListenableFuture<DownloadResult> downloadComponents(TemplateUtils.ParseContext template) {
            if (CollectionUtils.isCollectionEmpty(template.getComponents()) && !isAccessoryDownload()) {
                return Futures.immediateFuture(new DownloadResult(template, getFile()));
            }
            Collection<ListenableFuture<File>> tasks = new ArrayList<>();
            for (TemplateUtils.DownloadComponent component : template.getComponents()) {
                switch (component.getType()) {
                    case MAKEUP:
                        tasks.add(downloadMakeupPack(component, sourceType, taskType));
                        break;
                    case ACCESSORY:
                        tasks.add(downloadAccessory(component, taskType));
                        break;
                    default:
                        break;
                }
            }
            if (isAccessoryDownload()) {
                for (FavoriteLook look : template.getFavoriteLooks()) {
                    if (metadata.getGuid().equals(look.getGuid())) {
                        tasks.add(downloadLookThumbnail(metadata.getPackGuid(), metadata.getGuid(), look.getThumbnail(), taskType));
                        break;
                    }
                }
                // PatternInfo keeps the pattern row under other names: its GUID is getTitle() and its
                // thumbnail getAuthor() (TemplateParser builds it in that order).
                for (PatternInfo pattern : template.getPatterns()) {
                    if (metadata.getGuid().equals(pattern.getTitle())) {
                        tasks.add(downloadLookThumbnail(metadata.getPackGuid(), metadata.getGuid(), pattern.getAuthor(), taskType));
                        break;
                    }
                }
            }
            // successfulAsList turns a failed component into a null entry instead of failing, and
            // catching maps any other failure to an empty list, so component failures never fail
            // the handle: the result is always this template with this handle's folder.
            return FutureChain.of(Futures.successfulAsList(tasks))
                    .catching(Throwable.class, new Function<Throwable, List<File>>() {
                        @Override
                        public List<File> apply(@javax.annotation.Nullable Throwable error) {
                            return Collections.emptyList();
                        }
                    }).transform(new Function<List<File>, DownloadResult>() {
                        @Override
                        public DownloadResult apply(List<File> files) {
                            return new DownloadResult(template, DownloadMakeupHandle.this.getFile());
                        }
                    });
        }

        /**
         * Creates the zip's DownloadTask, forwards its progress as this handle's progress and
         * queues it with the network manager. When the download ends, a cancelled handle fails
         * with CancellationException; otherwise inProgress is set under the same lock cancel uses,
         * so a cancel cannot slip in between the check and the unpack.
         */
        public final ListenableFuture<File> downloadZipFile(URI uri) {
            File zipFile = resolveZipFile(uri, taskType);
            if (zipFile == null) {
                return Futures.immediateFailedFuture(new IOException("Create zip file failed"));
            }
            downloader = new DownloadTask.DownloadTaskBuilder(uri, zipFile).setConcurrency(fileSize).setPriority(priority)
                    .setTimeout(NetworkDefaults.getRetryLimit()).setKey(key).setReporter(listener).build();
            downloader.addListener(new ProgressListener() {
                @Override
                public void onProgress(@FloatRange double progress) {
                    DownloadMakeupHandle.this.notifyProgress(progress);
                }
            });
            return FutureChain.of(NetworkTaskManagerProvider.getNetworkTaskManager().download(downloader))
                    .transformAsync(new AsyncFunction<File, File>() {
                        @Override
                        public ListenableFuture<File> apply(File downloaded) {
                            synchronized (DownloadMakeupHandle.this.lock) {
                                if (DownloadMakeupHandle.this.getFileFuture().isCancelled()) {
                                    return Futures.immediateFailedFuture(new CancellationException());
                                }
                                DownloadMakeupHandle.this.inProgress = true;
                            }
                            // For a handle file /root/guid the zip is unpacked into
                            // /root/guid_temp first.
                            File tempFolder = new File(DownloadMakeupHandle.this.getFile().getAbsolutePath() + "_temp");
                            // Unzips the file produced by the download task's own future, that is,
                            // the zip just downloaded.
                            return FutureChain.of(AsyncUnzipper.unzipAsync(DownloadMakeupHandle.this.downloader.getFuture(), tempFolder))
                                    .transform(new Function<File, File>() {
                                        @Override
                                        public File apply(@NonNull File source) {
                                            File dest = DownloadMakeupHandle.this.getFile();
                                            try {
                                                // A fresh folder is taken over with a rename; when
                                                // the folder already exists, the unpacked files are
                                                // copied over it instead, so files present only in
                                                // the old folder stay.
                                                if (!dest.exists()) {
                                                    if (!source.renameTo(dest)) {
                                                        throw new IOException("Can't rename src=\"" + source + "\" to dst=\"" + dest
                                                                + "\"");
                                                    }
                                                } else {
                                                    FileUtils.copyFileOrDirectory(source, dest);
                                                }
                                            } catch (Throwable error) {
                                                // On failure the partly filled destination is
                                                // removed and the error rethrown; the finally still
                                                // deletes the temporary folder.
                                                try {
                                                    FileUtils.deleteRecursively(dest);
                                                    throw ExceptionUtils.toRuntimeException(error);
                                                } finally {
                                                    FileUtils.deleteRecursively(source);
                                                }
                                            }
                                            FileUtils.deleteRecursively(source);
                                            return dest;
                                        }
                                    }).addCallback(new TaskCallback<File>() {
                                        @Override
                                        public void onComplete() {
                                            // onComplete runs after success and failure alike and
                                            // deletes the zip, which is the download future's
                                            // value; a failed delete is only logged.
                                            try {
                                                FileUtils.deleteRecursively(DownloadMakeupHandle.this.downloader.getFuture().get());
                                            } catch (Throwable error) {
                                                Log.debugWithThrowable("DownloadMakeupHandle", "delete zip file failed", error);
                                            }
                                        }

                                        @Override
                                        public void onSuccess(@javax.annotation.Nullable File result) {}

                                        @Override
                                        public void onFailure(Throwable error) {}
                                    }, CallingThread.ANY);
                        }
                    });
        }

        /**
         * Null until the template has been parsed.
         */
        public TemplateUtils.ParseContext getTemplate() {
            return template;
        }

        /**
         * A non-empty pack guid marks an accessory item: it forces the component pass and adds the
         * thumbnail downloads there.
         */
        public final boolean isAccessoryDownload() {
            return !TextUtils.isEmpty(metadata.getPackGuid());
        }

        /**
         * Order: postProcess writes the database rows in one transaction; only with real metadata
         * is the download reported and are the side files written; the listener's onPause is
         * called in every case.
         */
        public void install() {
            postProcess(downloadResult, this);
            if (!MakeupItemMetadata.isEmpty(metadata)) {
                reportDownload(metadata);
                writeMetadataFiles(downloadResult.file, this);
            }
            listener.onPause();
        }

        /**
         * One transaction on the channel database: the parsed template is saved; with metadata,
         * the favorite-look tag is updated when dependencies were requested and an event template
         * entry is inserted; without metadata, but with a makeup name and exactly one favorite
         * look, that look is tagged with the name. install passes this handle as handle.
         */
        public final void postProcess(DownloadResult result, DownloadMakeupHandle handle) {
            DatabaseTransactions.runInTransaction(DatabaseHelper.getDatabase(taskType), new Runnable() {
                @Override
                public void run() {
                    PanelDataCenter.saveParsedTemplate(DatabaseHelper.getDatabase(DownloadMakeupHandle.this.taskType), result.template);
                    if (!MakeupItemMetadata.isEmpty(handle.metadata)) {
                        if (handle.withDependencies) {
                            FavoriteLookManager.updateTag(DatabaseHelper.getDatabase(DownloadMakeupHandle.this.taskType),
                                    handle.metadata.getId(), handle.metadata.getMakeupGuid());
                        }
                        // The entry points at the absolute path of the extracted folder.
                        FileLocation location = new FileLocation(result.file.getAbsoluteFile(), 0);
                        CategoryType type = CategoryType.fromId(handle.categoryId);
                        // Install time in milliseconds since the epoch, stored with the entry.
                        long time = new Date().getTime();
                        EventTemplateEntry entry = new EventTemplateEntry(handle.metadata.getDisplayName(),
                                handle.metadata.getId(), time, location, type, handle.metadata.getPublishDate(),
                                handle.metadata.getThumbnailUrl(), false, SkuItemInfo.DEFAULT.getId(), "");
                        EventTemplateDao.insert(DatabaseHelper.getDatabase(DownloadMakeupHandle.this.taskType), entry);
                    } else if (!TextUtils.isEmpty(DownloadMakeupHandle.this.makeupName)
                            && !CollectionUtils.isCollectionEmpty(result.template.getFavoriteLooks())
                            && result.template.getFavoriteLooks().size() == 1) {
                        FavoriteLook look = result.template.getFavoriteLooks().get(0);
                        FavoriteLookManager.updateTag(DatabaseHelper.getDatabase(DownloadMakeupHandle.this.taskType),
                                look.getGuid(), DownloadMakeupHandle.this.makeupName);
                    }
                    // Runs whether or not metadata exists: every category PelneVelUnit lists for
                    // any favorite look in the template is removed.
                    if (!CollectionUtils.isCollectionEmpty(result.template.getFavoriteLooks())) {
                        for (FavoriteLook look : result.template.getFavoriteLooks()) {
                            for (Long categoryId : PelneVelUnit.getCategoryIds(look.getGuid(),
                                    DownloadMakeupHandle.this.taskType)) {
                                PelneVelUnit.removeCategory(categoryId);
                            }
                        }
                    }
                }
            });
        }

        /**
         * Called for any failure of the download chain, cancellation included; rethrowing keeps
         * the handle's file future failed with the original cause.
         */
        public final File handleError(Throwable error) {
            // remove the partially downloaded zip and the extracted folder
            File zipFile = resolveZipFile(uri, taskType);
            if (zipFile != null) {
                FileUtils.deleteRecursively(zipFile);
            }
            if (getFile() != null) {
                FileUtils.deleteRecursively(getFile());
            }
            throw ExceptionUtils.toRuntimeException(error);
        }

        /**
         * The argument is the same folder as getFile(), which parseTemplate reads.
         */
        public final ListenableFuture<TemplateUtils.ParseContext> onZipReady(File file) {
            return parseTemplate();
        }

        /**
         * The callback sees the template before its components are fetched;
         * MultiDownloadMakeupHandle relies on this to collect each child's template. A null
         * template fails the chain at the notNull check.
         */
        public final ListenableFuture<DownloadResult> onTemplateParsed(TemplateUtils.ParseContext template) {
            this.template = template;
            callback.onTemplate(template);
            return downloadComponents(Checks.notNull(template));
        }

        /**
         * With autoInstall the database is written here on the completing thread; otherwise the
         * handle waits for an Installer to call install. The returned folder becomes the value of
         * the handle's file future.
         */
        public final File onComponentsReady(DownloadResult result) {
            this.downloadResult = result;
            if (autoInstall) {
                install();
            }
            return Checks.notNull(result).file;
        }

        /**
         * Runs synchronously on handleExecutor and reads makeup_template.xml from the extracted
         * folder. The parser records errors in the context instead of throwing, and such an error
         * becomes a failed future.
         */
        public final ListenableFuture<TemplateUtils.ParseContext> parseTemplate() {
            TemplateUtils.ParseContext parsed = new TemplateUtils.ParseContext();
            new TemplateParser(DatabaseHelper.getDatabase(taskType), new TemplateUtils.ParseParams(getFile().getAbsolutePath() + File.separator,
                    "makeup_template.xml", sourceType, withDependencies, effectName, subGuids), parsed).parse2();
            if (parsed.getError() != null) {
                return Futures.immediateFailedFuture(parsed.getError());
            }
            return Futures.immediateFuture(parsed);
        }

        /**
         * The file future follows the whole download chain; on failure handleError deletes the zip
         * and folder before the error reaches the future.
         */
        public void start(@NonNull NetworkTaskManager manager) {
            getFileFuture().setFuture(FutureChain.of(startDownload()).catching(Throwable.class, error -> handleError(error)));
        }

        /**
         * Order: download and unpack, parse on handleExecutor, fetch components, then record the
         * result and optionally install. The uri is logged only in debug mode.
         */
        public final ListenableFuture<File> startDownload() {
            if (TestConfigHelper.getInstance().isDebugMode()) {
                Log.debug("DownloadMakeupHandle", "[startDownload] - uri: " + uri);
            }
            return FutureChain.of(downloadZipFile(uri)).transformAsyncOn(file -> onZipReady(file), handleExecutor)
                    .transformAsync(template -> onTemplateParsed(template)).transform(result -> onComponentsReady(result));
        }

        /**
         * Returns false once unpacking has started, so a folder being moved or copied is not
         * abandoned; the check and super.cancel happen under lock, atomic with the flag being set
         * in downloadZipFile.
         */
        @Override
        public boolean cancel() {
            boolean cancel;
            synchronized (lock) {
                if (inProgress) {
                    return false;
                }
                cancel = super.cancel();
            }
            return cancel;
        }

        /**
         * Progress of the zip download only; 0 before the task exists.
         */
        @Override
        public double getProgress() {
            return downloader != null ? downloader.getProgress() : 0.0;
        }

        /**
         * Pairs the parsed template with the extracted folder; install takes both from here.
         */
        public static final class DownloadResult {
            public final TemplateUtils.ParseContext template;
            public final File file;

            public DownloadResult(TemplateUtils.ParseContext template, File file) {
                this.template = template;
                this.file = file;
            }
        }
    }

    /**
     * Called once per handle right after its template is parsed, before components download; NO_OP
     * is the default for both builders.
     */
    @FunctionalInterface
    public interface DownloadCallback {
        DownloadCallback NO_OP = template -> doNothing(template);

        static void doNothing(TemplateUtils.ParseContext template) {}

        void onTemplate(TemplateUtils.ParseContext template);
    }

    /**
     * Downloads a makeup pack together with its sub items, sticker template, effect pack and background,
     * and reports their combined progress weighted by size.
     */
    public static final class MultiDownloadMakeupHandle extends DownloadMakeupHandle {
        /**
         * Size-weighted progress of all parts; volatile because getProgress reads it from other
         * threads. It stays 0 until prepared is set.
         */
        public volatile double overallProgress;
        /**
         * The main item's guid first, then each sub item's guid in metadata order; start fetches
         * the metadata of all of them.
         */
        public final List<String> requestedGuids = new ArrayList<>();
        /**
         * One entry per part with its byte size, starting with the main item and its sub items;
         * validateFilters appends entries for the event template, effect pack and background.
         * CopyOnWrite, so processProgress can iterate while entries are appended.
         */
        public final List<DownloadProgressItem> progressItems = new CopyOnWriteArrayList<>();
        /**
         * Progress is only recorded once the size of every part is known; the constructor sets it
         * directly when there is no makeup, effect or background guid.
         */
        public final AtomicBoolean prepared = new AtomicBoolean(false);
        /**
         * Filled in start with one installer per part, before any part finishes; install runs them
         * in that order.
         */
        public final List<Installer> installers = new CopyOnWriteArrayList<>();
        /**
         * Each child handle adds its parsed template through its callback.
         */
        public final List<TemplateUtils.ParseContext> templates = new CopyOnWriteArrayList<>();
        /**
         * Passed to every child handle as its subGuids for template parsing.
         */
        public final List<String> subItemGuids = new ArrayList<>();
        /**
         * Routes every child's progress into processProgress.
         */
        public final Consumer<KeyValue.ProgressValue> progressListener;
        public final String makeupGuid;
        public final String effectGuid;
        public final String backgroundGuid;
        public final boolean forceRefresh;
        public final boolean installWhenDone;

        public MultiDownloadMakeupHandle(@NonNull DownloadMakeupHandleBuilder builder) {
            super(builder);
            progressListener = value -> processProgress(value);
            requestedGuids.add(builder.metadata.getGuid());
            progressItems.add(new DownloadProgressItem(builder.metadata.getGuid(), builder.metadata.getFileSize()));
            for (MakeupItemMetadata.SubItem subItem : builder.metadata.getSubItems()) {
                requestedGuids.add(subItem.getGuid());
                progressItems.add(new DownloadProgressItem(subItem.getGuid(), subItem.getSize()));
                subItemGuids.add(subItem.getGuid());
            }
            makeupGuid = builder.metadata.getMakeupGuid();
            // A guid listed in EffectPackOrderUnit.EXCLUDED_GUIDS becomes "", so no pack is
            // fetched and no filter for it is checked.
            effectGuid = !EffectPackOrderUnit.EXCLUDED_GUIDS.contains(builder.metadata.getEffectGuid())
                    ? builder.metadata.getEffectGuid() : "";
            backgroundGuid = builder.metadata.getBackgroundGuid();
            if (TextUtils.isEmpty(makeupGuid) && TextUtils.isEmpty(effectGuid) && TextUtils.isEmpty(backgroundGuid)) {
                prepared.set(true);
            }
            // start and install are overridden, so the parent's zip pipeline never runs for this
            // handle; installWhenDone, the builder's autoInstall, decides whether collectResult
            // installs.
            forceRefresh = builder.forceRefresh;
            installWhenDone = builder.autoInstall;
        }

        /**
         * Takes the first queued item; an empty result makes get(0) throw inside map, so the
         * Single fails.
         */
        public static BackgroundMetadata parseBackground(TemplateResponse response) {
            return BackgroundHelper.toQueuedItems(response.getTemplates()).get(0);
        }

        /**
         * Takes the first entry of the first list in the resolved pair; an empty list fails the
         * same way.
         */
        public static EffectPackMetadata parseEffectPack(TemplateResponse response) {
            return EffectNameResolver.getMetadataPair(Collections.singletonList(response)).first.get(0);
        }

        /**
         * Order: makeup items, event templates, effect pack, background. Guava's ImmutableList
         * rejects null elements, which is why fetchEffectPack and fetchBackground emit placeholder
         * objects instead of nothing.
         */
        public static List<Object> combineResults(List makeups, List eventTemplates, EffectPackMetadata effectPack,
                BackgroundMetadata background) {
            return ImmutableList.builder().addAll(makeups).addAll(eventTemplates).add(effectPack).add(background).build();
        }

        /**
         * Runs only the part installers, in creation order; the parent's postProcess is not run
         * for this handle itself.
         */
        @Override
        public void install() {
            for (Installer installer : installers) {
                installer.install();
            }
        }

        @Override
        public void start(@NonNull NetworkTaskManager manager) {
            // Fetches all metadata, starts one download per part and waits for all of them; the
            // handle's file future then takes the first part's file, or the first error.
            fetchAllResources().flatMap(new io.reactivex.functions.Function<List<Object>, Single<KeyValue.FileValue>>() {
                // Installer body for background parts; no install step is run for them from this
                // handle.
                public void emptyInstallAction() {}

                // Placeholder result with an empty file path, emitted when a background download
                // completes.
                public KeyValue.FileValue buildResult(DownloadTask.TaskKey key) {
                    return new KeyValue.FileValue(key, new File(""));
                }

                public void emptyEffectInstallAction() {}

                // Placeholder result with an empty file path, emitted when an effect pack download
                // completes.
                public KeyValue.FileValue buildEffectResult(DownloadTask.TaskKey key) {
                    return new KeyValue.FileValue(key, new File(""));
                }

                @Override
                public Single<KeyValue.FileValue> apply(@io.reactivex.annotations.NonNull List<Object> list) {
                    // Installers are added before any download finishes, so install() sees them
                    // all even when installWhenDone triggers it.
                    Pair<List<Installer>, List<Single<KeyValue.FileValue>>> pair = createPairs(list);
                    MultiDownloadMakeupHandle.this.installers.addAll(pair.first);
                    return Single.zip(pair.second, values -> collectResult(values));
                }

                // Starts a background download, forwards its progress under its guid key and emits
                // the placeholder on completion; cancelling this handle disposes the task.
                public final Pair<Installer, Single<KeyValue.FileValue>> createBackgroundPair(BackgroundMetadata metadata) {
                    DownloadTask.TaskKey key = DownloadKey.StringKey.of(metadata.guid);
                    BackgroundDownload.Task task = new BackgroundDownload.Builder(key, metadata.guid)
                            .setPriority(MultiDownloadMakeupHandle.this.priority).prepare().build();
                    Installer installer = () -> emptyInstallAction();
                    Single<KeyValue.FileValue> source = task.toCompletable().toSingle(() -> buildResult(key));
                    task.onProgress(progress -> onProgress(key, progress));
                    // The callback acts only when the file future was cancelled; other failures do
                    // not stop the task.
                    FutureUtils.addCallback(MultiDownloadMakeupHandle.this.getFileFuture(), new TaskCallback<File>() {
                        @Override
                        public void onFailure(Throwable error) {
                            if (MultiDownloadMakeupHandle.this.getFileFuture().isCancelled()) {
                                task.getDisposable().dispose();
                            }
                        }
                    }, CallingThread.ANY);
                    return new Pair<>(installer, source);
                }

                public final Pair<Installer, Single<KeyValue.FileValue>> createEffectPair(EffectPackMetadata metadata) {
                    DownloadTask.TaskKey key = DownloadKey.StringKey.of(metadata.guid);
                    EffectPackDownload.Task task = new EffectPackDownload.Builder(key, metadata.guid)
                            .setPriority(MultiDownloadMakeupHandle.this.priority).prepare().build();
                    Installer installer = () -> emptyEffectInstallAction();
                    Single<KeyValue.FileValue> source = task.toCompletable().toSingle(() -> buildEffectResult(key));
                    task.onProgress(progress -> onEffectProgress(key, progress));
                    FutureUtils.addCallback(MultiDownloadMakeupHandle.this.getFileFuture(), new TaskCallback<File>() {
                        @Override
                        public void onFailure(Throwable error) {
                            if (MultiDownloadMakeupHandle.this.getFileFuture().isCancelled()) {
                                task.getDisposable().dispose();
                            }
                        }
                    }, CallingThread.ANY);
                    return new Pair<>(installer, source);
                }

                // Builds a plain DownloadMakeupHandle directly, not through createHandle, so a
                // child never becomes a multi handle itself. It starts at once with autoInstall
                // off, is neither registered nor added to the shared holder, forwards this
                // handle's listener only when the item has dependencies, and reports its template
                // into templates.
                public final Pair<Installer, Single<KeyValue.FileValue>> createMetadataPair(MakeupItemMetadata metadata) {
                    DownloadMakeupHandle handle = new DownloadMakeupHandle(
                            DownloadMakeupHandleBuilder.of(metadata, MultiDownloadMakeupHandle.this.taskType)
                                    .setWithDependencies(metadata.hasDependencies())
                                    .setPriority(MultiDownloadMakeupHandle.this.priority)
                                    .setKey(DownloadKey.StringKey.of(metadata.getGuid()))
                                    .setListener(metadata.hasDependencies() ? MultiDownloadMakeupHandle.this.listener
                                            : LookDownloads.NO_OP_LISTENER)
                                    .setCallback(MultiDownloadMakeupHandle.this.templates::add)
                                    .setSubGuids(MultiDownloadMakeupHandle.this.subItemGuids)
                                    .setSourceType(MultiDownloadMakeupHandle.this.sourceType).setAutoInstall(false));
                    handle.start(manager);
                    bindCancellation(handle);
                    return new Pair<>(new DownloadHandleInstaller(handle),
                            handle.observeProgress(MultiDownloadMakeupHandle.this.progressListener, Schedulers.io()));
                }

                // Downloads an event template archive and extracts it into its directory; if
                // building the download throws, the part becomes a failing Single with a no-op
                // installer, which fails the whole zip in start.
                public final Pair<Installer, Single<KeyValue.FileValue>> createFileItemPair(TemplateMetadata info) {
                    File file = new File(DownloadFolderHelper.getEventTemplateDir(info, MultiDownloadMakeupHandle.this.taskType));
                    file.mkdirs();
                    try {
                        FileDownloader downloader = new DownloadHandles.DownloadHandleBuilder().setUri(info.getDownloadUri())
                                .setConcurrency((int) info.getFileSize()).setExtractDir(file)
                                .setFile(DownloadFolderHelper.getDownloadFile(info.getDownloadUri(),
                                        MultiDownloadMakeupHandle.this.taskType))
                                .setPriority(MultiDownloadMakeupHandle.this.priority)
                                .setKey(DownloadKey.StringKey.of(info.getGuid())).setReporter(LookDownloads.NO_OP_LISTENER)
                                .build(manager);
                        bindCancellation(downloader);
                        Single<KeyValue.FileValue> source = downloader.observeProgress(MultiDownloadMakeupHandle.this.progressListener,
                                Schedulers.io());
                        return new Pair<>(new StickerTemplateInstaller(info, file, MultiDownloadMakeupHandle.this.taskType),
                                source);
                    } catch (Throwable error) {
                        Installer installer = () -> emptyInstallAction();
                        return new Pair<>(installer, Single.<KeyValue.FileValue>error(error));
                    }
                }

                // Maps each object to an installer and a download; effect and background
                // placeholders are skipped when this handle's matching guid is empty, and other
                // types are ignored. For [item, template, effect placeholder, background] with
                // effectGuid "" and backgroundGuid "b", three downloads start.
                public final Pair<List<Installer>, List<Single<KeyValue.FileValue>>> createPairs(List<Object> list) {
                    List<Single<KeyValue.FileValue>> singles = new ArrayList<>();
                    List<Installer> pairInstallers = new ArrayList<>();
                    for (Object object : list) {
                        Pair pair;
                        if (object instanceof MakeupItemMetadata) {
                            pair = createMetadataPair((MakeupItemMetadata) object);
                        } else if (object instanceof TemplateMetadata) {
                            pair = createFileItemPair((TemplateMetadata) object);
                        } else if (object instanceof EffectPackMetadata
                                && !TextUtils.isEmpty(MultiDownloadMakeupHandle.this.effectGuid)) {
                            pair = createEffectPair((EffectPackMetadata) object);
                        } else if (object instanceof BackgroundMetadata
                                && !TextUtils.isEmpty(MultiDownloadMakeupHandle.this.backgroundGuid)) {
                            pair = createBackgroundPair((BackgroundMetadata) object);
                        } else {
                            pair = null;
                        }
                        if (pair != null) {
                            pairInstallers.add((Installer) pair.first);
                            singles.add((Single<KeyValue.FileValue>) pair.second);
                        }
                    }
                    return new Pair<>(pairInstallers, singles);
                }

                // Runs only after every part succeeded; values[0] belongs to the first part
                // created, the first makeup item in the combined list.
                public final KeyValue.FileValue collectResult(Object[] values) {
                    if (MultiDownloadMakeupHandle.this.installWhenDone) {
                        MultiDownloadMakeupHandle.this.install();
                    }
                    return (KeyValue.FileValue) values[0];
                }

                // Exceptions from the listener are logged here rather than thrown into the
                // background task's progress callback.
                public final void onProgress(DownloadTask.TaskKey key, double progress) {
                    try {
                        MultiDownloadMakeupHandle.this.progressListener.accept(new KeyValue.ProgressValue(key, progress));
                    } catch (Exception e) {
                        Log.errorWithThrowable("DownloadMakeupHelper", "effect progress exception", e);
                    }
                }

                // Same handling as onProgress, used for effect pack progress.
                public final void onEffectProgress(DownloadTask.TaskKey key, double progress) {
                    try {
                        MultiDownloadMakeupHandle.this.progressListener.accept(new KeyValue.ProgressValue(key, progress));
                    } catch (Exception e) {
                        Log.errorWithThrowable("DownloadMakeupHelper", "effect progress exception", e);
                    }
                }

                // Cancels the downloader only when this handle's file future ends cancelled; other
                // failures leave it running.
                public final void bindCancellation(FileDownloader downloader) {
                    FutureUtils.addCallback(MultiDownloadMakeupHandle.this.getFileFuture(), new TaskCallback<File>() {
                        @Override
                        public void onFailure(Throwable error) {
                            if (MultiDownloadMakeupHandle.this.getFileFuture().isCancelled()) {
                                downloader.cancel();
                            }
                        }
                    }, CallingThread.ANY);
                }
            }).subscribe(new SingleObserver<KeyValue.FileValue>() {
                @Override
                public void onSuccess(KeyValue.FileValue value) {
                    // The handle's file becomes the first part's file.
                    MultiDownloadMakeupHandle.this.getFileFuture().set(value.getValue());
                }

                @Override
                public void onSubscribe(Disposable disposable) {}

                @Override
                public void onError(Throwable error) {
                    // A failure of the metadata fetch, of validateFilters or of any part fails the
                    // whole handle.
                    MultiDownloadMakeupHandle.this.getFileFuture().setException(error);
                }
            });
        }

        /**
         * Reports the weighted total rather than a single download's progress.
         */
        @Override
        public double getProgress() {
            return overallProgress;
        }

        /**
         * With no background guid a placeholder with that empty guid is emitted, so the zip in
         * fetchAllResources always gets four values; createPairs then skips the placeholder.
         */
        public final SingleSource<BackgroundMetadata> fetchBackground() {
            if (TextUtils.isEmpty(backgroundGuid)) {
                return Single.just(BackgroundMetadata.builder().setGuid(backgroundGuid).build());
            }
            return new Factory.TemplateTask(Collections.singletonList(backgroundGuid), taskType).withPriority(priority).buildSingle()
                    .map(HttpResponse::getBody).map(response -> parseBackground(response));
        }

        /**
         * Same placeholder rule as fetchBackground, for the effect pack.
         */
        public final SingleSource<EffectPackMetadata> fetchEffectPack() {
            if (TextUtils.isEmpty(effectGuid)) {
                return Single.just(EffectPackMetadata.builder().setGuid(effectGuid).build());
            }
            return new Factory.TemplateTask(Collections.singletonList(effectGuid), taskType).withPriority(priority).buildSingle()
                    .map(HttpResponse::getBody).map(response -> parseEffectPack(response));
        }

        /**
         * The four requests run in parallel; validateFilters runs on success, before createPairs
         * sees the list, and an exception from it turns the result into an error.
         */
        public final Single<List<Object>> fetchAllResources() {
            return Single.zip(DownloadMakeupHelper.downloadMakeups(requestedGuids, forceRefresh, priority, taskType),
                    fetchMakeupMetadata(), fetchEffectPack(), fetchBackground(),
                    (List<MakeupItemMetadata> makeups, List<TemplateMetadata> eventTemplates, EffectPackMetadata effectPack,
                            BackgroundMetadata background) -> combineResults(makeups, eventTemplates, effectPack, background))
                    .doOnSuccess(list -> validateFilters(list));
        }

        public List<TemplateUtils.ParseContext> getTemplateList() {
            return templates;
        }

        /**
         * Without a makeup guid no request is made and the list of event templates is empty.
         */
        public final SingleSource<List<TemplateMetadata>> fetchMakeupMetadata() {
            if (TextUtils.isEmpty(makeupGuid)) {
                return Single.just(Collections.emptyList());
            }
            return new Factory.TemplateListTask(Collections.singletonList(makeupGuid), taskType).withPriority(priority).buildSingle()
                    .map(Factory.TemplateListTask.getTemplateMapper());
        }

        /**
         * Each guid that is set must be matched by an object of its type, and every matched object
         * adds a size entry. With makeupGuid "m", effectGuid "" and backgroundGuid "b", the flags
         * start false, true and false; a template and a background in the list set both, while no
         * template at all throws TemplateNotFoundException. An effect pack or background whose
         * guid is set is always present once the fetch succeeded, so in practice only a missing
         * event template fails here.
         */
        public final void validateFilters(List list) {
            if (!TextUtils.isEmpty(makeupGuid) || !TextUtils.isEmpty(effectGuid) || !TextUtils.isEmpty(backgroundGuid)) {
                boolean makeupFilterFound = TextUtils.isEmpty(makeupGuid);
                boolean effectFilterFound = TextUtils.isEmpty(effectGuid);
                boolean backgroundFilterFound = TextUtils.isEmpty(backgroundGuid);
                for (Object object : list) {
                    if (object instanceof TemplateMetadata) {
                        TemplateMetadata info = (TemplateMetadata) object;
                        progressItems.add(new DownloadProgressItem(makeupGuid, info.getFileSize()));
                        makeupFilterFound = true;
                    }
                    if (object instanceof EffectPackMetadata && !TextUtils.isEmpty(effectGuid)) {
                        progressItems.add(new DownloadProgressItem(effectGuid, ((EffectPackMetadata) object).downloadFileSize));
                        effectFilterFound = true;
                    }
                    if (object instanceof BackgroundMetadata && !TextUtils.isEmpty(backgroundGuid)) {
                        progressItems.add(new DownloadProgressItem(backgroundGuid, ((BackgroundMetadata) object).downloadFileSize));
                        backgroundFilterFound = true;
                    }
                }
                if (!makeupFilterFound || !effectFilterFound || !backgroundFilterFound) {
                    throw new YMKNetworkAPI.TemplateNotFoundException("fun filter not found!");
                }
            }
            // Reached only when every set guid was matched, or when no guid is set.
            prepared.set(true);
        }

        /**
         * Records the new value on the entry whose guid key matches, then sets overall progress to
         * the sum of progress times size over the sum of sizes: sizes 100 and 300 at 1.0 and 0.5
         * give (100 + 150) / 400 = 0.625. Before prepared, updates are not recorded and the old
         * total is sent again. If every size is 0, the division yields NaN.
         */
        public final void processProgress(KeyValue.ProgressValue value) {
            if (prepared.get()) {
                Double weightedTotal = 0.0;
                int sizeTotal = 0;
                for (int i = 0; i < progressItems.size(); i++) {
                    if (DownloadKey.StringKey.of(progressItems.get(i).getGuid()).equals(value.getKey())) {
                        progressItems.get(i).setProgress(value.getValue().doubleValue());
                    }
                    weightedTotal = weightedTotal + progressItems.get(i).getProgress() * progressItems.get(i).getSize();
                    sizeTotal = (int) (sizeTotal + progressItems.get(i).getSize());
                }
                overallProgress = weightedTotal / sizeTotal;
            }
            notifyProgress(overallProgress);
        }
    }

    /**
     * Installs an extracted event template: finds the folder holding sticker_template.json and
     * inserts it through EventTemplateDao. Any failure, a missing template included, is logged
     * rather than thrown, so the installers after it still run.
     */
    public static final class StickerTemplateInstaller implements Installer {
        public final TemplateMetadata metadata;
        public final File folder;
        public final ChannelUnit.ChannelId taskType;

        public StickerTemplateInstaller(TemplateMetadata metadata, File folder, ChannelUnit.ChannelId taskType) {
            this.metadata = metadata;
            this.folder = folder;
            this.taskType = taskType;
        }

        /**
         * Returns the folder containing sticker_template.json, not the file itself, searching
         * depth first: files of this folder before any sub folder. For
         * folder/a/sticker_template.json it returns folder/a. A null or empty listing yields null.
         */
        @Nullable
        public final File findStickerTemplate(File folder) {
            File[] files = folder.listFiles();
            if (CollectionUtils.isArrayEmpty(files)) {
                return null;
            }
            Collection<File> folders = new ArrayList<>();
            for (File file : files) {
                if (file.isFile() && TextUtils.equals("sticker_template.json", file.getName())) {
                    return folder;
                }
                if (file.isDirectory()) {
                    folders.add(file);
                }
            }
            // not in this folder, search the sub folders
            for (File sub : folders) {
                File dest = findStickerTemplate(sub);
                if (dest != null) {
                    return dest;
                }
            }
            return null;
        }

        @Override
        public void install() {
            File template = findStickerTemplate(folder);
            try {
                SQLiteDatabase database = DatabaseHelper.getDatabase(taskType);
                // A missing template becomes a NullPointerException here, which the catch below
                // logs.
                Objects.requireNonNull(template);
                EventTemplateDao.insertFromFile(database, template, metadata);
            } catch (Throwable error) {
                Log.wtfWithThrowable("DownloadMakeupHelper", "can't find sticker template or insert failed", error);
            }
        }
    }

    /**
     * Lets a task defer a handle's install until all of its downloads are done; for a multi handle
     * the override runs the part installers.
     */
    public static final class DownloadHandleInstaller implements Installer {
        public final DownloadMakeupHandle handle;

        public DownloadHandleInstaller(DownloadMakeupHandle handle) {
            this.handle = handle;
        }

        @Override
        public void install() {
            handle.install();
        }
    }

    /**
     * One deferred install step, run after the downloads it depends on have finished.
     */
    public interface Installer {
        void install();
    }

    /**
     * Size and latest progress of one part; setProgress and getProgress are called only from
     * processProgress.
     */
    public static class DownloadProgressItem {
        public final String guid;
        public final long size;
        public double progress;

        public DownloadProgressItem(String guid, long size) {
            this.guid = guid;
            this.size = size;
            this.progress = 0.0;
        }

        public String getGuid() {
            return guid;
        }

        public double getProgress() {
            return progress;
        }

        public long getSize() {
            return size;
        }

        public void setProgress(double progress) {
            this.progress = progress;
        }
    }

    /**
     * Defaults: null key, empty metadata, normal priority, no-op listener and callback, DOWNLOAD
     * source type, default channel and autoInstall on, so a handle installs itself unless told
     * otherwise.
     */
    public static final class DownloadMakeupHandleBuilder {
        public long categoryId;
        public boolean register;
        public File file;
        public int fileSize;
        public URI uri;
        public boolean forceRefresh;
        public boolean withDependencies;
        public String makeupName;
        public String effectName;
        public List<String> subGuids;
        public DownloadTask.TaskKey key = DownloadKey.nullKey;
        public MakeupItemMetadata metadata = MakeupItemMetadata.EMPTY;
        public NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.NORMAL;
        public DownloadListener listener = LookDownloads.NO_OP_LISTENER;
        public boolean autoInstall = true;
        public DownloadCallback callback = DownloadCallback.NO_OP;
        public YMKPrimitiveData.SourceType sourceType = YMKPrimitiveData.SourceType.DOWNLOAD;
        public ChannelUnit.ChannelId taskType = ChannelUnit.getDefaultChannelId();

        /**
         * A multi handle is chosen when the metadata has sub items, a makeup guid, or any
         * EffectGuids object, even one whose guids are empty; everything else gets a plain handle.
         */
        public static DownloadMakeupHandle createHandle(DownloadMakeupHandleBuilder builder) {
            MakeupItemMetadata metadata = builder.metadata;
            return metadata != null && (!CollectionUtils.isCollectionEmpty(metadata.getSubItems())
                    || !TextUtils.isEmpty(builder.metadata.getMakeupGuid()) || builder.metadata.getEffectGuids() != null)
                    ? new MultiDownloadMakeupHandle(builder) : new DownloadMakeupHandle(builder);
        }

        /**
         * Target folder from the metadata's download path; the channel stays the default.
         */
        public static DownloadMakeupHandleBuilder of(@NonNull MakeupItemMetadata metadata) {
            return new DownloadMakeupHandleBuilder().setMetadata(metadata).setFileSize((int) metadata.getFileSize())
                    .setFile(new File(DownloadFolderHelper.getDownloadPath(metadata)));
        }

        /**
         * Target folder is the makeup directory of the given channel; the long file size is cast
         * to int.
         */
        public static DownloadMakeupHandleBuilder of(@NonNull MakeupItemMetadata metadata, ChannelUnit.ChannelId taskType) {
            return new DownloadMakeupHandleBuilder().setMetadata(metadata).setFileSize((int) metadata.getFileSize())
                    .setTaskType(taskType).setFile(new File(DownloadFolderHelper.getMakeupDir(metadata, taskType)));
        }

        public DownloadMakeupHandleBuilder setFileSize(int fileSize) {
            this.fileSize = fileSize;
            return this;
        }

        public DownloadMakeupHandleBuilder setMakeupName(String makeupName) {
            this.makeupName = makeupName;
            return this;
        }

        public DownloadMakeupHandleBuilder setEffectName(String effectName) {
            this.effectName = effectName;
            return this;
        }

        public DownloadMakeupHandleBuilder setWithDependencies(boolean withDependencies) {
            this.withDependencies = withDependencies;
            return this;
        }

        public DownloadMakeupHandleBuilder setKey(@NonNull DownloadTask.TaskKey key) {
            this.key = Checks.notNull(key, "key can't be null");
            return this;
        }

        public DownloadMakeupHandleBuilder setMetadata(@NonNull MakeupItemMetadata metadata) {
            this.metadata = Checks.notNull(metadata, "metadata can't be null");
            return this;
        }

        public DownloadMakeupHandleBuilder setListener(DownloadListener listener) {
            this.listener = listener;
            return this;
        }

        public DownloadMakeupHandleBuilder setPriority(@NonNull NetworkTaskManager.TaskPriority priority) {
            this.priority = Checks.notNull(priority, "priority can't be null");
            return this;
        }

        public DownloadMakeupHandleBuilder setSubGuids(List<String> subGuids) {
            this.subGuids = subGuids;
            return this;
        }

        public DownloadMakeupHandleBuilder setSourceType(@NonNull YMKPrimitiveData.SourceType sourceType) {
            this.sourceType = sourceType;
            return this;
        }

        public DownloadMakeupHandleBuilder setUri(@NonNull URI uri) {
            this.uri = Checks.notNull(uri);
            return this;
        }

        /**
         * Starts the handle before registering it, so the download begins at once; registration
         * under the key happens only after enableRegister, and the shared holder receives the
         * handle's final value.
         */
        public FileDownloader submit() {
            DownloadMakeupHandle handle = createHandle(this);
            handle.start(NetworkTaskManagerProvider.getNetworkTaskManager());
            if (register) {
                DownloadUnitHolder.INSTANCE.putUnit(key, handle);
            }
            DownloadMakeupHelper.getHolder().subscribeProgress(handle);
            return handle;
        }

        public DownloadMakeupHandleBuilder setForceRefresh(boolean forceRefresh) {
            this.forceRefresh = forceRefresh;
            return this;
        }

        public DownloadMakeupHandleBuilder enableRegister() {
            register = true;
            return this;
        }

        public DownloadMakeupHandleBuilder setAutoInstall(boolean autoInstall) {
            this.autoInstall = autoInstall;
            return this;
        }

        public DownloadMakeupHandleBuilder setCategoryId(long categoryId) {
            this.categoryId = categoryId;
            return this;
        }

        public DownloadMakeupHandleBuilder setTaskType(@NonNull ChannelUnit.ChannelId taskType) {
            this.taskType = taskType;
            return this;
        }

        public DownloadMakeupHandleBuilder setFile(@NonNull File file) {
            this.file = Checks.notNull(file);
            return this;
        }

        public DownloadMakeupHandleBuilder setCallback(DownloadCallback callback) {
            this.callback = callback;
            return this;
        }

        /** The download queue's settings for this request (QueuedDownloadHelper), kept as given. */
        public boolean autoRun;
        public boolean persistToDb;

        public DownloadMakeupHandleBuilder setAutoRun(boolean autoRun) {
            this.autoRun = autoRun;
            return this;
        }

        public DownloadMakeupHandleBuilder setPersistToDb(boolean persistToDb) {
            this.persistToDb = persistToDb;
            return this;
        }
    }

    /**
     * Body of data_backup.json: the source type's enum name, such as
     * {"sourceType":"MAKEUP_PREMIUM"}; the no-arg constructor gives Gson a DOWNLOAD default when
     * it builds one without that field.
     */
    @Gsonlizable
    public static class DownloadSourceInfo {
        public final String sourceType;

        public DownloadSourceInfo() {
            sourceType = YMKPrimitiveData.SourceType.DOWNLOAD.name();
        }

        public DownloadSourceInfo(YMKPrimitiveData.SourceType type) {
            sourceType = type.name();
        }
    }
}
