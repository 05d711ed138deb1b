/*
 * An enum with no constants, used only as a holder for static methods. createDialog returns a
 * PermissionRequest builder preset with the given hint text, alwaysShow, and go-to-settings,
 * got-it and leave button labels. Callers add permissions and finish behaviour before build().
 */
package com.torletro.youcammakeup.utility;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import app.permissions.PermissionRequest;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

public enum PermissionHelpBuilder {;
    /**
     * Always returns an empty array, since the enum declares no constants.
     */
    public static PermissionHelpBuilder[] all() { return new PermissionHelpBuilder[]{};}

    public static PermissionRequest.PermissionRequestBuilder createDialog(@NonNull Activity activity, @StringRes int showHintMessage) {
        return PermissionRequest.newBuilder(activity)
                .hintMessage(activity.getString(showHintMessage))
                .alwaysShow()
                .goToSettingsText(activity.getString(R.string.bc_button_go_to_app_setting))
                .positiveText(activity.getString(R.string.bc_live_dialog_got_it))
                .leaveText(activity.getString(R.string.bc_button_go_to_leave));
    }
}
