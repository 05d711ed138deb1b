package com.torletro.youperfect.utility;

import androidx.annotation.NonNull;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs an action once in the background, errors ignored. CommonUtils' buildObservable* helpers,
 * kept apart from CommonUtils' device, network and settings members so the photo editor's layers
 * can use them on their own.
 */
public final class RxActions {
    private RxActions() {
    }

    public static Disposable buildObservableWithScheduler(@NonNull Scheduler executorAdapter, @NonNull Action callback) {
        return Completable
                .fromAction(callback)
                .onErrorComplete()
                .subscribeOn(executorAdapter)
                .subscribe();
    }

    public static Disposable buildObservableDefault(@NonNull Action callback) {
        return Completable
                .fromAction(callback)
                .onErrorComplete()
                .subscribeOn(Schedulers.computation())
                .subscribe();
    }
}
