package com.torletro.youcammakeup.widgetpool.dialogs;

import android.app.Activity;
import android.app.AlertDialog;

import androidx.annotation.Nullable;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.utility.AppStoreLauncher;

/**
 * Tells the user that this version can't open what was asked and offers the app's store page:
 * OK opens the store page to install the new version, Cancel (or back) does not; the listener
 * hears which one.
 */
public class UpgradeDialog {

    public interface Listener {
        void onConfirm();

        void onCancel();
    }

    /** The same listener under the other name callers use. */
    public interface Callback extends Listener {
    }

    private final Activity activity;
    private final CharSequence message;
    @Nullable
    private Listener listener;
    @Nullable
    private AlertDialog dialog;

    public UpgradeDialog(Activity activity, CharSequence message) {
        this.activity = activity;
        this.message = message;
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    public void setCallback(@Nullable Listener callback) {
        setListener(callback);
    }

    public void show() {
        dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_Ok, (d, which) -> {
                    AppStoreLauncher.openAppStore(activity);
                    if (listener != null) {
                        listener.onConfirm();
                    }
                })
                .setNegativeButton(R.string.dialog_Cancel, (d, which) -> d.cancel())
                .setOnCancelListener(d -> {
                    if (listener != null) {
                        listener.onCancel();
                    }
                })
                .create();
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
