/*
 * A text input handler for the third settings item. It marks the tapped view with an alert, stores
 * the entered value and sets the third changed flag.
 */
package com.torletro.youcammakeup.activity;

import android.content.DialogInterface;
import android.view.View;

import w.dialogs.AlertDialog;

public class ThirdValueInputListener extends AlertDialog.TextInputListener {

    public final TestSettingActivity2 activity;
    public final View view;

    public ThirdValueInputListener(TestSettingActivity2 activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onInput(DialogInterface dialog, int which, String value) {
        TestSettingActivity2.markAsAlert(activity, view);
        TestSettingActivity2.getThirdValueItem(activity).setValue(value);
        // createAdLoadTask reads this flag, so after this edit, apply cleans SKU data and caches.
        TestSettingActivity2.setThirdValueChanged(activity, true);
    }

}
