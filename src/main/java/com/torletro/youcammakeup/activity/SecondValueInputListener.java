/*
 * A text input handler that stores the entered value in the second settings item and marks the
 * tapped view with an alert.
 */
package com.torletro.youcammakeup.activity;

import android.content.DialogInterface;
import android.view.View;

import w.dialogs.AlertDialog;

public class SecondValueInputListener extends AlertDialog.TextInputListener {

    public final TestSettingActivity2 activity;
    public final View view;

    public SecondValueInputListener(TestSettingActivity2 activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onInput(DialogInterface dialog, int which, String value) {
        // Unlike the first and third inputs, no changed flag is set, so an edit here alone does
        // not make apply clean caches.
        TestSettingActivity2.getSecondValueItem(activity).setValue(value);
        TestSettingActivity2.markAsAlert(activity, view);
    }

}
