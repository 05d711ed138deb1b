package app.multilayer;

/**
 * Hears how a long save or load ends. A task reports onSuccess or onFailure, or cancel when the
 * user stops it; onSuccess goes on to onComplete and onFailure to onError, so a listener
 * overrides whichever names it uses. onDismiss tells that the progress dialog went away.
 */
public interface ProgressCallback {
    void cancel();

    default void onSuccess() {
        onComplete();
    }

    default void onComplete() {
    }

    default void onFailure() {
        onError();
    }

    default void onError() {
    }

    default void onDismiss() {
    }
}
