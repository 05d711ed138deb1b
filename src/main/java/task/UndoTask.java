package task;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;

import app.multilayer.ImageBufferCallback;

/**
 * Steps the edit session back one state off the main thread and hands the change to the callback
 * on the main thread: onComplete with the event, or onError when there was nothing to undo,
 * onCancel when the task was cancelled.
 */
public class UndoTask extends AsyncTask<Void, Void, ImageStateChangedEvent> {
    private final SessionManager sessionManager;
    private final ImageBufferCallback<ImageStateChangedEvent, Void, Void> callback;

    public UndoTask(@NonNull SessionManager sessionManager, @NonNull ImageBufferCallback<ImageStateChangedEvent, Void, Void> callback) {
        this.sessionManager = sessionManager;
        this.callback = callback;
    }

    @Override
    protected ImageStateChangedEvent doInBackground(Void... voids) {
        return sessionManager.undo();
    }

    @Override
    protected void onPostExecute(ImageStateChangedEvent event) {
        if (event != null) {
            callback.onComplete(event);
        } else {
            callback.onError(null);
        }
    }

    @Override
    protected void onCancelled() {
        callback.onCancel(null);
    }
}
