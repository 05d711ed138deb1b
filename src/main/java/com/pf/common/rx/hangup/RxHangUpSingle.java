package com.pf.common.rx.hangup;

import io.reactivex.disposables.Disposables;
import io.reactivex.internal.disposables.DisposableHelper;

import lw.a0_2;
import lw.u_2;
import lw.x_2;
import lw.z_2;

public enum RxHangUpSingle {
    ;

    public static <T> a0_2<T, T> hangUp(final HangUpConditions.HangUpCondition hangUpCondition) {
        // The one-shot wrapper means a condition that turns inactive stays inactive for this
        // subscription.
        return new SingleHangUpTransformer<>(HangUpConditions.oneShot(hangUpCondition));
    }

    public static final class SingleHangUpTransformer<T> implements a0_2<T, T> {
        public final HangUpConditions.HangUpCondition condition;

        public SingleHangUpTransformer(final HangUpConditions.HangUpCondition condition) {
            this.condition = condition;
        }

        @Override
        public z_2<T> a(final u_2<T> upstream) {
            return new z_2<T>() {
                @Override public void a(final x_2<? super T> downstream) {
                    upstream.a(new SingleHangUpObserver<>(downstream, condition));
                }
            };
        }

        public static final class SingleHangUpObserver<T> implements x_2<T>, ow.b_2 {
            public final HangUpConditions.HangUpCondition condition;
            public final x_2<? super T>                   downstream;
            public       ow.b_2                           upstream;
            public       boolean                          done;

            public SingleHangUpObserver(final x_2<? super T> actual, final HangUpConditions.HangUpCondition hangUpCondition) {
                this.downstream = actual;
                this.condition = hangUpCondition;
            }

            @Override
            public void d(final ow.b_2 d) {
                if (DisposableHelper.validate(upstream, d)) {
                    this.upstream = d;
                    // Inactive at subscribe: disposed at once and downstream is never notified.
                    if (!condition.isActive()) {
                        b();
                    } else {
                        downstream.d(this);
                    }
                }
            }

            @Override
            public void onSuccess(final T t) {
                // When inactive, the result is swallowed and no terminal event reaches downstream.
                if (!condition.isActive()) {
                    b();
                    return;
                }

                // done is never set on success, so a later onError would still reach downstream.
                if (!done) {
                    downstream.onSuccess(t);
                }
            }

            @Override
            public void onError(final Throwable t) {
                if (done) {
                    // An error after termination goes to the global error hook.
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
                // Swapped for a disposed instance so c() reports true afterward.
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
