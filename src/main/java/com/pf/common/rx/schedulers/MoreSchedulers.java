package com.pf.common.rx.schedulers;

import lw.n_2;
import lw.q_2;
import lw.r_2;

import nw.a_2;

public enum MoreSchedulers {
    ;

    // Subscribes and observes on the same scheduler.
    public static final r_2 ioToMainTransformer = new r_2() {

        // Both subscription and observation run on the scheduler returned by a_2.c().
        @Override
        public q_2 a(final n_2 observable) {

            return observable
                    .A0(a_2.c())
                    .o0(a_2.c());
        }
    };

    /**
     * The shared raw instance is cast to any element type; it does not change element types.
     */
    public static <T> r_2<T, T> getIoToMainTransformer() {
        //noinspection unchecked
        return (r_2<T, T>) ioToMainTransformer;
    }
}
