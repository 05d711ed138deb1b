package com.pf.common.rx;

import io.reactivex.CompletableObserver;
import io.reactivex.MaybeObserver;
import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Observers for subscriptions whose outcome needs only a callback: a value, the end of the
 * work, or nothing. Unless told otherwise an error goes to ErrorHandler.DEFAULT.
 */
public final class RxObservers {
    private RxObservers() {
    }

    /**
     * One observer for Single, Maybe, Completable and Observable alike: each value goes to
     * onValue, the end (completion, or a Single's or Maybe's success) runs onDone, an error goes
     * to onError; onTerminate runs after either end. A callback that throws is reported to
     * RxJavaPlugins.
     */
    public static final class CallbackObserver<T> implements SingleObserver<T>, MaybeObserver<T>,
            CompletableObserver, Observer<T> {
        private final Consumer<? super T> onValue;
        private final Action onDone;
        private final Consumer<? super Throwable> onError;
        private final Action onTerminate;

        public CallbackObserver(Consumer<? super T> onValue, Action onDone,
                                Consumer<? super Throwable> onError, Action onTerminate) {
            this.onValue = onValue;
            this.onDone = onDone;
            this.onError = onError;
            this.onTerminate = onTerminate;
        }

        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(T value) {
            if (onValue != null) {
                try {
                    onValue.accept(value);
                } catch (Throwable t) {
                    report(t);
                }
            }
        }

        @Override
        public void onSuccess(T value) {
            onNext(value);
            onComplete();
        }

        @Override
        public void onComplete() {
            run(onDone);
            run(onTerminate);
        }

        @Override
        public void onError(Throwable e) {
            if (onError != null) {
                try {
                    onError.accept(e);
                } catch (Throwable t) {
                    report(t);
                }
            }
            run(onTerminate);
        }

        private static void run(Action action) {
            if (action != null) {
                try {
                    action.run();
                } catch (Throwable t) {
                    report(t);
                }
            }
        }

        private static void report(Throwable t) {
            Exceptions.throwIfFatal(t);
            RxJavaPlugins.onError(t);
        }
    }

    /** Ignores the outcome; an error goes to ErrorHandler.DEFAULT. */
    public static <T> CallbackObserver<T> defaultObserver() {
        return new CallbackObserver<>(null, null, ErrorHandler.DEFAULT, null);
    }

    /** Runs the action when the work ends well (completion or success). */
    public static <T> CallbackObserver<T> a(Action onDone) {
        return new CallbackObserver<>(null, onDone, ErrorHandler.DEFAULT, null);
    }

    /** Hands each value (a Single's success) to the consumer. */
    public static <T> CallbackObserver<T> fromConsumer(Consumer<? super T> onValue) {
        return new CallbackObserver<>(onValue, null, ErrorHandler.DEFAULT, null);
    }
}
