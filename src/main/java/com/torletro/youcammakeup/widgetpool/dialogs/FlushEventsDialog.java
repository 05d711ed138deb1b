package com.torletro.youcammakeup.widgetpool.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import com.torletro.uma.minerix.EventQueueStatus;

/**
 * Shown while the analytics events still queued are sent (the consultation secret page's flush
 * button): it closes once none is pending, then runs the given action.
 */
public final class FlushEventsDialog extends Dialog {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable onSuccess;
    private final Runnable checkQueue = new Runnable() {
        @Override
        public void run() {
            if (EventQueueStatus.hasPendingEvents()) {
                handler.postDelayed(this, 500);
            } else {
                dismiss();
                onSuccess.run();
            }
        }
    };

    public FlushEventsDialog(Activity activity, Runnable onSuccess) {
        super(activity);
        this.onSuccess = onSuccess;
        setCancelable(false);
        setContentView(new ProgressBar(activity));
    }

    @Override
    protected void onStart() {
        super.onStart();
        handler.post(checkQueue);
    }

    @Override
    protected void onStop() {
        handler.removeCallbacks(checkQueue);
        super.onStop();
    }
}
