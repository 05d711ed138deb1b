package rx;

import com.pf.common.rx.RxObservers;

import io.reactivex.functions.Action;

/** Observers for a Completable whose end needs at most a callback (see RxObservers). */
public final class CompletableObservers {
    private CompletableObservers() {
    }

    public static RxObservers.CallbackObserver<Object> empty() {
        return RxObservers.a();
    }

    public static RxObservers.CallbackObserver<Object> onComplete(Action onComplete) {
        return RxObservers.a(onComplete);
    }
}
