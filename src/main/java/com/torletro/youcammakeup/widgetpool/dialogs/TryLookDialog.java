package com.torletro.youcammakeup.widgetpool.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.Nullable;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

/**
 * The edit menu's try-look popup: the popup message with a button to the store and one that goes on
 * with the menu item. Each button hands its own view to the listener the toolbar set.
 */
public class TryLookDialog extends AlertDialog {

    @Nullable
    private View.OnClickListener storeListener;
    @Nullable
    private View.OnClickListener continueListener;

    public TryLookDialog(Activity activity, String message) {
        super(activity);
        setMessage(message);
        setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.iap_subscribe_now),
                (dialog, which) -> onButton(storeListener, which));
        setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.bc_dialog_button_continue),
                (dialog, which) -> onButton(continueListener, which));
    }

    public void setStoreListener(@Nullable View.OnClickListener listener) {
        storeListener = listener;
    }

    public void setContinueListener(@Nullable View.OnClickListener listener) {
        continueListener = listener;
    }

    private void onButton(@Nullable View.OnClickListener listener, int which) {
        if (listener != null) {
            listener.onClick(getButton(which));
        }
    }
}
