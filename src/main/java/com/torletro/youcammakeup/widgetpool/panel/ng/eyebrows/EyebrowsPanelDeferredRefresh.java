/*
 * A Completable that, on subscription, runs the panel's post-save state refresh on the subscribing
 * thread, then posts a palette refresh to the main thread and completes. Completion does not wait
 * for the posted refresh to run, and an error from either step goes to onError instead of
 * completing.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.eyebrows;

import androidx.annotation.NonNull;

import com.torletro.youperfect.utility.CommonUtils;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposables;
import io.reactivex.exceptions.Exceptions;

public class EyebrowsPanelDeferredRefresh extends Completable {

    @NonNull
    private final EyebrowsPanel panel;

    public EyebrowsPanelDeferredRefresh(@NonNull EyebrowsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void subscribeActual(CompletableObserver observer) {
        // An empty disposable, so disposing the subscription cannot cancel the work that follows.
        observer.onSubscribe(Disposables.empty());
        try {
            EyebrowsPanel.refreshStateAfterSave(panel);
            CommonUtils.postToMainThread(this::refreshPanel);
        } catch (Throwable t) {
            // Fatal errors are rethrown here and do not reach onError.
            Exceptions.throwIfFatal(t);
            observer.onError(t);
            return;
        }
        observer.onComplete();
    }

    public final void refreshPanel() {
        panel.refreshPalettes();
    }
}
