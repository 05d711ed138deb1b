package rxutil;

import com.pf.common.rx.ErrorHandler;

import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;

/** Observers for chains whose end nobody waits for: completion does nothing, an error goes to the shared logging handler. */
public final class NoOpCallbacks {
    private NoOpCallbacks() {
    }

    public static CompletableObserver observer() {
        return new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                ErrorHandler.DEFAULT.accept(e);
            }
        };
    }
}
