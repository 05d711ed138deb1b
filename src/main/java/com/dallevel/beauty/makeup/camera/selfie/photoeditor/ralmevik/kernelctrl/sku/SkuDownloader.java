/*
 * Downloads the three zip files of one SKU (images, content and DFP) and checks which of them are
 * already on disk. The constructor builds one Downloader per DownloadType. download() merges their
 * Singles into one Single that emits the metadata once all three succeed. Each Downloader builds
 * its request, starts a network task, checks the MD5 and retries. The finished map records which
 * types are done, so cancel() and cancelPending() only touch downloads still running. The static
 * helpers use SkuFileChecker to decide whether the files are complete, partly present or invalid.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.kernelctrl.sku;

import android.text.TextUtils;

import com.google.common.collect.ImmutableList;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequest;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkScheduler;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.download.DownloadOptions;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.download.DownloadRequest;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youperfect.utility.CommonUtils;
import threading.ThreadFactoryBuilder;
import com.pf.common.network.DownloadManager;
import com.pf.common.network.DownloadTask;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.network.result.DownloadResult;
import com.pf.common.utility.FileUtils;
import com.pf.common.utility.FileUtils2;
import com.pf.common.utility.Log;

import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.MaybeTransformer;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import com.torletro.youcammakeup.kernelctrl.sku.SkuDownloadOptions;

public final class SkuDownloader {

    /**
     * One thread shared by every SkuDownloader instance. Download results, and so the MD5 hashing,
     * are handled on it one at a time.
     */
    private static final Scheduler SCHEDULER =
            Schedulers.from(Executors.newSingleThreadExecutor(
                    new ThreadFactoryBuilder().setName("SkuDownloaderThread").setPriority(Thread.MAX_PRIORITY).build()));

    private final SkuMetadata metadata;
    private final NetworkTaskManager.TaskPriority priority;
    private final SkuDownloadOptions config;
    /**
     * Keyed by DownloadType; the constructor fills all three types, so each loop over it sees
     * IMAGE_ZIP, CONTENT_ZIP and DFP_ZIP.
     */
    private final Map<DownloadType, Downloader> downloaders = new ConcurrentHashMap<>();
    /**
     * Starts false for each type and is set true when that type's file passes its checks; the
     * cancel methods skip types marked true.
     */
    private final Map<DownloadType, Boolean> finished = new ConcurrentHashMap<>();
    private Single<SkuMetadata> result;
    /**
     * Set only by cancel(); checked after the cache, so every later subscriber to the download
     * fails even if the files arrived.
     */
    private volatile boolean cancelled;

    public SkuDownloader(final SkuMetadata metadata, final String subFolder, final SkuDownloadOptions config) {
        this.metadata = com.pf.common.checks.NonNullChecks.checkNotNull(metadata);
        this.priority = com.pf.common.checks.NonNullChecks.checkNotNull(config.priority);
        this.config = com.pf.common.checks.NonNullChecks.checkNotNull(config);

        // The last argument becomes the Downloader's name, which is the expected MD5 of that zip.
        // Content ignores the sub folder, so it skips createRequest.
        downloaders.put(DownloadType.IMAGE_ZIP, new ImageDownloader(createRequest(metadata, DownloadType.IMAGE_ZIP, subFolder), metadata.getSkuImagesRoomZipMd5()));
        downloaders.put(DownloadType.CONTENT_ZIP, new ContentDownloader(new ContentZipRequest(metadata), metadata.getContentZipMd5()));
        downloaders.put(DownloadType.DFP_ZIP, new DfpDownloader(createRequest(metadata, DownloadType.DFP_ZIP, subFolder), metadata.getSkuImagesDfpZipMd5()));

        finished.put(DownloadType.IMAGE_ZIP, false);
        finished.put(DownloadType.CONTENT_ZIP, false);
        finished.put(DownloadType.DFP_ZIP, false);
    }

    public Single<SkuMetadata> download() {
        // A blank key (the task name) ends the download before any request is built.
        if (org.apache.commons.lang3.StringUtils.isBlank(config.taskName)) {
            return Single.error(new CancellationException());
        }

        final Collection<Observable<TypedFile>> singles = new ArrayList<>();
        // Each Single is made lazily here; nothing is fetched until the returned Single is
        // subscribed.
        for (final DownloadType type : downloaders.keySet()) {
            final Downloader downloader = downloaders.get(type);
            if (downloader == null) {
                continue;
            }
            // The type is marked finished only on success. A failed or cancelled type stays false,
            // so a later cancel still reaches it.
            singles.add(downloader.prepare().doOnSuccess(new Consumer<File>() {
                @Override
                public void accept(final File file) throws Exception {
                    finished.put(type, true);
                }
            }).map(new Function<File, TypedFile>() {
                @Override
                public TypedFile apply(final File file) throws Exception {
                    return new TypedFile(type, file);
                }
            }).toObservable());
        }

        // toList waits for all three downloads, and an error in any one of them fails the whole
        // result. cache() shares that one run among all subscribers.
        result = Observable.merge(singles).toList().map(new Function<List<TypedFile>, SkuMetadata>() {
            @Override
            public SkuMetadata apply(final List<TypedFile> typedFiles) throws Exception {
                return metadata;
            }
        }).cache().map(new Function<SkuMetadata, SkuMetadata>() {
            @Override
            public SkuMetadata apply(final SkuMetadata metadata) throws Exception {
                // Runs on each subscription after the cached value, so cancel() also turns an
                // already finished result into a CancellationException.
                if (cancelled) {
                    throw new CancellationException();
                }
                return metadata;
            }
        });

        return result;
    }

    /**
     * Uses cancelAndStop, which marks the Downloader so its retry predicate restarts the task at
     * HIGH priority instead of giving up.
     */
    void cancelPending() {
        for (final DownloadType type : downloaders.keySet()) {
            final Boolean enabled = finished.get(type);
            if (enabled == null || enabled) {
                continue;
            }
            final Downloader downloader = downloaders.get(type);
            if (downloader == null) {
                continue;
            }
            downloader.cancelAndStop();
        }
    }

    /**
     * Uses cancelTask, which leaves the Downloader's own flag false. A CancellationException from
     * the task is then not retried, and the merged Single fails.
     */
    public void cancel() {
        cancelled = true;
        for (final DownloadType type : downloaders.keySet()) {
            final Boolean enabled = finished.get(type);
            if (enabled == null || enabled) {
                continue;
            }
            final Downloader downloader = downloaders.get(type);
            if (downloader == null) {
                continue;
            }
            downloader.cancelTask();
        }
    }

    /* public: the SKU unpack steps of kernelctrl/sku build their requests with it */
    public static SkuDownloadRequest createRequest(
            final SkuMetadata metadata, final DownloadType type, final String subFolder) {
        // The name passed on keeps the types apart in folder naming; for example, guid "abc" with
        // sub folder "en" gives "abc_IMAGE_ZIP/en", and without a sub folder gives
        // "abc_IMAGE_ZIP". An empty or null sub folder picks the plain request.
        switch (type) {
            case DFP_ZIP:
                return TextUtils.isEmpty(subFolder) ? new DfpZipRequest(metadata) : new DfpZipSubRequest(metadata, subFolder);
            case IMAGE_ZIP:
                return TextUtils.isEmpty(subFolder) ? new ImageZipRequest(metadata) : new ImageZipSubRequest(metadata, subFolder);
            case CONTENT_ZIP:
                return new ContentZipRequest(metadata);
            default:
                throw new UnsupportedOperationException("DownloadType doesn't match");
        }
    }

    /** SkuManager's name for cancelPending: a HIGH-priority request meets a running download, which restarts at HIGH. */
    public void raisePriority() {
        cancelPending();
    }

    // SkuManager's names for the checks below: the language key is the sub folder; the channel does not change the folder.
    public static boolean isDownloaded(final SkuMetadata metadata, final String languageKey, final ChannelUnit.ChannelId channel) {
        return isComplete(metadata, languageKey);
    }

    /**
     * The channel argument is not used; only the type and language key choose the path.
     */
    public static String getPath(final SkuMetadata metadata, final DownloadType type, final String languageKey, final ChannelUnit.ChannelId channel) {
        return folderPath(metadata, type, languageKey);
    }

    /** Files of the SKU are on disk but not all of them: only an update is needed. */
    public static boolean isJustUpdate(final SkuMetadata metadata, final String languageKey, final ChannelUnit.ChannelId channel) {
        return hasCompletedFile(metadata, languageKey) && !isComplete(metadata, languageKey);
    }

    /* package-private */
    static String folderPath(final SkuMetadata metadata, final DownloadType type, final String subFolder) {
        // Builds a throwaway request only to ask DownloadFolderHelper where that request's files
        // live.
        return DownloadFolderHelper.getFolderPath(createRequest(metadata, type, subFolder));
    }

    /* package-private */
    static String folderPath(final DownloadRequest request) {
        return DownloadFolderHelper.getFolderPath(request);
    }

    /* package-private */
    static String folderName(final DownloadRequest request) {
        return DownloadFolderHelper.getFilePath(request);
    }

    /**
     * True only if every checker that reports itself required is complete; if none is required the
     * SKU counts as complete.
     */
    static boolean isComplete(final SkuMetadata metadata, final String subFolder) {
        final List<SkuFileChecker.Checker> verifies = ImmutableList.of(
                new SkuFileChecker.ImageChecker(metadata, subFolder),
                new SkuFileChecker.ContentChecker(metadata),
                new SkuFileChecker.DfpChecker(metadata, subFolder));
        for (final SkuFileChecker.Checker v : verifies) {
            if (v.isRequired() && !v.isComplete()) {
                return false;
            }
        }
        return true;
    }

    /**
     * True as soon as one required checker finds its file, even if that file is incomplete.
     * isJustUpdate combines this with isComplete.
     */
    static boolean hasCompletedFile(final SkuMetadata metadata, final String subFolder) {
        final List<SkuFileChecker.Checker> verifies = ImmutableList.of(
                new SkuFileChecker.ImageChecker(metadata, subFolder),
                new SkuFileChecker.ContentChecker(metadata),
                new SkuFileChecker.DfpChecker(metadata, subFolder));
        for (final SkuFileChecker.Checker v : verifies) {
            if (v.isRequired() && v.hasFile()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes only the required parts that are not complete, so the next download fetches just
     * those.
     */
    static void deleteInvalid(final SkuMetadata metadata, final String subFolder) {
        final List<SkuFileChecker.Checker> verifies = ImmutableList.of(
                new SkuFileChecker.ImageChecker(metadata, subFolder),
                new SkuFileChecker.ContentChecker(metadata),
                new SkuFileChecker.DfpChecker(metadata, subFolder));
        for (final SkuFileChecker.Checker v : verifies) {
            if (v.isRequired() && !v.isComplete()) {
                v.delete();
            }
        }
    }

    /* package-private */
    static boolean checkMd5(final String sign, final File file) {
        // Never returns false: a mismatch throws, which turns the filter in download() into an
        // error that the retry predicate and the file cleanup handle.
        final String md5 = FileUtils.getMd5String(file.getPath());
        if (TextUtils.equals(sign, md5)) {
            return true;
        } else {
            throw new RuntimeException("MD5 check failed");
        }
    }

    /**
     * Moves the image and DFP folders from their path with no sub folder to the path for
     * newFolder. Content is skipped because its path has no sub folder. Returns false only if a
     * step throws.
     */
    public static boolean moveFolderToNewPath(final SkuMetadata metadata, final String newFolder) {
        try {
            for (final DownloadType type : DownloadType.values()) {
                if (DownloadType.CONTENT_ZIP == type) {
                    continue;
                }
                // A null sub folder makes createRequest build the plain request, i.e. the folder
                // used before sub folders.
                final File oldFolder = new File(SkuDownloader.folderPath(metadata, type, null));
                if (oldFolder.exists()) {
                    // The contents are first moved aside to a name with a trailing "_", and the
                    // old path is recreated empty. Only then is the temp folder renamed to the
                    // path built from the name with "/" + newFolder appended.
                    final File tempFolder = new File(oldFolder.getAbsolutePath() + "_");
                    oldFolder.renameTo(tempFolder);
                    oldFolder.mkdirs();
                    final File newFolderFile = new File(SkuDownloader.folderPath(metadata, type, newFolder));
                    tempFolder.renameTo(newFolderFile);
                }
            }
            return true;
        } catch (final Throwable t) {
            Log.error("SkuDownloader", "moveFolderToNewPath " + metadata.getGuid() + " failed", t);
            return false;
        }
    }

    /**
     * The constant names go into request names through string concatenation, so renaming one
     * changes the folder names on disk.
     */
    public enum DownloadType {
        CONTENT_ZIP,
        IMAGE_ZIP,
        DFP_ZIP,
        ;
    }

    /**
     * Pairs a finished file with its type while the three streams are merged; the merged list is
     * then mapped to the metadata.
     */
    private static final class TypedFile {
        private final DownloadType type;
        private final File file;

        private TypedFile(final DownloadType type, final File file) {
            this.type = type;
            this.file = file;
        }
    }

    /* package-private */
    static class ContentZipRequest extends SkuDownloadRequest {
        /**
         * All three request kinds share the SKU id and the folder "sku" and differ only in name
         * and URL.
         */
        ContentZipRequest(final SkuMetadata metadata) {
            super(metadata.getSkuId(), metadata.getGuid() + "_" + DownloadType.CONTENT_ZIP, "sku", metadata.getContentZipUri(), metadata);
        }
    }

    /* package-private */
    static class ImageZipRequest extends SkuDownloadRequest {
        ImageZipRequest(final SkuMetadata metadata) {
            super(metadata.getSkuId(), metadata.getGuid() + "_" + DownloadType.IMAGE_ZIP, "sku", metadata.getSkuImagesRoomZipUri(), metadata);
        }
    }

    /* package-private */
    static class ImageZipSubRequest extends SkuDownloadRequest {
        /**
         * The "/" + subFolder suffix puts the language sub folder into the name, e.g.
         * "abc_IMAGE_ZIP/en".
         */
        ImageZipSubRequest(final SkuMetadata metadata, final String subFolder) {
            super(metadata.getSkuId(), metadata.getGuid() + "_" + DownloadType.IMAGE_ZIP + "/" + subFolder, "sku", metadata.getSkuImagesRoomZipUri(), metadata);
        }
    }

    /* package-private */
    static class DfpZipRequest extends SkuDownloadRequest {
        DfpZipRequest(final SkuMetadata metadata) {
            super(metadata.getSkuId(), metadata.getGuid() + "_" + DownloadType.DFP_ZIP, "sku", metadata.getSkuImagesDfpZipUri(), metadata);
        }
    }

    /* package-private */
    static class DfpZipSubRequest extends SkuDownloadRequest {
        DfpZipSubRequest(final SkuMetadata metadata, final String subFolder) {
            super(metadata.getSkuId(), metadata.getGuid() + "_" + DownloadType.DFP_ZIP + "/" + subFolder, "sku", metadata.getSkuImagesDfpZipUri(), metadata);
        }
    }

    /**
     * An immutable DownloadRequest that also carries the SkuMetadata it was built from.
     */
    public static class SkuDownloadRequest implements DownloadRequest {

        private final long id;
        private final String name;
        private final String folder;
        private final URI url;
        private final SkuMetadata metadata;

        /* package-private */
        SkuDownloadRequest(
                final long id,
                final String name,
                final String folder,
                final URI url,
                final SkuMetadata metadata) {
            this.id = id;
            this.name = name;
            this.folder = folder;
            this.url = url;
            this.metadata = metadata;
        }

        @Override
        public long id() {
            return id;
        }

        @Override
        public String name() {
            return name;
        }

        @Override
        public String folder() {
            return folder;
        }

        @Override
        public URI url() {
            return url;
        }

        public SkuMetadata metadata() {
            return metadata;
        }
    }

    /**
     * Runs one zip download with its own cancel flag, priority and retry count. An inner class, so
     * it reads the owner's starting priority.
     */
    private class Downloader {

        protected final DownloadRequest request;
        private final String name;
        /**
         * Set by cancelAndStop and cleared by the retry predicate once it has used it to restart
         * the task.
         */
        private volatile boolean canceled;
        private volatile NetworkTaskManager.TaskPriority priority = SkuDownloader.this.priority;
        private volatile DownloadTask task;
        /**
         * Read and incremented only inside the retry predicate; restarts after cancelAndStop do
         * not add to it.
         */
        private int retryCount;

        private Downloader(final DownloadRequest request, final String name) {
            this.request = com.pf.common.checks.NonNullChecks.checkNotNull(request);
            this.name = com.pf.common.checks.NonNullChecks.checkNotNull(name);
        }

        /**
         * Each retry subscribes again from Single.just. The URL check and download() then run
         * anew, and a new task is built with the current priority.
         */
        private Single<File> prepare() {
            return Single.just(request).filter(new Predicate<DownloadRequest>() {
                @Override
                public boolean test(final DownloadRequest downloadRequest) throws Exception {
                    return checkUrl();
                }
            }).compose(new MaybeTransformer<DownloadRequest, File>() {
                @Override
                public MaybeSource<File> apply(final Maybe<DownloadRequest> upstream) {
                    return upstream.flatMap(new Function<DownloadRequest, MaybeSource<File>>() {
                        @Override
                        public MaybeSource<File> apply(final DownloadRequest download) throws Exception {
                            return download();
                        }
                    });
                }
            }).observeOn(SCHEDULER).retry(new Predicate<Throwable>() {
                @Override
                public boolean test(final Throwable throwable) throws Exception {
                    // A task cancelled by cancelAndStop() is restarted once with high priority
                    if (canceled && throwable instanceof CancellationException) {
                        canceled = false;
                        priority = NetworkTaskManager.TaskPriority.HIGH;
                        return true;
                    }
                    // Failures other than cancellation get two more tries: the count is 0 and then
                    // 1, so they pass, and 2 stops. This includes a bad URL from checkUrl.
                    return retryCount ++ < 2 && !(throwable instanceof CancellationException);
                }
            }).toSingle();
        }

        /**
         * Sets the flag before cancelling, so the retry predicate already sees it when the
         * cancellation error arrives.
         */
        private void cancelAndStop() {
            canceled = true;
            cancelTask();
        }

        /**
         * Throws rather than returning false. A false result would complete the Maybe empty, and
         * toSingle would then fail with a different error.
         */
        protected boolean checkUrl() {
            if (request.url() != null && request.url().getHost() != null) {
                return true;
            } else {
                throw new IllegalArgumentException("metadata url is not valid, please check");
            }
        }

        /**
         * Clears any leftover file at the target path and makes sure its parent folder exists
         * before the download writes there.
         */
        private File targetFile() {
            final File file = new File(folderName(request));
            FileUtils2.delete(file);
            file.getParentFile().mkdirs();
            return file;
        }

        protected MaybeSource<File> download() {
            final DownloadManager.Builder b = new DownloadManager.Builder().url(request.url())
                    .file(targetFile())
                    .priority(priority)
                    .options(DownloadOptions.DEFAULT);
            // Only non-HIGH downloads get the network constraint; after a cancelAndStop restart
            // the task runs at HIGH without it.
            if (priority != NetworkTaskManager.TaskPriority.HIGH) {
                b.constraint(NetworkRequest.getConstraint());
            }
            // Kept in a volatile field so cancelTask, which may be called from another thread,
            // reaches the task in flight.
            task = b.build(NetworkScheduler.get());
            return task.getResult().observeOn(SCHEDULER).map(new Function<DownloadResult, File>() {
                @Override
                public File apply(final DownloadResult downloadResult) throws Exception {
                    return downloadResult.file();
                }
            }).filter(new Predicate<File>() {
                @Override
                public boolean test(final File file) throws Exception {
                    // The name field holds the expected MD5 given to the constructor.
                    return checkMd5(name, file);
                }
            }).doOnError(new Consumer<Throwable>() {
                @Override
                public void accept(final Throwable throwable) throws Exception {
                    // Any failure, a mismatched MD5 included, removes the partial file before the
                    // retry predicate decides.
                    FileUtils2.delete(targetFile());
                }
            });
        }

        /**
         * Returns false if no task has started yet; such a Downloader is not stopped by this call.
         */
        boolean cancelTask() {
            if (task != null) {
                return task.cancel(true);
            } else {
                return false;
            }
        }
    }

    private final class ImageDownloader extends Downloader {

        private ImageDownloader(final DownloadRequest request, final String name) {
            super(request, name);
        }
    }

    private final class ContentDownloader extends Downloader {

        private ContentDownloader(final DownloadRequest request, final String name) {
            super(request, name);
        }
    }

    /**
     * DFP is optional: a SKU without a DFP address completes with its folder instead of a
     * downloaded file.
     */
    private final class DfpDownloader extends Downloader {

        private DfpDownloader(final DownloadRequest request, final String name) {
            super(request, name);
        }

        @Override
        protected MaybeSource<File> download() {
            if (request.url() == null || request.url().getHost() == null) {
                // No DFP address: nothing to download; its (empty) folder stands for the file.
                return Maybe.just(new File(folderPath(request)));
            } else {
                return super.download();
            }
        }

        /**
         * Always passes, so a missing DFP address reaches download() instead of throwing.
         */
        @Override
        protected boolean checkUrl() {
            return true;
        }
    }
}
