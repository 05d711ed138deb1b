/*
 * Runs the location permission flow. checkAndRequestLocation builds a request from
 * LocationPermissionHelper's two permission groups and subscribes to it. On grant it stores the
 * GPS setting and the asked flag, then tells the listener. When asked again, it shows a rationale
 * dialog, but only if the system says a rationale should be shown. The dialog's future is handed
 * back to the same permission callback. LocationPermissionCallback gets the dialog's show,
 * positive and negative events.
 */
package com.torletro.youcammakeup.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.annotation.NonNull;

import app.permissions.PermissionRequest;

import app.preferences.AppSettings;
import app.preferences.LocationPreferences;

import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.utility.LocationPermissionHelper;
import com.torletro.youcammakeup.utility.PermissionHelper;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import com.pf.common.utility.ConditionalGuards;

import com.pf.common.rx.ErrorHandler;

import futures.FutureUtils;

import java.util.List;

import kotlin.Pair;

public final class LocationPermissions {

    /**
     * Only delegates to savePromptState; it runs after a grant.
     */
    public static void suppressPrompt() {
        savePromptState();
    }

    /**
     * Returns the raw future from showPermissionDialog, which resolves to false when no dialog is
     * shown.
     */
    public static ListenableFuture requestLocationPermission(final Activity activity, final PermissionRequest permission, final LocationPermissionCallback locationPermissionCallback) {
        return showPermissionDialog(activity, permission, locationPermissionCallback);
    }

    @SuppressLint("CheckResult")
    public static void checkAndRequestLocation(final Activity activity, @NonNull final PermissionResultListener listener, @NonNull final LocationPermissionCallback locationPermissionCallback) {
        // The first list becomes the requested permissions and the second the extra ones.
        final Pair<List<String>, List<String>> permissionGroups = LocationPermissionHelper.getPermissionGroups();

        int errorMessageId = R.string.location_permission_fail;

        final PermissionRequest request = PermissionHelper.createDialog(activity, errorMessageId)
                .setPermissions(permissionGroups.getFirst())
                .extraPermissions(permissionGroups.getSecond())
                .build();

        // The returned subscription is not kept, hence the CheckResult suppression.
        request.createPermissionObservable().subscribe(new PermissionRequest.PermissionCallback(request) {
            @Override
            public void onGranted() {
                // Callbacks that arrive after the activity is no longer active do nothing.
                if (isStillActive()) {
                    suppressPrompt();
                    listener.onPermissionGranted();
                }
            }

            @Override
            public void requestAgain() {
                if (isStillActive()) {
                    // The dialog's future is attached to this same callback object, while
                    // onPermissionDenied fires at once, before the user answers the dialog.
                    FutureUtils.addCallback(requestLocationPermission(activity, request, locationPermissionCallback), this);
                    listener.onPermissionDenied();
                }
            }

            public final boolean isStillActive() {
                return ConditionalGuards.activityCondition(activity).isActive();
            }

        }, ErrorHandler.DEFAULT);
    }

    /**
     * Stores the GPS camera setting and marks the permission as asked.
     */
    public static void savePromptState() {
        // Marks GPS as on in camera settings and records that the permission was asked.
        AppSettings.putCameraSettingGps(true);
        PreferenceHelper.setGpsPermissionAsked();
    }

    public static boolean isLocationEnabled() {
        return LocationPermissionHelper.hasLocationPermission();
    }

    public interface LocationPermissionCallback {
        void onShown();

        void onPositive();

        void onNegative();
    }

    /**
     * Reports the click and dismisses the dialog, then ties the future to the result of
     * requestFromSettings.
     */
    public static void onPositiveClick(LocationPermissionCallback callback, SettableFuture<Boolean> future, PermissionRequest permission, DialogInterface dialog, int which) {
        callback.onPositive();
        dialog.dismiss();
        future.setFuture(permission.requestFromSettings());
    }

    /**
     * Reports the click, dismisses the dialog and resolves the future to false.
     */
    public static void onNegativeClick(LocationPermissionCallback callback, SettableFuture<Boolean> future, DialogInterface dialog, int which) {
        callback.onNegative();
        dialog.dismiss();
        future.set(false);
    }

    public static void onDialogShow(LocationPermissionCallback callback, DialogInterface dialog) {
        // The tutorial count is reset before onShown, so a callback that reads the count sees the
        // reset value.
        LocationPreferences.getInstance().resetShowLocationTutorialCount();
        callback.onShown();
    }

    public static ListenableFuture<Boolean> showPermissionDialog(final Activity activity, final PermissionRequest permission, final LocationPermissionCallback callback) {
        // Without a rationale, no dialog or callback runs and the result is an immediate false.
        if (PermissionRequest.shouldShowRationale(activity, permission.permissions)) {
            final SettableFuture<Boolean> future = SettableFuture.create();
            // With setCancelable(false), the dialog can only be closed by one of the two buttons,
            // and both of them settle the future.
            Dialog dialog = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                    .setMessage(R.string.location_permission_fail)
                    .setPositiveButton(R.string.location_promotion_setting_positive_text, (dialogInterface, which) -> onPositiveClick(callback, future, permission, dialogInterface, which))
                    .setNegativeButton(R.string.location_promotion_setting_negative_text, (dialogInterface, which) -> onNegativeClick(callback, future, dialogInterface, which))
                    .setCancelable(false)
                    .create();
            dialog.setOnShowListener(dialogInterface -> onDialogShow(callback, dialogInterface));
            dialog.show();
            return future;
        }
        return Futures.immediateFuture(false);
    }

    public interface PermissionResultListener {
        void onPermissionGranted();

        void onPermissionDenied();

        /**
         * A no-op listener for callers that ignore the outcome, as LocationPromotion does.
         */
        PermissionResultListener NONE = new PermissionResultListener() {
            @Override
            public void onPermissionGranted() {
            }

            @Override
            public void onPermissionDenied() {
            }
        };
    }
}
