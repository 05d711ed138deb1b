package app.multilayer;

/**
 * Hears how a task on an image buffer ends: with a result (R), an error (E), a cancel, or
 * progress on the way (P). A task calls the first name of each group - onComplete, onError,
 * onCancel, onProgress - and each name goes on to the next of its group, so a listener overrides
 * whichever names it uses; the ones it leaves do nothing.
 */
public abstract class ImageBufferCallback<R, E, P> {

    public void onComplete(R result) {
        onSuccess(result);
    }

    public void onSuccess(R result) {
        onDone(result);
    }

    public void onDone(R result) {
        onResult(result);
    }

    public void onResult(R result) {
    }

    public void onError(E error) {
        onFailure(error);
    }

    public void onFailure(E error) {
    }

    public void onCancel(E reason) {
        onCancelled(reason);
    }

    public void onCancelled(E reason) {
    }

    public void onProgress(P progress) {
        onProgressUpdate(progress);
    }

    public void onProgressUpdate(P progress) {
    }
}
