package uistate;

import android.app.Activity;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

import com.pf.common.utility.ConditionalGuards;

import w.dialogs.BusyIndicatorDialog;

/**
 * The loading (busy) dialog that a panel shows while it reloads its list: one dialog at a time,
 * shown by {@link #show(Activity)} and closed by {@link #close()}.
 */
public final class LoadingDialogs {
    public static final LoadingDialogs SHARED = new LoadingDialogs();

    @Nullable
    private BusyIndicatorDialog dialog;

    @MainThread
    public void show(@Nullable Activity activity) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        if (activity == null || !ConditionalGuards.activityCondition(activity).isValid()) {
            return;
        }
        dialog = new BusyIndicatorDialog.Builder(activity).build();
        dialog.show();
    }

    @MainThread
    public void close() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
