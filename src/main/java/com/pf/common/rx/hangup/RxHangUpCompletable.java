/*
 * Provides a Completable operator that quietly cuts a stream off once a caller-supplied condition
 * stops being active. hangUp wraps the condition with oneShot, so after it first reports inactive
 * it stays inactive. The condition is checked at subscribe time and again before each terminal
 * event. When it is inactive, upstream is disposed and downstream receives nothing further, not
 * even an error.
 */
package com.pf.common.rx.hangup;

import io.reactivex.disposables.Disposables;
import io.reactivex.internal.disposables.DisposableHelper;

import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;
import io.reactivex.CompletableTransformer;
import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * An enum with no constants, used only as a holder for the static factory.
 */
public enum RxHangUpCompletable {

    ;

    public static <T> CompletableTransformer hangUp(final HangUpConditions.HangUpCondition hangUpCondition) {
        // The one-shot wrapper is shared by every subscription made through the returned
        // transformer. Once any subscription sees the condition inactive, all later subscriptions
        // are hung up at subscribe time.
        return new CompletableHangUpTransformer<>(HangUpConditions.oneShot(hangUpCondition));
    }

    public static final class CompletableHangUpTransformer<T> implements CompletableTransformer {
        public final HangUpConditions.HangUpCondition condition;

        public CompletableHangUpTransformer(final HangUpConditions.HangUpCondition condition) {
            this.condition = condition;
        }

        @Override
        public CompletableSource apply(final Completable upstream) {
            return new CompletableSource() {
                @Override
                public void subscribe(final CompletableObserver downstream) {
                    upstream.subscribe(new CompletableHangUpObserver(downstream, condition));
                }
            };
        }

        public static final class CompletableHangUpObserver implements CompletableObserver, Disposable {
            public final HangUpConditions.HangUpCondition condition;
            public final CompletableObserver                              downstream;
            public       Disposable                           upstream;
            public       boolean                          done;

            public CompletableHangUpObserver(final CompletableObserver actual, final HangUpConditions.HangUpCondition hangUpCondition) {
                this.downstream = actual;
                this.condition = hangUpCondition;
            }

            @Override
            public void onSubscribe(final Disposable d) {
                // validate accepts only the first non-null Disposable while upstream is still
                // unset. A repeated onSubscribe is disposed and reported rather than replacing
                // upstream.
                if (DisposableHelper.validate(upstream, d)) {
                    this.upstream = d;
                    if (!condition.isActive()) {
                        // When the condition is inactive at subscribe time, downstream.onSubscribe
                        // is never called, so the downstream observer gets no callbacks at all.
                        dispose();
                    } else {
                        downstream.onSubscribe(this);
                    }
                }
            }

            @Override
            public void onComplete() {
                // The condition is checked before done. An inactive condition disposes upstream
                // and drops the completion, even when it would be the first terminal signal.
                if (!condition.isActive()) {
                    dispose();
                    return;
                }

                if (!done) {
                    done = true;
                    // Disposing before forwarding means isDisposed() already reports true while
                    // downstream.onComplete runs.
                    dispose();
                    downstream.onComplete();
                }
            }

            @Override
            public void onError(final Throwable t) {
                // An error after a terminal event cannot go downstream, so it goes to RxJava's
                // global error hook instead.
                if (done) {
                    RxJavaPlugins.onError(t);
                    return;
                }

                // Unlike the done case, an error that arrives while the condition is inactive is
                // discarded without reaching the global hook.
                if (!condition.isActive()) {
                    dispose();
                    return;
                }

                done = true;
                dispose();
                downstream.onError(t);
            }

            @Override
            public void dispose() {
                upstream.dispose();
                // Replacing with a disposed instance lets isDisposed() report true and makes repeated dispose()
                // calls harmless.
                upstream = Disposables.disposed();
            }

            @Override
            public boolean isDisposed() {
                return upstream.isDisposed();
            }
        }
    }
}
