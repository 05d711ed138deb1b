/*
 * An enum with no constants that serves as a holder for one static factory. The factory
 * preconfigures a permission-request builder with a hint message and localized button texts.
 */
package com.renvivel.utility;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import app.permissions.PermissionRequest;


/**
 * Helping handle the permissions
 */
public enum PermissionHelperEx {
    /**
     * The lone semicolon declares zero constants, so this enum has no instances.
     */
    ;

    /**
     * Returns the builder without building it, so callers can add settings first. alwaysShow is
     * applied on every call. permissionHintsInt must name an existing string resource, or
     * getString throws.
     */
    public static PermissionRequest.PermissionRequestBuilder createPermissionDialog(@NonNull Activity activity, @StringRes int permissionHintsInt) {
        return PermissionRequest.newBuilder(activity)
                .hintMessage(activity.getString(permissionHintsInt))
                .alwaysShow()
                .goToSettingsText(activity.getString(R.string.bc_button_go_to_app_setting))
                .leaveText(activity.getString(R.string.bc_button_go_to_leave))
                .positiveText(activity.getString(R.string.bc_live_dialog_got_it));
    }
}
