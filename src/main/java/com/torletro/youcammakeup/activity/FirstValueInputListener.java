/*
 * A text input handler that writes the entered value to the first settings item, flags it as
 * changed and marks the tapped view with an alert.
 */
package com.torletro.youcammakeup.activity;

import android.content.DialogInterface;
import android.view.View;

import w.dialogs.AlertDialog;

public class FirstValueInputListener extends AlertDialog.TextInputListener {

    public final TestSettingActivity2 activity;
    public final View view;

    public FirstValueInputListener(TestSettingActivity2 activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onInput(DialogInterface dialog, int which, String value) {
        TestSettingActivity2.getFirstValueItem(activity).setValue(value);
        // createAdLoadTask reads this flag, so after this edit, apply cleans SKU data and caches.
        TestSettingActivity2.setFirstValueChanged(activity, true);
        TestSettingActivity2.markAsAlert(activity, view);
    }
}
