/*
 * A single shared instance wraps each action in a Completable subscribed on the Android
 * main-thread scheduler, so the action runs there and not on the caller's thread.
 */
package adcounter;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

/** Runs AdController's ad tasks on the main thread; an error goes to the given consumer. */
public final class AdTaskRunner {

    private static final AdTaskRunner INSTANCE = new AdTaskRunner();

    private AdTaskRunner() {
    }

    public static AdTaskRunner getInstance() {
        return INSTANCE;
    }

    public Disposable schedule(Action action, Consumer<? super Throwable> onError) {
        // Completion is ignored; disposing the returned Disposable before the action runs keeps it
        // from running.
        return Completable.fromAction(action)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(Functions.EMPTY_ACTION, onError);
    }
}
