package com.torletro.youcammakeup.core;

import com.torletro.youcammakeup.kernelctrl.VenusHelper;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

/**
 * The engine's steps in the editor's lifecycle: its face models are loaded off the main thread
 * when the editor is created, and its edit buffers are freed when the editor is destroyed.
 */
public final class EngineLifecycle {

    private static final EngineLifecycle INSTANCE = new EngineLifecycle();

    private EngineLifecycle() {
    }

    public static EngineLifecycle getInstance() {
        return INSTANCE;
    }

    public void onEditViewCreated() {
        Completable.fromRunnable(() -> VenusHelper.getInstance().prepareFaceDetection())
                .subscribeOn(Schedulers.io())
                .onErrorComplete()
                .subscribe();
    }

    public void onEditViewDestroyed() {
        VenusHelper.clearCache();
    }
}
