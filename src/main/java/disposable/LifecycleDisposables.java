package disposable;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Subscriptions of a view that end with the lifecycle it is bound to: all are disposed when that
 * lifecycle is destroyed.
 */
public class LifecycleDisposables implements DefaultLifecycleObserver {

    private final CompositeDisposable disposables = new CompositeDisposable();

    public void add(@NonNull Disposable disposable) {
        disposables.add(disposable);
    }

    public void bindTo(@NonNull Lifecycle lifecycle) {
        lifecycle.addObserver(this);
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        owner.getLifecycle().removeObserver(this);
        disposables.clear();
    }
}
