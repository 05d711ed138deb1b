/*
 * Passes each outcome of the consent dialog on to the screen's BipaDialogCallback, whose default
 * methods then hand it down their chain of names. It also opens the links in the dialog's text in
 * whatever app views them. The activity and callback are fixed at construction.
 */
package com.torletro.youcammakeup.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import app.lanmelor.ConsentDialogListener;
import com.pf.common.utility.Log;

/**
 * Hands the consent dialog's outcome to the screen's {@link BipaDialogCallback}, and opens the
 * links of the dialog's text.
 */
public class BipaDialogPresenter implements ConsentDialogListener {

    private static final String TAG = "BipaDialogPresenter";

    private final Activity activity;
    private final BipaDialogCallback callback;

    public BipaDialogPresenter(@NonNull Activity activity, @NonNull BipaDialogCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onAccepted() {
        callback.onAccepted();
    }

    @Override
    public void onDeclined() {
        callback.onDeclined();
    }

    @Override
    public void onSkipped() {
        // A skipped dialog reaches the callback as a dismissal, the case where no consent was
        // asked.
        callback.onDismissed();
    }

    @Override
    public void onShown() {
        Log.debug(TAG, "consent dialog shown");
    }

    @Override
    public void onLinkClicked(@NonNull String title, @NonNull String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.warnWithThrowable(TAG, "no app opens " + title, e);
        }
    }
}
