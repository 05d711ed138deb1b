package com.torletro.youcammakeup.utility;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import app.permissions.PermissionRequest;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

/**
 * An enum with no constants, used only as a holder for static helpers.
 */
public enum PermissionHelper {;

    public static PermissionHelper[] all() { return new PermissionHelper[]{}; }

    /**
     * Sets no positive text and no alwaysShow(); use PermissionHelpBuilder for those.
     */
    public static PermissionRequest.PermissionRequestBuilder createDialog(@NonNull Activity activity, @StringRes int showHintMessage) {
        return PermissionRequest.newBuilder(activity)
                .hintMessage(activity.getString(showHintMessage))
                .goToSettingsText(activity.getString(R.string.bc_button_go_to_app_setting))
                .leaveText(activity.getString(R.string.bc_button_go_to_leave));
    }

}
