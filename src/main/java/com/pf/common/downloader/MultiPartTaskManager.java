/*
 * Downloads one URI into one target file by splitting it into part tasks that run on a
 * caller-supplied executor, then reports one combined DownloadResult. start2, callable once,
 * either splits a known length right away with calculatePartCount or first issues a HEAD request
 * on a shared eight-thread pool and passes the length to ContentLengthHandler, which builds the
 * remaining parts. The tasks and downloadTasks lists are shared state guarded by the executor's
 * queue lock: tasks is what gets submitted and averaged for progress, and downloadTasks is what
 * PartResults are built from. On the known-length path, RetryTaskSubmitter resubmits failed parts
 * as copies until a failed part's type is 3 or higher, shrinking the pool when TimeoutConfig is
 * maxed. PartsResultCallable then turns the outcome into a success or a DownloadErrorException,
 * deleting the target on most failures.
 */
package com.pf.common.downloader;

import androidx.annotation.FloatRange;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.SettableFuture;
import com.google.common.util.concurrent.Uninterruptibles;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import futures.FutureUtils;
import threading.NamedThreadFactory;
import threading.ThreadPool;
import validation.Preconditions2;

public final class MultiPartTaskManager {

    /**
     * Lengths under ONE_MEGABYTE plus HALF_MEGABYTE, including zero and negatives, give one part.
     * Otherwise each whole ONE_MEGABYTE counts as a part, a remainder of at least HALF_MEGABYTE
     * adds one more, and a smaller remainder adds none. For 3 ONE_MEGABYTE plus HALF_MEGABYTE the
     * loop subtracts three times and then counts the remainder, giving 4 parts; exactly
     * ONE_MEGABYTE plus HALF_MEGABYTE gives 2.
     */
    @VisibleForTesting
    public static int calculatePartCount(int fileLength) {
        if (fileLength < TimeoutConfig.ONE_MEGABYTE + TimeoutConfig.HALF_MEGABYTE) {
            return 1;
        }
        int count = 0;
        while (fileLength > 0) {
            if (fileLength >= TimeoutConfig.ONE_MEGABYTE) {
                fileLength -= TimeoutConfig.ONE_MEGABYTE;
                ++count;
            }
            else if (fileLength >= TimeoutConfig.HALF_MEGABYTE){
                ++count;
                // The remainder is never reduced in this branch, so without the break the loop
                // would never end.
                break;
            }
            else
                break;
        }
        return count;
    }

    /**
     * Fixed pool of eight threads with an unbounded queue for the HEAD requests; allowing core
     * timeout lets all threads exit after one idle minute.
     */
    @NonNull
    public static ThreadPoolExecutor createRetrieveLengthExecutor() {

        int theadCount = 8;
        long idleMinutes = 1;

        final ThreadPoolExecutor executor = new ThreadPool(
            theadCount,
            theadCount,
            idleMinutes,
            TimeUnit.MINUTES,
            new LinkedBlockingQueue<Runnable>(),
            NamedThreadFactory.named("RETRIEVE_LENGTH_EXECUTOR"));

        executor.allowCoreThreadTimeOut(true);

        return executor;
    }

    /**
     * Shared by every manager, so length requests from all downloads queue on the same eight
     * threads.
     */
    public static final Executor retrieveLengthExecutor = createRetrieveLengthExecutor();

    /**
     * Same shape as the length pool, but threads expire after one idle second. It runs
     * RetryTaskSubmitter calls; the part downloads themselves run on the manager's own executor.
     */
    public static ExecutorService createAttemptExecutor() {
        int theadCount = 8;
        int idleSeconds = 1;

        final ThreadPoolExecutor executor = new ThreadPool(
            theadCount,
            theadCount,
            idleSeconds,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(),
            NamedThreadFactory.named("AttemptDownloadExecutor"));

        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    public static ExecutorService getAttemptExecutor() {
        return attemptDownloadExecutor;
    }

    public static final ExecutorService attemptDownloadExecutor = createAttemptExecutor();

    /**
     * Source of instanceId, which tags this manager's log lines with a sequential number.
     */
    public static final AtomicInteger instanceCount = new AtomicInteger();

    public final URI downloadUri;
    public final File downloadTarget;
    public final boolean resumable;
    public final boolean retainOnFailure;
    public final int fileLength;

    /**
     * Download tasks in part order. PartResults are built from this list, so its order sets each
     * result's index; like tasks, it is guarded by the executor queue lock.
     */
    public final List<DownloadTask> downloadTasks = new ArrayList<>();

    /**
     * 0 before start2 and 1 after; start2 rejects any second call.
     */
    public int status = 0;
    public final int instanceId = instanceCount.getAndIncrement();

    public final PoolExecutor executor;
    /**
     * Completed by notifyCompletion when a part starts. When it is null, nothing is signalled.
     */
    @Nullable public final SettableFuture<Void> completionFuture;
    public final Object callbackTarget;
    public final Priority priority;
    public final int threadCount;

    /**
     * Every task that gets submitted, including the first task on the fetched-length path before
     * it enters downloadTasks. getProgress averages over it, and PartsResultCallable cancels what
     * remains in it.
     */
    public final List<Task> tasks = new ArrayList<>();
    /**
     * Built by start2. Every task and retry copy takes its settings from it, so it must be set
     * before any task is created.
     */
    public Task.TaskBuilder taskBuilder;

    /**
     * Must run once, on the main thread, before anything else. It sets status and taskBuilder,
     * then takes the known-length path when the builder supplied a positive length and the
     * HEAD-request path otherwise.
     */
    @MainThread
    public ListenableFuture<DownloadResult> start2() {
        if (this.status != 0) {
            throw new IllegalStateException("current status is" + this.status);
        }
        this.status = 1;

        // build a TaskBuilder which contains all common shared configs.
        // Without a callback target the manager itself serves as the key.
        this.taskBuilder =
            new Task.TaskBuilder(
                this.downloadUri,
                this.downloadTarget
            )
            .setKey(this.callbackTarget == null ? this : this.callbackTarget)
            .setPriority(this.priority)
            .setThreadPriority(this.threadCount)
            .setPartial(this.resumable)
            .setWifiOnly(this.retainOnFailure);

        Log.debug(TAG, "[#" + this.instanceId + "] start() downloadUri=" + this.downloadUri);

        if (this.fileLength > 0) {
            return startPartsWithKnownLength();
        }

        return startAfterRetrieveLength();
    }

    /**
     * Builds all parts up front as type 1 tasks and hands a copy of the tasks list to
     * submitPartsAndWait, which retries failed parts. The copy matters because retries remove from
     * and add to the live list, while the copy is still indexed by RetryTaskSubmitter and walked
     * by the cancel callback.
     */
    public final ListenableFuture<DownloadResult> startPartsWithKnownLength() {
        Log.debug(TAG, "File size=" + this.fileLength);

        final int partCount = calculatePartCount(this.fileLength);

        // A single part gets no partition, so it downloads the whole file.
        if (partCount == 1) {

            final DownloadTask task = new DownloadTask(this.taskBuilder, 1) {

                @Override
                public void prepare() {
                    Log.debug(TAG, "[#" + MultiPartTaskManager.this.instanceId + "] notifyPartStart::addDownloadTasks() #1");
                    notifyCompletion();
                }
            };

            addToTasks(task);
            addToDownloadTasks(task);

            final List<Task> tasks = new ArrayList<>(this.tasks);
            return submitPartsAndWait(tasks);
        }

        // With more parts, each index from 0 to partCount-1 gets its own task, which calls
        // setPartition in prepare so that it covers only its share of fileLength.
        for (int index = 0; index < partCount; ++index) {
            final int partIndex = index;
            final DownloadTask task = new DownloadTask(this.taskBuilder, 1) {

                @Override
                public void prepare() {
                    Log.debug(TAG, "[#" + MultiPartTaskManager.this.instanceId + "] notifyPartStart::addDownloadTasks() #" + partIndex);
                    notifyCompletion();

                    setPartition(partIndex, MultiPartTaskManager.this.fileLength, partCount);
                }
            };

            addToTasks(task);
            addToDownloadTasks(task);
        }

        final List<Task> tasks = new ArrayList<>(this.tasks);
        return submitPartsAndWait(tasks);
    }

    /**
     * Creates the first task (type 2, no partition) and puts it in tasks before the length is
     * known; ContentLengthHandler adds it to downloadTasks and builds the other parts once
     * retrieveLength completes. Parts on this path go through combineParts, so they are not
     * retried.
     */
    public final ListenableFuture<DownloadResult> startAfterRetrieveLength() {

        final DownloadTask task = new DownloadTask(this.taskBuilder, 2) {

            @Override
            public void prepare() {
                Log.debug(TAG, "[#" + MultiPartTaskManager.this.instanceId + "] notifyPartStart::addDownloadTasksAfterRetrieveContentLength() #1");
                notifyCompletion();
            }
        };
        addToTasks(task);

        // A nanoTime reading, not milliseconds, handed to the handler as startMillis.
        final long startMillis = System.nanoTime();

        // retrieveLength maps errors to 0 instead of failing, so on a failed HEAD request the
        // handler still runs and falls back to the first task alone.
        ListenableFuture<DownloadResult> future = Futures.transformAsync(
            retrieveLength(),
            new ContentLengthHandler(this, startMillis, task),
            CallingThread.ANY);
        return future;
    }

    /**
     * Submits tasks, notifying the callback target, and resolves once every part has succeeded or
     * any one has failed, because allAsList fails on the first failure. PartsResultCallable then
     * builds the result.
     */
    public final ListenableFuture<DownloadResult> combineParts(List<Task> tasks) {
        long startMillis = System.nanoTime();
        submitTasksToExecutor(tasks, true);
        final ListenableFuture<List<File>> parts = Futures.allAsList(tasks);
        ListenableFutureTask<DownloadResult> resultTask = ListenableFutureTask.create(new PartsResultCallable(parts));
        parts.addListener(resultTask, CallingThread.ANY);

        Futures.addCallback(resultTask, new FutureCallback<DownloadResult>() {
            @Override
            public void onSuccess(@NonNull DownloadResult result) {
            }

            @Override
            public void onFailure(@NonNull Throwable thrown) {
                // Cancelling the returned future reaches the parts only through this callback. The
                // interrupt flag of the thread running it decides whether running parts are
                // interrupted.
                if (resultTask.isCancelled()) {
                    boolean mayInterruptIfRunning = Thread.currentThread().isInterrupted();
                    parts.cancel(mayInterruptIfRunning);
                }
            }
        }, CallingThread.ANY);

        return resultTask;
    }

    /**
     * Holding the queue lock keeps list changes from other threads out while the batch is queued,
     * and makes onTasksSubmitted follow the whole batch. The callback target is told only when
     * registerCallback is set and a target exists.
     */
    public final void submitTasksToExecutor(List<Task> tasks, boolean registerCallback) {
        Log.debug(TAG, "task count:" + tasks.size());
        synchronized (this.executor.getQueue()) {
            for (Task task : tasks) {
                this.executor.execute(task);
            }
            if (registerCallback && this.callbackTarget != null) {
                this.executor.onTasksSubmitted(this.callbackTarget);
            }
        }
    }

    /**
     * Hands tasks to a RetryTaskSubmitter on the attempt executor, which sets result to the first
     * part's file once all parts succeed, or fails it when retrying gives up. PartsResultCallable
     * waits on result, and cancelling the returned future cancels result and each task in the
     * given list.
     */
    public final ListenableFuture<DownloadResult> submitPartsAndWait(final List<Task> tasks) {
        Log.debug(TAG, "task count:" + tasks.size());

        final SettableFuture<File> result = SettableFuture.create();
        // retry=true makes this first round notify the callback target; later rounds pass false.
        attemptDownloadExecutor.submit(new RetryTaskSubmitter(tasks, result, true));

        ListenableFutureTask<DownloadResult> resultTask = ListenableFutureTask.create(new PartsResultCallable(result));
        result.addListener(resultTask, CallingThread.ANY);

        Futures.addCallback(resultTask, new FutureCallback<DownloadResult>() {

            @Override
            public void onSuccess(@NonNull DownloadResult result) {
            }

            @Override
            public void onFailure(@NonNull Throwable thrown) {
                if (resultTask.isCancelled()) {
                    boolean mayInterruptIfRunning = Thread.currentThread().isInterrupted();
                    result.cancel(mayInterruptIfRunning);
                    for (Future<?> future : tasks) {
                        future.cancel(mayInterruptIfRunning);
                    }
                }
            }
        }, CallingThread.ANY);

        return resultTask;
    }

    /**
     * Acts only once TimeoutConfig reports it is maxed, then halves the part executor's pool,
     * never going below one: 8 becomes 4, then 2, then 1, after which the size stays put and
     * nothing is logged. It runs before each retry round.
     */
    public final void shrinkExecutorPool() {
        TimeoutConfig timeoutConfig = TimeoutConfig.INSTANCE;
        if (!timeoutConfig.isMaxed()) return;

        synchronized (this.executor.getQueue()) {

            int oldPoolSize = this.executor.getCorePoolSize();
            int newPoolSize = oldPoolSize / 2;
            // Executor PoolSize SHOULD be 1 at least
            newPoolSize = newPoolSize <= 0 ? 1 : newPoolSize;

            if (oldPoolSize != newPoolSize) {
                Log.debug(TAG, "newPoolSize:" + newPoolSize);
                this.executor.setCorePoolSize(newPoolSize);
                this.executor.setMaximumPoolSize(newPoolSize);
            }
        }
    }

    static final String TAG = "MultiPartTaskManager";

    /**
     * One submission round: it runs its parts, then either completes resultFuture or schedules a
     * new round for the failed ones. All rounds share the same resultFuture, and retry is passed
     * as registerCallback.
     */
    public final class RetryTaskSubmitter implements Callable<Void> {

        public final SettableFuture<File> resultFuture;
        public final List<Task> parts;  // partial or patched
        public final boolean retry;

        public RetryTaskSubmitter(List<Task> tasks, SettableFuture<File> result, boolean retry) {
            this.parts = tasks;
            this.resultFuture = result;
            this.retry = retry;
        }

        @Override
        public Void call() {
            // Built before submission. Unlike allAsList, successfulAsList waits for every part and
            // reports failed or cancelled ones as null at the same index, which the loop below
            // relies on to find the task behind each failure.
            final ListenableFuture<List<File>> results = Futures.successfulAsList(parts);
            submitTasks(MultiPartTaskManager.this, parts, retry);
            FutureUtils.addCallback(results, new FutureCallback<List<File>>() {
                @Override
                public void onSuccess(@Nullable List<File> result) {

                    // The download was cancelled, so the parts' outcome is ignored.
                    if (resultFuture.isCancelled()) {
                        return;
                    }

                    if (result == null) {
                        resultFuture.setException(new NullPointerException("result is null"));
                        return;
                    }
                    Log.debug(TAG, "Result list size:" + result.size());

                    List<Task> retryTasks = new ArrayList<>();
                    for (int i = 0; i < result.size(); ++i) {
                        File file = result.get(i);
                        if (file == null) {
                            Task task = parts.get(i);
                            // A failed task of type 3 or higher gets no more copies. Its delegate
                            // is read only to see whether it stopped for a wifi disconnect, which
                            // is passed on as is; any other cause becomes a generic max-retry
                            // failure, and one such task ends the whole round.
                            if (task.getType() >= 3) {

                                try {
                                    task.delegate().get();
                                }
                                catch (Throwable e) {
                                    if (e.getCause() instanceof Task.AbortByWifiDisconnectException) {
                                        Log.debug(TAG, "Abort because wifi disconnected!");
                                        resultFuture.setException((Task.AbortByWifiDisconnectException)e.getCause());
                                        return;
                                    }
                                }

                                Log.debug(TAG, "Exceed max retry!");
                                resultFuture.setException(new RuntimeException("exceed max retry"));
                                return;
                            }

                            // Otherwise the failed task is swapped for a copy in both shared
                            // lists. The copy is appended, so it moves to the end of both lists
                            // and its PartResult index can change.
                            removeTask(MultiPartTaskManager.this, task);
                            removeDownloadTask(MultiPartTaskManager.this, task);
                            DownloadTask patchTask = DownloadTask.copyOf(task, getTaskBuilder(MultiPartTaskManager.this));
                            retryTasks.add(patchTask);

                            addTask(MultiPartTaskManager.this, patchTask);
                            addDownloadTask(MultiPartTaskManager.this, patchTask);
                        }
                    }

                    // Checked again because cancellation can arrive while the retry list is being
                    // built.
                    if (resultFuture.isCancelled())
                        return;

                    // Failures shrink the pool, when timeouts are maxed, before the next round,
                    // which runs with retry=false and the same resultFuture.
                    if (!CollectionUtils.isCollectionEmpty(retryTasks)){
                        shrinkExecutorPool();
                        Log.debug(TAG, "Submit retryTasks:" + retryTasks);
                        getAttemptExecutor().submit(new RetryTaskSubmitter(retryTasks, resultFuture, false));
                    }
                    else {
                        // No null entries means every part succeeded, and the first entry's file
                        // becomes the overall result. Each round has at least one task, so get(0)
                        // has an entry.
                        Log.debug(TAG, "All part success:" + result.get(0));
                        resultFuture.set(result.get(0));
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    Log.debug(TAG, "onFailure:" + t);
                    resultFuture.setException(t);
                }
            }, CallingThread.ANY);
            return null;
        }
    }

    /**
     * Runs once partFuture is done and turns its outcome into a DownloadResult, or into a
     * DownloadErrorException carrying per-part results. Thrown exceptions become the failure of
     * the ListenableFutureTask that wraps it.
     */
    public final class PartsResultCallable implements Callable<DownloadResult> {
        public final Future<?> partFuture;

        public PartsResultCallable(Future<?> future) {
            this.partFuture = future;
        }

        @Override
        public DownloadResult call() {
            // Cancels, without interrupting, any of the manager's tasks not yet finished; finished
            // ones ignore the cancel.
            for (Future<?> future : MultiPartTaskManager.getTasks(MultiPartTaskManager.this)) {
                future.cancel(false);
            }
            try {
                Uninterruptibles.getUninterruptibly(partFuture);
                return DownloadResult.ofSuccess(
                    MultiPartTaskManager.getDownloadUri(MultiPartTaskManager.this),
                    MultiPartTaskManager.getDownloadTarget(MultiPartTaskManager.this), getPartResults());
            }
            catch (ExecutionException e) {
                Log.errorWithThrowable(TAG, "start", e.getCause());

                // The target is deleted on every execution failure except a wifi-disconnect abort,
                // where the partial file is left in place.
                if (!(e.getCause() instanceof Task.AbortByWifiDisconnectException)) {
                    if (!MultiPartTaskManager.getDownloadTarget(MultiPartTaskManager.this).delete()) {
                        Log.error(TAG, "downloadTarget delete failed");
                    }
                }

                throw new DownloadErrorException(e.getCause(), MultiPartTaskManager.getDownloadUri(MultiPartTaskManager.this), getPartResults());
            }
            catch (Throwable e) {
                Log.errorWithThrowable(TAG, "start", e);

                if (!MultiPartTaskManager.getDownloadTarget(MultiPartTaskManager.this).delete()) {
                    Log.error(TAG, "downloadTarget delete failed");
                }

                throw new DownloadErrorException(e, MultiPartTaskManager.getDownloadUri(MultiPartTaskManager.this), getPartResults());
            }
        }

        /**
         * One PartResult per entry in downloadTasks, indexed by list position; each PartResult
         * waits for its task to finish.
         */
        public final List<PartResult> getPartResults() {

            final List<PartResult> results = new ArrayList<>();
            int index = 0;
            for (DownloadTask task : MultiPartTaskManager.getDownloadTasks(MultiPartTaskManager.this)) {
                PartResult result = new PartResult(index, task);
                results.add(result);
                ++index;
            }
            return results;
        }
    }

    /**
     * success is true only with a non-null file and a non-empty part list, so ofFailure always
     * yields false.
     */
    public static class DownloadResult {
        public final URI uri;
        public final File file;
        public final List<PartResult> parts;
        public final boolean success;

        public DownloadResult(URI uri, @Nullable File file, List<PartResult> parts) {
            this.uri = uri;
            this.file = file;
            this.parts = parts;
            this.success = file != null && !CollectionUtils.isCollectionEmpty(parts);
        }

        public static DownloadResult ofSuccess(URI uri, File file, List<PartResult> parts) {
            return new DownloadResult(uri, file, parts);
        }

        public static DownloadResult ofFailure(URI uri, List<PartResult> parts) {
            return new DownloadResult(uri, null, parts);
        }
    }

    public static final class PartResult {

        public final int index;

        public final int id;
        public final int retryCount;
        public final List<Integer> retryIndexes;
        public final List<Integer> retryLabels;

        public final long startOffset;
        public final long endOffset;

        public final long totalBytes;
        public final long lastModified;
        public final Throwable error;
        public final String errorMessage;

        /**
         * Copies counters from the task's stats, then blocks until the task is done. error is the
         * cause of an ExecutionException, the throwable itself for anything else such as
         * cancellation, and null when the task succeeded.
         */
        public PartResult(int index, DownloadTask task) {
            this.index = index;

            DownloadTask.DownloadStats stats = task.buildStats();
            this.id = stats.attempts;
            this.totalBytes = stats.checkMillis;
            this.startOffset = stats.checkMillis;
            this.endOffset = stats.copyMillis;

            this.retryCount = stats.retryCount;
            this.errorMessage = stats.setting;
            this.lastModified = stats.totalBytes;
            this.retryIndexes = stats.connectFailures;
            this.retryLabels = stats.readFailures;

            Throwable exception = null;
            try {
                Uninterruptibles.getUninterruptibly(task);
            } catch (ExecutionException e) {
                exception = e.getCause();
            } catch (Throwable e) {
                exception = e;
            }
            this.error = exception;
        }
    }

    /**
     * The failure result holds an immutable copy of the parts, which rejects null entries;
     * transient leaves it out of serialization.
     */
    public static final class DownloadErrorException extends RuntimeException {

        public final transient DownloadResult result;

        public DownloadErrorException(Throwable cause, URI uri, Collection<PartResult> parts) {
            super(TAG, cause);
            this.result = DownloadResult.ofFailure(uri, ImmutableList.copyOf(parts));
        }
    }

    /**
     * Makes up to three HEAD attempts. The first two swallow their error and ask TimeoutConfig to
     * raise the timeouts they used; the third, after the loop, lets its error reach the caller.
     * Each attempt rereads the timeouts, so a raise takes effect on the next try.
     */
    @VisibleForTesting
    public static Callable<Integer> createContentLengthCallable(final URI uri, final int instanceId) {

        return new Callable<Integer>() {
            @Override
            public Integer call() throws IOException {
                for (int idx = 0; idx < 2; ++idx) {

                    TimeoutConfig timeoutConfig = TimeoutConfig.INSTANCE;

                    int connectTimeout = timeoutConfig.getShortTimeout();
                    int readTimeout = timeoutConfig.getLongTimeout();

                    try {
                        return fetchLength(connectTimeout, readTimeout);
                    }
                    catch (Throwable t) {
                        timeoutConfig.raiseShortTimeout(connectTimeout);
                        timeoutConfig.raiseLongTimeout(readTimeout);
                    }
                }

                TimeoutConfig timeoutConfig = TimeoutConfig.INSTANCE;
                return fetchLength(timeoutConfig.getShortTimeout(), timeoutConfig.getLongTimeout());
            }

            public final int fetchLength(int connectTimeout, int readTimeout) throws IOException {
                HttpURLConnection urlConnection = null;
                try {
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection
                            .instrument(uri.toURL().openConnection());
                    // HEAD returns headers only; the open-ended Range from byte 0 asks for the
                    // whole file as a range.
                    urlConnection.setRequestMethod("HEAD");
                    urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0");
                    urlConnection.setRequestProperty("Range", "bytes=" + 0 + "-");

                    // Non-positive values leave the connection's default timeouts in place.
                    if (connectTimeout > 0)
                        urlConnection.setConnectTimeout(connectTimeout);
                    if (readTimeout > 0)
                        urlConnection.setReadTimeout(readTimeout);

                    urlConnection.setUseCaches(true);
                    Log.debug(TAG, "[#" + instanceId + "] createGetFileLengthTask::isSupportByteRange start" );

                    boolean isSupportByteRange = DownloadTask.supportsRanges(urlConnection);
                    Log.debug(TAG, "[#" + instanceId + "] createGetFileLengthTask::isSupportByteRange end" );

                    // Returning 0 sends ContentLengthHandler down its single-task path.
                    if (!isSupportByteRange) {
                        Log.info(TAG, "[#" + instanceId + "] Server doesn't support byte range access. uri=" + uri);
                        // Download as a single part.
                        return 0;
                    }

                    // getContentLength returns -1 when the length is unknown or does not fit an
                    // int, which also leads to the single-task path.
                    return urlConnection.getContentLength();
                }
                catch (Throwable t) {
                    // The connection is only dropped when the request failed.
                    if (urlConnection != null)
                        urlConnection.disconnect();
                    throw t;
                }
            }
        };
    }

    /**
     * executor, uri and file are required and checked for null. The rest are copied as given; a
     * null key or onPartStart is handled by the manager.
     */
    public MultiPartTaskManager(MultiPartTaskBuilder builder) {
        this.executor = Preconditions2.checkNotNull(builder.executor, "executor == null");
        this.downloadUri = Preconditions2.checkNotNull(builder.uri, "downloadUri == null");
        this.downloadTarget = Preconditions2.checkNotNull(builder.file, "downloadTarget == null");
        this.resumable = builder.resumable;
        this.retainOnFailure = builder.wifiOnly;
        this.fileLength = builder.fileSize;
        this.callbackTarget = builder.key;
        this.priority = builder.priority;
        this.completionFuture = builder.onPartStart;
        this.threadCount = builder.threadPriority;
    }

    /**
     * All list changes lock the executor's queue, the same object that submitTasksToExecutor,
     * shrinkExecutorPool and getProgress lock on, so the lists do not change while a batch is
     * being queued.
     */
    public final void addToTasks(Task task) {
        synchronized (executor.getQueue()) {
            tasks.add(task);
        }
    }

    public final void addToDownloadTasks(DownloadTask task) {
        synchronized (executor.getQueue()) {
            downloadTasks.add(task);
        }
    }

    /**
     * A missing task is only logged; remove drops the first equal entry.
     */
    public final void removeFromTasks(Task task) {
        synchronized (executor.getQueue()) {
            boolean removed = tasks.remove(task);
            if (!removed) {
                Log.debug(TAG, "NOT FOUND:" + task);
            }
        }
    }

    public final void removeFromDownloadTasks(Task task) {
        synchronized (executor.getQueue()) {
            boolean removed = downloadTasks.remove(task);
            if (!removed) {
                Log.debug(TAG, "NOT FOUND:" + task);
            }
        }
    }

    /**
     * Equal-weight mean of each task's progress, whatever the part size: tasks at 0.5 and 1.0 give
     * 0.75. With no tasks, the result is 0.
     */
    @FloatRange
    @MainThread
    public double getProgress() {
        if (this.tasks.isEmpty()) return 0;
        synchronized (executor.getQueue()) {
            double sum = 0;
            for (Task task : this.tasks) {
                sum += task.getProgress();
            }
            return sum / this.tasks.size();
        }
    }

    /**
     * Called from every part's prepare. SettableFuture ignores later sets, so only the first part
     * start completes the future.
     */
    public final void notifyCompletion() {
        if (this.completionFuture != null)
            this.completionFuture.set(null);
    }

    /**
     * A known length returns at once. Otherwise the HEAD callable runs on the shared length pool,
     * and a failure is mapped to 0, so the returned future succeeds either way, with 0 meaning
     * unknown.
     */
    public final ListenableFuture<Integer> retrieveLength() {
        if (this.fileLength > 0) {
            Log.debug(TAG, "[#" + this.instanceId + "] retrieveLength::immediateFuture");
            return Futures.immediateFuture(this.fileLength);
        }

        final SettableFuture<Integer> result = SettableFuture.create();
        ListenableFutureTask<Integer> task = ListenableFutureTask.create(createContentLengthCallable(this.downloadUri, this.instanceId));
        FutureUtils.addCallback(task, new FutureCallback<Integer>() {
            @Override
            public void onSuccess(Integer length) {
                Log.debug(TAG, "[#" + instanceId + "] retrieveLength::onSuccess");
                result.set(length);
            }

            @Override
            public void onFailure(Throwable t) {
                Log.errorWithThrowable(TAG, "[#" + instanceId + "] retrieveLength::onFailure", t);

                result.set(0);
            }
        }, CallingThread.ANY);
        retrieveLengthExecutor.execute(task);
        return result;
    }

    /**
     * This and the following static methods forward to instance members with no added logic,
     * giving the helper classes access to the manager.
     */
    public static ListenableFuture<MultiPartTaskManager.DownloadResult> waitForParts(
            MultiPartTaskManager manager, List<Task> tasks) {
        return manager.combineParts(tasks);
    }

    /**
     * Returns the live list, not a copy, so changes such as ContentLengthHandler's reverse act on
     * the manager's state.
     */
    public static List<DownloadTask> getDownloadTasks(MultiPartTaskManager manager) {
        return manager.downloadTasks;
    }

    public static File getDownloadTarget(MultiPartTaskManager manager) {
        return manager.downloadTarget;
    }

    public static void submitTasks(MultiPartTaskManager manager, List<Task> tasks, boolean registerCallback) {
        manager.submitTasksToExecutor(tasks, registerCallback);
    }

    public static List<Task> getTasks(MultiPartTaskManager manager) {
        return manager.tasks;
    }

    public static void removeTask(MultiPartTaskManager manager, Task task) {
        manager.removeFromTasks(task);
    }

    public static void removeDownloadTask(MultiPartTaskManager manager, Task task) {
        manager.removeFromDownloadTasks(task);
    }

    public static Task.TaskBuilder getTaskBuilder(MultiPartTaskManager manager) {
        return manager.taskBuilder;
    }

    public static void addTask(MultiPartTaskManager manager, Task task) {
        manager.addToTasks(task);
    }

    public static void addDownloadTask(MultiPartTaskManager manager, DownloadTask task) {
        manager.addToDownloadTasks(task);
    }

    public static void notifyCompletion(MultiPartTaskManager manager) {
        manager.notifyCompletion();
    }

    public static void checkPart(DownloadTask task, int contentLength, int partCount, int partIndex) {
        checkPartDownloaded(task, contentLength, partCount, partIndex);
    }

    public static void shrinkPool(MultiPartTaskManager manager) {
        manager.shrinkExecutorPool();
    }

    public static int getInstanceId(MultiPartTaskManager manager) {
        return manager.instanceId;
    }

    public static URI getDownloadUri(MultiPartTaskManager manager) {
        return manager.downloadUri;
    }

    public static int getFileLength(MultiPartTaskManager manager) {
        return manager.fileLength;
    }

    /**
     * Throws Task.newFinishedAbort, which ends the part's prepare, when stealPart on the first
     * task returns an index at or past partIndex. It also throws it when stealPart throws
     * IndexOutOfBoundsException, which is logged as the first part having already run to the end;
     * otherwise the part goes on.
     */
    public static void checkPartDownloaded(DownloadTask task, int fileLength, int partCount, int partIndex) {
        try {
            System.nanoTime();
            if (task.stealPart(fileLength, partCount) >= partIndex) {
                Log.debug(TAG, "Pass the downloaded part. index=" + partIndex);
                throw Task.newFinishedAbort();
            }
        }
        catch (IndexOutOfBoundsException e) {
            Log.debugWithThrowable(TAG, "First part already download to the end. index=" + partIndex, e);
            throw Task.newFinishedAbort();
        }
    }
}
