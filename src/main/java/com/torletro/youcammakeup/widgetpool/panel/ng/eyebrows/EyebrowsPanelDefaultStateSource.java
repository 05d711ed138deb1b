package com.torletro.youcammakeup.widgetpool.panel.ng.eyebrows;

import androidx.annotation.NonNull;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.SerialDisposable;

/**
 * The eyebrow panel's state when the session holds no eyebrow (EyebrowsPanel.onSessionStateChanged):
 * the sliders already hold the defaults (prepareSeekBars), so what is left is the panel's tabs,
 * which follow the selected SKU. Runs on the main thread because it touches views.
 */
public class EyebrowsPanelDefaultStateSource extends Completable {

    @NonNull
    private final EyebrowsPanel panel;

    public EyebrowsPanelDefaultStateSource(@NonNull EyebrowsPanel panel) {
        this.panel = panel;
    }

    @Override
    protected void subscribeActual(CompletableObserver observer) {
        SerialDisposable task = new SerialDisposable();
        observer.onSubscribe(task);
        task.replace(AndroidSchedulers.mainThread().scheduleDirect(() -> {
            panel.updateTabVisibility();
            observer.onComplete();
        }));
    }
}
