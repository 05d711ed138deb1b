package com.torletro.youcammakeup.activity;

import futures.TaskCallback;

import reactive.BitmapEmitter;

/** Cares of callback for downloading operation. */
public class DownloadObserver extends TaskCallback<Void> {
    public final LibraryPickerActivity activity;
    public final BitmapEmitter emitter;
    public DownloadObserver(LibraryPickerActivity activity, BitmapEmitter emitter) {
        this.activity = activity;
        this.emitter = emitter;
    }

    /**
     * Completes the emitter; the activity field is not used here.
     */
    @Override
    public void onSuccess(Void result) {
        emitter.complete();
    }

    /**
     * Forwards the failure so subscribers receive an error instead of a completion.
     */
    @Override
    public void onFailure(Throwable t) {
        emitter.onError(t);
    }
}
