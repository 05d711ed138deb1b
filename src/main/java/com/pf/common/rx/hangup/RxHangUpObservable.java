/*
 * Provides an Observable operator that stops delivering items and terminal events once a
 * caller-supplied condition stops being active. hangUp wraps the condition with oneShot, so the
 * first inactive result is final. The condition is checked at subscribe time and before every item
 * and terminal event. When it is inactive, upstream is disposed and the signal is dropped, so
 * downstream neither completes nor errors.
 */
package com.pf.common.rx.hangup;

import io.reactivex.disposables.Disposables;
import io.reactivex.internal.disposables.DisposableHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;

public enum RxHangUpObservable {
    /**
     * An enum with no constants, used only as a holder for the static factory.
     */
    ;

    public static <T>ObservableTransformer<T, T> hangUp(final HangUpConditions.HangUpCondition hangUpCondition) {
        // Every subscription through the returned transformer shares this one-shot condition, so a
        // hang-up seen by one subscription applies to all later ones.
        return new ObservableHangUpTransformer<>(HangUpConditions.oneShot(hangUpCondition));
    }

    public static final class ObservableHangUpTransformer<T> implements ObservableTransformer<T, T> {
        public final HangUpConditions.HangUpCondition condition;
        public ObservableHangUpTransformer(final HangUpConditions.HangUpCondition condition) {
            this.condition = condition;
        }

        @Override
        public ObservableSource<T> apply(final Observable<T> upstream) {
            return new ObservableSource<T>() {
                @Override public void subscribe(final Observer<? super T> downstream) {
                    // Each subscriber gets its own observer with its own done flag and upstream,
                    // but all of them share the condition.
                    upstream.subscribe(new ObservableHangUpObserver<>(downstream, condition));
                }
            };
        }

        public static final class ObservableHangUpObserver<T> implements Observer<T>, Disposable {
            public final HangUpConditions.HangUpCondition condition;
            public final Observer<? super T>                   downstream;
            public       Disposable                           upstream;
            public       boolean                          done;

            public ObservableHangUpObserver(final Observer<? super T> actual, final HangUpConditions.HangUpCondition hangUpCondition) {
                this.downstream = actual;
                this.condition = hangUpCondition;
            }

            @Override
            public void onSubscribe(final Disposable d) {
                // Only the first non-null Disposable is accepted. A repeat is disposed and
                // reported instead of replacing upstream.
                if (DisposableHelper.validate(upstream, d)) {
                    this.upstream = d;
                    // When the condition is inactive at subscribe time, downstream.onSubscribe is
                    // never called and downstream sees nothing.
                    if (!condition.isActive()) {
                        dispose();
                    } else {
                        downstream.onSubscribe(this);
                    }
                }
            }

            @Override
            public void onNext(final T t) {
                // Every item re-checks the condition. With hangUp's one-shot condition, take items
                // 1, 2 and 3 where the condition turns inactive after 1 is delivered: 2 is dropped
                // and upstream is disposed, and 3, if it still arrives, is dropped too.
                if (!condition.isActive()) {
                    dispose();
                    return;
                }

                // done blocks items that arrive after a completion or error has already been
                // forwarded.
                if (!done) {
                    downstream.onNext(t);
                }
            }

            @Override
            public void onComplete() {
                // The condition is checked before done, so while it is inactive the completion is
                // dropped rather than forwarded.
                if (!condition.isActive()) {
                    dispose();
                    return;
                }

                if (!done) {
                    done = true;
                    // Upstream is disposed before downstream is told, so isDisposed() is already
                    // true during downstream.onComplete.
                    dispose();
                    downstream.onComplete();
                }
            }

            @Override
            public void onError(final Throwable t) {
                // A second terminal error cannot go downstream, so RxJava's global error hook
                // receives it.
                if (done) {
                    RxJavaPlugins.onError(t);
                    return;
                }

                // An error that arrives while the condition is inactive is discarded entirely and
                // never reaches the global hook.
                if (!condition.isActive()) {
                    dispose();
                    return;
                }

                done = true;
                // done is set before disposing, so any later onError from upstream goes to the
                // global hook.
                dispose();
                downstream.onError(t);
            }

            @Override
            public void dispose() {
                // Afterward isDisposed() reports disposed and further dispose() calls only hit the replacement.
                upstream.dispose();
                upstream = Disposables.disposed();
            }

            @Override
            public boolean isDisposed() {
                return upstream.isDisposed();
            }
        }
    }
}
