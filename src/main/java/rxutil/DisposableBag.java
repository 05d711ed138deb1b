package rxutil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/** The disposables of a screen's subscriptions, disposed together when it goes. */
public final class DisposableBag {

    private final CompositeDisposable disposables = new CompositeDisposable();

    public void add(Disposable disposable) {
        disposables.add(disposable);
    }

    /** Same as {@link #add}. */
    public void attach(Disposable disposable) {
        add(disposable);
    }

    public int size() {
        return disposables.size();
    }

    /** Disposes all held disposables; the bag takes new ones afterwards. */
    public void clear() {
        disposables.clear();
    }
}
