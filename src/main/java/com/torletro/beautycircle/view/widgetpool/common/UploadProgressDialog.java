/*
 * Shows upload progress in a layout the caller supplies, finding its title, percentage, bar and
 * cancel button by id. Each setter stores its value and calls refresh, which pushes the title, bar
 * state and percentage text to whichever of those views the layout has.
 */
package com.torletro.beautycircle.view.widgetpool.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

/**
 * A progress dialog in a given layout: a title, a bar with its percentage and a cancel button.
 * It is indeterminate until the first progress value arrives.
 */
public class UploadProgressDialog extends Dialog {
    private TextView titleView;
    private TextView percentView;
    private ProgressBar progressBar;
    private CharSequence title;
    private int max = 100;
    private int progress;
    private boolean indeterminate = true;
    private DialogInterface.OnClickListener cancelClickListener;

    public UploadProgressDialog(Context context, int layoutRes) {
        super(context);
        // Must come before setContentView, because Android only accepts window features before the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutRes);
        titleView = findViewById(R.id.bc_upload_dialog_message);
        percentView = findViewById(R.id.bc_upload_dialog_progress_message);
        progressBar = findViewById(R.id.bc_upload_dialog_progressbar);
        View cancel = findViewById(R.id.bc_upload_dialog_cancel_btn);
        if (cancel != null) {
            cancel.setOnClickListener(v -> {
                if (cancelClickListener != null) {
                    // The listener hears BUTTON_NEGATIVE, and then the dialog dismisses itself
                    // whether or not a listener is set.
                    cancelClickListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
                }
                dismiss();
            });
        }
        refresh();
    }

    public void setProgressTitle(CharSequence title) {
        this.title = title;
        refresh();
    }

    public void setOnCancelClickListener(DialogInterface.OnClickListener listener) {
        cancelClickListener = listener;
    }

    public void setMax(int max) {
        // Kept at 1 or more so the percentage division in refresh never divides by zero.
        this.max = Math.max(1, max);
        refresh();
    }

    /** Also read by property animators as "Progress". */
    public void setProgress(int progress) {
        // Clamped into 0..max. The first call ends the indeterminate state for good, as nothing
        // sets it back.
        this.progress = Math.max(0, Math.min(max, progress));
        indeterminate = false;
        refresh();
    }

    public int getProgress() {
        return progress;
    }

    public boolean isIndeterminate() {
        return indeterminate;
    }

    private void refresh() {
        if (titleView != null) {
            titleView.setText(title);
        }
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
            progressBar.setMax(max);
            progressBar.setProgress(progress);
        }
        if (percentView != null) {
            // Integer percentage of max: progress 37 with max 200 gives 3700 / 200 = 18%. It stays
            // blank while indeterminate.
            percentView.setText(indeterminate ? "" : (progress * 100 / max) + "%");
        }
    }
}
