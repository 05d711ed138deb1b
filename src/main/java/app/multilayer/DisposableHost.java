package app.multilayer;

import io.reactivex.disposables.Disposable;

/**
 * A screen that owns subscriptions and disposes of them when it goes away. Hosts take a
 * subscription under three names; each forwards to the next, round to the first, so a host
 * implements any one of them (and must implement one).
 */
public interface DisposableHost {
    default void addDisposable(Disposable disposable) {
        addSubscription(disposable);
    }

    default void addSubscription(Disposable disposable) {
        add(disposable);
    }

    default void add(Disposable disposable) {
        addDisposable(disposable);
    }
}
