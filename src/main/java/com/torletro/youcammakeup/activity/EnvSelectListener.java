/*
 * A dialog choice handler that stores the chosen store download category in the test config and
 * shows the same text on the settings item.
 */
package com.torletro.youcammakeup.activity;

import android.content.DialogInterface;

import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;

import java.util.List;

public class EnvSelectListener implements DialogInterface.OnClickListener {
    public final TestSettingActivity2 activity;
    public final List envNames;

    public EnvSelectListener(TestSettingActivity2 activity, List envNames) {
        this.activity = activity;
        this.envNames = envNames;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which indexes envNames directly, so the list must be in the same order as the choices
        // shown in the dialog; each element is cast to String.
        TestConfigHelper.getInstance().setStoreDownloadCategory((String) envNames.get(which));
        TestSettingActivity2.getDownloadCategoryItem(activity).setValue((CharSequence) (envNames.get(which)));
    }
}
