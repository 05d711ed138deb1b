package com.pf.common.rx;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

/** Consumers built from other callbacks. */
public final class RxConsumers {
    private RxConsumers() {
    }

    /** A consumer that runs the action for each value, whatever the value is. */
    public static <T> Consumer<T> fromAction(Action action) {
        return value -> action.run();
    }
}
