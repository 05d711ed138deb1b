/*
 * Dialog click handler that deletes the saved session and then continues the activity's back-press
 * handling, whichever button it is attached to.
 */
package com.torletro.youcammakeup.activity;

import android.content.DialogInterface;

import com.torletro.youcammakeup.utility.SessionRestoreUtil;

public class SessionRestoreClickListener implements DialogInterface.OnClickListener {
    private final EditViewActivity activity;

    public SessionRestoreClickListener(EditViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        SessionRestoreUtil.deleteSession();
        activity.handleBackPress();
    }
}
