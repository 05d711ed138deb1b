package rxhelper;

import io.reactivex.functions.Action;
import io.reactivex.internal.functions.Functions;

/** Actions that the panels hand to Completable.subscribe. */
public final class RxActions {

    private RxActions() {
    }

    /** Does nothing: the work is in the chain itself. */
    public static Action emptyAction() {
        return Functions.EMPTY_ACTION;
    }

    /** Runs the runnable on completion. */
    public static Action fromRunnable(Runnable runnable) {
        return runnable::run;
    }
}
