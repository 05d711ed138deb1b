/*
 * An enum with no constants, holding static permission helpers. createDialog, and its alias
 * builder, preset a PermissionRequest builder with the hint, go-to-settings and leave texts,
 * without alwaysShow or a positive label, unlike PermissionHelpBuilder. The hasPermission(s)
 * overloads pass single, varargs or collection input straight to PermissionRequest.hasPermissions.
 */
package com.torletro.youcammakeup.utility;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import app.permissions.PermissionRequest;

import java.util.Collection;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

public enum PermissionHelper {;

    /**
     * Always an empty array, since there are no constants.
     */
    public static PermissionHelper[] all() { return new PermissionHelper[]{}; }

    public static PermissionRequest.PermissionRequestBuilder createDialog(@NonNull Activity activity, @StringRes int showHintMessage) {
        return PermissionRequest.newBuilder(activity)
                .hintMessage(activity.getString(showHintMessage))
                .goToSettingsText(activity.getString(R.string.bc_button_go_to_app_setting))
                .leaveText(activity.getString(R.string.bc_button_go_to_leave));
    }

    // The names other screens call these by.
    public static PermissionRequest.PermissionRequestBuilder builder(@NonNull Activity activity, @StringRes int showHintMessage) {
        // Same result as createDialog.
        return createDialog(activity, showHintMessage);
    }

    public static boolean hasPermission(Context context, String permission) {
        return PermissionRequest.hasPermissions(context, permission);
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        return PermissionRequest.hasPermissions(context, permissions);
    }

    public static boolean hasPermissions(Context context, Collection<String> permissions) {
        return PermissionRequest.hasPermissions(context, permissions);
    }

}
