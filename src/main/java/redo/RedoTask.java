package redo;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;

import app.multilayer.ImageBufferCallback;

/**
 * Steps the edit session forward one state off the main thread and hands the change to the
 * callback on the main thread: onComplete with the event, or onError when there was nothing to
 * redo, onCancel when the task was cancelled.
 */
public class RedoTask extends AsyncTask<Void, Void, ImageStateChangedEvent> {
    private final SessionManager sessionManager;
    private final ImageBufferCallback<ImageStateChangedEvent, Void, Void> callback;

    public RedoTask(@NonNull SessionManager sessionManager, @NonNull ImageBufferCallback<ImageStateChangedEvent, Void, Void> callback) {
        this.sessionManager = sessionManager;
        this.callback = callback;
    }

    @Override
    protected ImageStateChangedEvent doInBackground(Void... voids) {
        return sessionManager.redo();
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
