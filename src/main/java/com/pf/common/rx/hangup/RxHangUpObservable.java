package com.pf.common.rx.hangup;

import io.reactivex.disposables.Disposables;
import io.reactivex.internal.disposables.DisposableHelper;

import lw.n_2;
import lw.q_2;
import lw.r_2;
import lw.s_2;

public enum RxHangUpObservable {
    ;

    public static <T>r_2<T, T> hangUp(final HangUpConditions.HangUpCondition hangUpCondition) {
        // Wrapped as one-shot so items stop for good once the condition first reports inactive.
        return new ObservableHangUpTransformer<>(HangUpConditions.oneShot(hangUpCondition));
    }

    public static final class ObservableHangUpTransformer<T> implements r_2<T, T> {
        public final HangUpConditions.HangUpCondition condition;
        public ObservableHangUpTransformer(final HangUpConditions.HangUpCondition condition) {
            this.condition = condition;
        }

        @Override
        public q_2<T> a(final n_2<T> upstream) {
            return new q_2<T>() {
                @Override public void f(final s_2<? super T> downstream) {
                    upstream.f(new ObservableHangUpObserver<>(downstream, condition));
                }
            };
        }

        public static final class ObservableHangUpObserver<T> implements s_2<T>, ow.b_2 {
            public final HangUpConditions.HangUpCondition condition;
            public final s_2<? super T>                   downstream;
            public       ow.b_2                           upstream;
            public       boolean                          done;

            public ObservableHangUpObserver(final s_2<? super T> actual, final HangUpConditions.HangUpCondition hangUpCondition) {
                this.downstream = actual;
                this.condition = hangUpCondition;
            }

            @Override
            public void d(final ow.b_2 d) {
                if (DisposableHelper.validate(upstream, d)) {
                    this.upstream = d;
                    // Subscribing after the condition went inactive disposes upstream, and
                    // downstream never sees onSubscribe.
                    if (!condition.isActive()) {
                        b();
                    } else {
                        downstream.d(this);
                    }
                }
            }

            @Override
            public void e(final T t) {
                // Each item rechecks the condition; the first inactive result disposes upstream
                // and drops the item.
                if (!condition.isActive()) {
                    b();
                    return;
                }

                // After a terminal event, items that still arrive are dropped.
                if (!done) {
                    downstream.e(t);
                }
            }

            @Override
            public void a() {
                if (!condition.isActive()) {
                    b();
                    return;
                }

                if (!done) {
                    // Set before disposing so a racing error is routed to the global hook.
                    done = true;
                    b();
                    downstream.a();
                }
            }

            @Override
            public void onError(final Throwable t) {
                if (done) {
                    // Late errors go to the global error hook instead of downstream.
                    ww.a_2.r(t);
                    return;
                }

                if (!condition.isActive()) {
                    b();
                    return;
                }

                done = true;
                b();
                downstream.onError(t);
            }

            @Override
            public void b() {
                // Afterward c() reports disposed and further b() calls only hit the replacement.
                upstream.b();
                upstream = Disposables.a();
            }

            @Override
            public boolean c() {
                return upstream.c();
            }
        }
    }
}
