/*
 * Runs network tasks on a PriorityTaskExecutor. submit and submitAsync first ask the TokenProvider
 * for a token future, and they hand the task to the executor only inside the function applied to
 * that future. download goes straight to the executor. The submitter field lets a TokenProvider
 * enqueue its own RequestTask directly, without the token step. TaskChain runs Completable steps
 * in order, and shutdownAndAwait pauses all tasks and waits for the pool to end. Static members
 * hold a global enabled flag, the default pool sizes and HTTP cache installation.
 */
package com.pf.common.network;

import android.content.Context;
import android.net.http.HttpResponseCache;

import androidx.annotation.NonNull;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.CapacityUnit;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.Log;

import app.context.PfCommon;
import futures.FutureConverter;
import futures.FutureChain;
import io.reactivex.annotations.Nullable;
import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.Scheduler;
import threading.ThreadFactoryBuilder;

import java.io.File;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import static validation.Preconditions2.checkNotNull;

public final class NetworkTaskManager {
    /**
     * volatile so a value set on one thread is seen by isEnabled on another.
     */
    public static volatile boolean enabled = false;
    public final PriorityTaskExecutor executor;
    public final TokenProvider tokenProvider;

    public enum TaskPriority {
        LOWER, LOW, NORMAL, HIGH, PAUSED;
    }

    public interface TaskSubmitter {
        <T> Single<T> enqueue(RequestTask<T> task);
    }

    public NetworkTaskManager() {
        this(defaultTokenProvider);
    }

    public NetworkTaskManager(TokenProvider tokenProvider) {
        this(tokenProvider, 0);
    }

    public NetworkTaskManager(TokenProvider tokenProvider, int threadPriority) {
        // Uses a keep-alive of 30 seconds.
        this(corePoolSize, maxPoolSize, 30, keepAliveUnit, tokenProvider, threadPriority);
    }

    public NetworkTaskManager(
            final int corePoolSize,
            final int maxPoolSize,
            final long keepAliveTime,
            @NonNull final TimeUnit unit,
            @NonNull TokenProvider tokenProvider,
            int threadPriority
    ) {
        this.executor = PriorityTaskExecutor.create(
                corePoolSize,
                maxPoolSize,
                keepAliveTime,
                unit,
                createThreadFactory(threadPriority));
        this.tokenProvider = checkNotNull(tokenProvider);
    }

    public static final int coreCount = Runtime.getRuntime().availableProcessors();
    /**
     * For example, 4 processors give 8 core and 8 maximum threads, so the pool never grows past
     * its core size.
     */
    public static final int corePoolSize = coreCount * 2;
    public static final int maxPoolSize = corePoolSize;
    public static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;

    public static ThreadFactory createThreadFactory(final int priority) {
        return new ThreadFactoryBuilder()
                .setDaemonName("NetworkTaskManager")
                .setPriority(priority)
                .build();
    }

    /** pause under CacheCleaner's name: the executor's pauseAll cancels every tracked task. */
    public void cancelAllTasks() {
        pause();
    }

    public void pause() {
        executor.pauseAll();
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Return the hash value of the name of the current thread in range from 0 to 255
     */
    public static int currentThreadBucket() {
        final String name = Thread.currentThread().getName();
        final int hashCode = name.hashCode();
        // Masking keeps the low 8 bits, so negative hash codes still land in 0 to 255; a hash of
        // -1 gives 255.
        return hashCode & 0xFF;
    }

    public static void installHttpCache(final String cacheDirectoryName, final long maxSize, final CapacityUnit sizeUnit) {
        try {
            final Context context = PfCommon.getContext();
            final File httpCacheDir = new File(context.getCacheDir(), cacheDirectoryName);
            final long capacityInBytes = sizeUnit.toBytes(maxSize);
            // Any failure, including a missing context, is logged and not rethrown, so the app
            // goes on without an HTTP cache.
            HttpResponseCache.install(httpCacheDir, capacityInBytes);
        } catch (final Throwable e) {
            Log.errorWithThrowable("NetworkTaskManager", "HTTP response cache installation failed:", e);
        }
    }

    public static void setEnabled(final boolean enabled) {
        NetworkTaskManager.enabled = enabled;
    }

    public ListenableFuture<File> download(final @io.reactivex.annotations.NonNull DownloadTask task) {
        executor.execute(task);
        return task.getFuture();
    }

    public ListenableFuture<String> fetchToken() {
        return tokenProvider.fetchToken(submitter);
    }

    /** fetchToken under the name NetworkManager waits on: completes when the network init is done. */
    public ListenableFuture<String> getInitFuture() {
        return fetchToken();
    }

    public static final TokenProvider defaultTokenProvider = new TokenProvider() {
        @Override
        public ListenableFuture<String> fetchToken(TaskSubmitter submitter) {
            // Completes immediately, so submit hands the task to the executor with no wait.
            return Futures.immediateFuture("");
        }
    };

    public <Result> ListenableFuture<Result> submit(final @io.reactivex.annotations.NonNull RequestTask<Result> task) {
        // Fetched again for each submission; the token value itself is not passed to the task.
        ListenableFuture<String> tokenFuture = tokenProvider.fetchToken(submitter);
        return FutureChain.from(tokenFuture).transformAsync(new AsyncFunction<String, Result>() {
            @Override
            public ListenableFuture<Result> apply(String token) {
                executor.execute(task);
                return task.getFuture();
            }
        });
    }

    public final <T> ListenableFuture<HttpResponse<T>> submitAsync(final @io.reactivex.annotations.NonNull RequestResponseTask<T> task) {
        return FutureChain.from(tokenProvider.fetchToken(submitter)).transformAsync(new AsyncFunction<String, HttpResponse<T>>() {
            @Override
            public ListenableFuture<HttpResponse<T>> apply(String token) {
                executor.execute(task);
                return task.getFuture();
            }
        });
    }

    public <T> Single<HttpResponse<T>> submitSingle(final @io.reactivex.annotations.NonNull RequestResponseTask<T> task) {
        return FutureConverter.toSingle(submitAsync(task), CallingThread.ANY);
    }

    public <Result> Single<Result> submitAndMap(final @io.reactivex.annotations.NonNull RequestTask<Result> task, @Nullable Scheduler scheduler) {
        ListenableFuture<Result> future = submit(task);
        Single<Result> single = FutureConverter.toSingle(future, CallingThread.ANY);
        // observeOn is applied only when a scheduler is given.
        return scheduler != null ? single.observeOn(scheduler) : single;
    }

    public Completable shutdownAndAwait() {
        return Completable.fromRunnable(new Runnable() {
            @Override
            public void run() {
                // Pauses the tracked tasks before shutdown, so running work is stopped rather than
                // waited on.
                executor.pauseAll();
                executor.shutdown();

                try {
                    // With Long.MAX_VALUE seconds this waits until termination; an interrupt or
                    // any other error is rethrown wrapped, failing the Completable.
                    executor.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
                } catch (Throwable e) {
                    throw ExceptionUtils.wrap(e);
                }
            }
        });
    }

    /**
     * Work queued to run one step after another: each step starts once the steps queued before it
     * have ended, failed ones included.
     */
    public static final class TaskChain {
        private Completable tail = Completable.complete();

        public synchronized Completable then(io.reactivex.CompletableSource next) {
            // onErrorComplete lets a failed earlier step still release the next one. cache makes
            // each step run once even when it is subscribed to both by its caller and by the next
            // step. Nothing runs until something subscribes. For example, after then(a) and
            // then(b), subscribing to b runs a first and then b.
            Completable step = tail.onErrorComplete().andThen(next).cache();
            tail = step;
            return step;
        }
    }

    private final TaskChain taskChain = new TaskChain();

    /** This manager's chain of queued work. */
    public TaskChain getTaskChain() {
        return taskChain;
    }

    public final TaskSubmitter submitter = new TaskSubmitter() {
        @Override
        public <T> Single<T> enqueue(RequestTask<T> task) {
            // Skips the token fetch, so a TokenProvider can run its own requests through this
            // submitter.
            executor.execute(task);
            ListenableFuture<T> request = task.getFuture();
            // Single.fromFuture blocks the subscribing thread on get until the task's future
            // completes.
            return Single.fromFuture(request);
        }

    };

}
