package com.pf.common.rx.hangup;

import io.reactivex.disposables.Disposables;
import io.reactivex.internal.disposables.DisposableHelper;

import lw.c_2;
import lw.e_2;
import lw.f_2;

public enum RxHangUpCompletable {

    ;

    public static <T> f_2 hangUp(final HangUpConditions.HangUpCondition hangUpCondition) {
        // The condition is wrapped as one-shot, so once the condition turns inactive the stream
        // stays hung up.
        return new CompletableHangUpTransformer<>(HangUpConditions.oneShot(hangUpCondition));
    }

    public static final class CompletableHangUpTransformer<T> implements f_2 {
        public final HangUpConditions.HangUpCondition condition;

        public CompletableHangUpTransformer(final HangUpConditions.HangUpCondition condition) {
            this.condition = condition;
        }

        @Override
        public e_2 a(final lw.a_2 upstream) {
            return new e_2() {
                @Override
                public void c(final c_2 downstream) {
                    upstream.c(new CompletableHangUpObserver(downstream, condition));
                }
            };
        }

        public static final class CompletableHangUpObserver implements c_2, ow.b_2 {
            public final HangUpConditions.HangUpCondition condition;
            public final c_2                              downstream;
            public       ow.b_2                           upstream;
            public       boolean                          done;

            public CompletableHangUpObserver(final c_2 actual, final HangUpConditions.HangUpCondition hangUpCondition) {
                this.downstream = actual;
                this.condition = hangUpCondition;
            }

            @Override
            public void d(final ow.b_2 d) {
                // validate rejects a second subscription, since upstream is already set.
                if (DisposableHelper.validate(upstream, d)) {
                    this.upstream = d;
                    // Already inactive at subscribe: upstream is disposed and downstream never
                    // gets onSubscribe or any event.
                    if (!condition.isActive()) {
                        b();
                    } else {
                        downstream.d(this);
                    }
                }
            }

            @Override
            public void a() {
                // Hanging up means disposing and staying silent; downstream receives no terminal
                // event.
                if (!condition.isActive()) {
                    b();
                    return;
                }

                if (!done) {
                    // done is set before disposing so the later terminal checks cannot deliver
                    // twice.
                    done = true;
                    b();
                    downstream.a();
                }
            }

            @Override
            public void onError(final Throwable t) {
                if (done) {
                    // Errors after termination go to the global error hook instead of downstream.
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
                upstream.b();
                // Replacing with a disposed instance lets c() report true and makes repeated b()
                // calls harmless.
                upstream = Disposables.a();
            }

            @Override
            public boolean c() {
                return upstream.c();
            }
        }
    }
}
