/*
 * Bridges a task callback to an RxJava Completable: a successful task completes the emitter, and a
 * failed one passes its throwable to the emitter's error path, so a Completable subscriber sees
 * the task's outcome.
 */
package com.torletro.youcammakeup.activity;

import futures.TaskCallback;

import io.reactivex.CompletableEmitter;

/** Cares of callback for downloading operation. */
public class DownloadObserver extends TaskCallback<Void> {
    public final LibraryPickerActivity activity;
    public final CompletableEmitter emitter;
    public DownloadObserver(LibraryPickerActivity activity, CompletableEmitter emitter) {
        this.activity = activity;
        this.emitter = emitter;
    }

    @Override
    public void onSuccess(Void result) {
        emitter.onComplete();
    }

    @Override
    public void onFailure(Throwable t) {
        emitter.onError(t);
    }
}
