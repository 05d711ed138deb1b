/*
 * Provides a Single operator that drops the success value or error once a caller-supplied
 * condition stops being active. hangUp wraps the condition with oneShot, so the first inactive
 * result is final for all subscriptions through that transformer. The condition is checked at
 * subscribe time and before each terminal signal. When it is inactive, upstream is disposed and
 * downstream receives nothing.
 */
package com.pf.common.rx.hangup;

import io.reactivex.disposables.Disposables;
import io.reactivex.internal.disposables.DisposableHelper;

import io.reactivex.SingleTransformer;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;

public enum RxHangUpSingle {
    /**
     * An enum with no constants, used only as a holder for the static factory.
     */
    ;

    public static <T> SingleTransformer<T, T> hangUp(final HangUpConditions.HangUpCondition hangUpCondition) {
        // The one-shot wrapper is shared by every subscription through the returned transformer,
        // so one hang-up makes every later subscription inactive at subscribe time.
        return new SingleHangUpTransformer<>(HangUpConditions.oneShot(hangUpCondition));
    }

    public static final class SingleHangUpTransformer<T> implements SingleTransformer<T, T> {
        public final HangUpConditions.HangUpCondition condition;

        public SingleHangUpTransformer(final HangUpConditions.HangUpCondition condition) {
            this.condition = condition;
        }

        @Override
        public SingleSource<T> apply(final Single<T> upstream) {
            return new SingleSource<T>() {
                @Override public void subscribe(final SingleObserver<? super T> downstream) {
                    upstream.subscribe(new SingleHangUpObserver<>(downstream, condition));
                }
            };
        }

        public static final class SingleHangUpObserver<T> implements SingleObserver<T>, Disposable {
            public final HangUpConditions.HangUpCondition condition;
            public final SingleObserver<? super T>                   downstream;
            public       Disposable                           upstream;
            public       boolean                          done;

            public SingleHangUpObserver(final SingleObserver<? super T> actual, final HangUpConditions.HangUpCondition hangUpCondition) {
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
                    // never called, so downstream never learns of the subscription.
                    if (!condition.isActive()) {
                        dispose();
                    } else {
                        downstream.onSubscribe(this);
                    }
                }
            }

            @Override
            public void onSuccess(final T t) {
                // When the condition is inactive, the value is discarded and upstream is disposed.
                if (!condition.isActive()) {
                    dispose();
                    return;
                }

                // done is set only in onError here, so this check stops a value that arrives after
                // an error has been forwarded.
                if (!done) {
                    downstream.onSuccess(t);
                }
            }

            @Override
            public void onError(final Throwable t) {
                // An error after one was already forwarded goes to RxJava's global error hook.
                if (done) {
                    RxJavaPlugins.onError(t);
                    return;
                }

                // While the condition is inactive, an error is discarded without reaching
                // downstream or the global hook.
                if (!condition.isActive()) {
                    dispose();
                    return;
                }

                done = true;
                // Disposing before forwarding means isDisposed() reports true while
                // downstream.onError runs.
                dispose();
                downstream.onError(t);
            }

            @Override
            public void dispose() {
                // Swapped for a disposed instance so isDisposed() reports true afterward.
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
