package cameracore;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A camera task: doInBackground runs on the camera worker thread (one thread, so opens and closes
 * run in the order they were started), then onSuccess or, when it threw, onFailure runs on the main
 * thread.
 */
public abstract class PelneVelRepository<Params, Progress, Result> {
    private static final Executor WORKER = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public abstract Result doInBackground(Params[] params);

    public void onSuccess(Result result) {
    }

    public void onFailure(Throwable error) {
    }

    @SafeVarargs
    public final void execute(final Params... params) {
        WORKER.execute(() -> {
            try {
                final Result result = doInBackground(params);
                MAIN.post(() -> onSuccess(result));
            } catch (final Throwable error) {
                MAIN.post(() -> onFailure(error));
            }
        });
    }
}
