/*
 * Base for a download that writes one file and reports fractional progress, offered to callers as
 * Guava futures and RxJava Singles. Progress comes in through notifyProgress and completion
 * through fileFuture; getProgress is left abstract here. toProgressObservable turns these two
 * signals into a stream of ProgressState that ends with a 1.0 state on success or with an error on
 * failure. toFileResultObservable reduces that stream to one FileValue and passes every step to a
 * consumer. Listeners live in a concurrent set, so they can be added and notified from different
 * threads.
 */
package com.pf.common.network;

import androidx.annotation.CallSuper;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Function;
import com.google.common.collect.Sets;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.concurrent.CallingThread;

import io.reactivex.subjects.ReplaySubject;

import java.io.File;
import java.util.Collection;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.Subject;
import validation.Preconditions2;
import futures.FutureUtils;
import futures.TaskCallback;

public abstract class FileDownloadTask implements FileDownloader {

    /**
     * Key for the download, copied into every ProgressState and result value.
     */
    public final DownloadTask.TaskKey source;

    public final File file;

    /**
     * Completion signal: success or failure here ends every stream built by toProgressObservable
     * and every future from downloadAsFuture.
     */
    public final SettableFuture<File> fileFuture = SettableFuture.create();

    /**
     * Concurrent set, so a listener added twice is called once, and adding a listener during
     * notifyProgress does not throw.
     */
    public final Collection<ProgressListener> listeners = Sets.newConcurrentHashSet();

    public FileDownloadTask(@NonNull DownloadTask.TaskKey source, @NonNull File file) {
        this.source = source;
        this.file = file;
    }

    /**
     * Subscribes on the io scheduler and, if observeOn is given, delivers there. Each state
     * reaches progressValueConsumer, but only a value of exactly 1.0 passes the filter and becomes
     * a FileItem, and singleOrError needs exactly one such value. For example, states 0.2, 0.7 and
     * 1.0 call the consumer three times and emit one FileItem; a failed task emits its error
     * instead.
     */
    public static Single<KeyValue.FileValue> toFileResultObservable(Observable<ProgressState> progressStateObservable,
                                                                Consumer<KeyValue.ProgressValue> progressValueConsumer,
                                                                @Nullable Scheduler observeOn) {
        progressStateObservable = progressStateObservable.subscribeOn(Schedulers.io());
        if (observeOn != null) {
            progressStateObservable = progressStateObservable.observeOn(observeOn);
        }
        return progressStateObservable
                .map(new io.reactivex.functions.Function<ProgressState, KeyValue.ProgressValue>() {
                    @Override
                    public KeyValue.ProgressValue apply(@io.reactivex.annotations.NonNull ProgressState progressState) {
                        return new ProgressItem(progressState);
                    }
                })
                .doOnNext(progressValueConsumer)
                .filter(new Predicate<KeyValue.ProgressValue>() {
                    @Override
                    public boolean test(@io.reactivex.annotations.NonNull KeyValue.ProgressValue progressValue) {
                        // An exact comparison is enough because 1.0 arrives only as the literal
                        // sent on success; listener values of 1.0 or more are dropped in
                        // toProgressObservable.
                        return progressValue.getValue() == 1.0d;
                    }
                })
                .map(new io.reactivex.functions.Function<KeyValue.ProgressValue, KeyValue.FileValue>() {
                    @Override
                    public KeyValue.FileValue apply(@io.reactivex.annotations.NonNull KeyValue.ProgressValue progressValue) {
                        // The cast holds because the first map turns every element into a
                        // ProgressItem, whose info still carries the file.
                        return new FileItem(((ProgressItem) progressValue).info);
                    }
                }).singleOrError();
    }

    public static Observable<ProgressState> toProgressObservable(final FileDownloadTask task) {
        // A size-1 ReplaySubject replays only the latest state to a late subscriber, and
        // toSerialized lets the listener and the future callback emit from different threads.
        final Subject subject = ReplaySubject.createWithSize(1).toSerialized();

        task.addListener(new ProgressListener() {
            @Override
            public void onProgress(double progress) {
                // Values of 1.0 or more from listeners are ignored, so only fileFuture can signal
                // completion, and it also carries failures.
                if (progress < 1.0) {
                    subject.onNext(new ProgressState(task.getSource(), progress, task.getFile()));
                }
            }
        });
        FutureUtils.addCallback(task.getFileFuture(), new TaskCallback<File>() {
            @Override
            public void onSuccess(File result) {
                subject.onNext(new ProgressState(task.getSource(), 1.0d, task.getFile()));
                subject.onComplete();
            }

            @Override
            public void onFailure(Throwable t) {
                subject.onError(t);
            }
        }, CallingThread.ANY);

        // Pushes the current progress so the subject holds a state right away; this calls every
        // registered listener, not only the new one, and the new listener stays in the set after
        // the stream ends.
        task.notifyProgress(task.getProgress());
        return subject;
    }

    /**
     * Each call registers another listener and builds a new subject, so two calls give independent
     * Singles over the same task.
     */
    @Override
    public Single<KeyValue.FileValue> observeProgress(
            @Nullable Consumer<KeyValue.ProgressValue> progressValueConsumer,
            @Nullable Scheduler observeOn) {

        // doOnNext in toFileResultObservable needs a non-null consumer, so a null one is replaced
        // with NoOpConsumer.
        if (progressValueConsumer == null) {
            progressValueConsumer = new NoOpConsumer();
        }

        return toFileResultObservable(toProgressObservable(this), progressValueConsumer, observeOn);
    }

    /**
     * The result is built from the task's own source and file, and the File the future yields is
     * ignored. A failed or cancelled fileFuture also fails the returned future.
     */
    @Override
    public ListenableFuture<KeyValue.FileValue> downloadAsFuture(@Nullable ProgressListener progressListener) {
        if (progressListener != null) {
            addListener(progressListener);
        }
        return Futures.transform(getFileFuture(), new Function<File, KeyValue.FileValue>() {
            @NonNull
            @Override
            public KeyValue.FileValue apply(File input) {
                return new FileItem(getSource(), getFile());
            }
        }, CallingThread.ANY);
    }

    @Override
    public Single<KeyValue.FileValue> observe(@Nullable Consumer<KeyValue.ProgressValue> progressValueConsumer) {
        return observeProgress(progressValueConsumer, null);
    }

    /**
     * cancel(false) does not interrupt running work and returns true only if the future was still
     * pending. Overrides must call super so that fileFuture is cancelled.
     */
    @CallSuper
    @Override
    public boolean cancel() {
        return fileFuture.cancel(false);
    }

    public final void addListener(@NonNull ProgressListener listener) {
        listeners.add(Preconditions2.checkNotNull(listener));
    }

    @Override
    public Single<KeyValue.FileValue> observeDefault() {
        return observeProgress(null, null);
    }

    public final File getFile() {
        return file;
    }

    public final SettableFuture<File> getFileFuture() {
        return fileFuture;
    }

    public final DownloadTask.TaskKey getSource() {
        return source;
    }

    public void notifyProgress(@FloatRange double percentage) {
        for (ProgressListener listener : listeners) {
            listener.onProgress(percentage);
        }
    }

    /**
     * Immutable snapshot of one progress point. It carries the file so the final state can become
     * a FileItem.
     */
    public static final class ProgressState {

        public final double progress;

        public final File file;

        public final DownloadTask.TaskKey source;

        public ProgressState(DownloadTask.TaskKey source, double progress, File file) {
            this.source = source;
            this.progress = progress;
            this.file = file;
        }
    }

    public static final class NoOpConsumer implements Consumer<KeyValue.ProgressValue> {
        @Override
        public void accept(@io.reactivex.annotations.NonNull KeyValue.ProgressValue progressValue) {

        }
    }

    /**
     * Keeps the whole ProgressState in info because ProgressValue holds only the key and the
     * number, while the final FileItem needs the file.
     */
    public static final class ProgressItem extends KeyValue.ProgressValue {
        public final ProgressState info;

        public ProgressItem(ProgressState progressState) {
            super(progressState.source, progressState.progress);
            this.info = progressState;
        }
    }

    /**
     * Two routes to the same FileValue: from a key and a file, as downloadAsFuture does, or from a
     * ProgressState, as toFileResultObservable does.
     */
    public static final class FileItem extends KeyValue.FileValue {

        public FileItem(DownloadTask.TaskKey taskKey, File file) {
            super(taskKey, file);
        }

        public FileItem(ProgressState progressState) {
            super(progressState.source, progressState.file);
        }
    }
}
