/*
 * Decides whether to show the location promotion dialog from the stored share-photo dialog count.
 * It shows the dialog at most once per process, only when location permission is not yet granted
 * and the count is exactly 1, 4, 7 or 10. OK starts the LocationPermissions flow with a no-op
 * listener and a LocationTutorialCallback. Show, OK and cancel each send a YMKLocationPromoteEvent
 * carrying the promotion count.
 */
package com.torletro.youcammakeup.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import app.preferences.LocationPreferences;

import com.torletro.youcammakeup.clflurry.YMKLocationPromoteEvent;
import com.torletro.youcammakeup.widgetpool.dialogs.LocationPromotionDialog;
import com.google.common.collect.ImmutableList;

import java.util.Collections;

public final class LocationPromotion {

    /**
     * Static, so once a dialog has shown no instance shows another while the process lives.
     */
    public static boolean promptShown;
    /**
     * Makes the reset below run only on the first check in the process.
     */
    public static boolean promptChecked;

    public final ImmutableList<Long> thresholds = ImmutableList.of(1L, 4L, 7L, 10L);
    /**
     * Evaluates to 10.
     */
    public final long maxThreshold = Collections.max(thresholds);


    public void checkPromote(Activity activity) {
        if (!promptChecked) {
            promptChecked = true;

            // On that first check a count of 10 or less is reset before shouldShowPromote reads
            // it.
            if (isWithinThreshold()) {
                LocationPreferences.getInstance().resetShowSharePhotoDialogCount();
            }
        }

        // check if already granted location permission
        if (LocationPermissions.isLocationEnabled()) {
            // No promotion is needed when the permission is already held.
            return;
        }
        if (shouldShowPromote()) {
            showPromoteDialog(activity);
        }
    }

    public final boolean isWithinThreshold() {
        return LocationPreferences.getInstance().getShowSharePhotoDialogCount() <= maxThreshold;
    }

    public static long getCount() {
        return LocationPreferences.getInstance().getShowLocationPromotionCount();
    }

    public static void onCancelClick(DialogInterface dialog, int which) {
        new YMKLocationPromoteEvent.Builder(YMKLocationPromoteEvent.Operation.CANCEL)
                .setPopupTimes(getCount())
                .send();
        dialog.dismiss();
    }

    public final boolean shouldShowPromote() {
        long count = LocationPreferences.getInstance().getShowSharePhotoDialogCount();
        // Only exact matches qualify, e.g. a count of 4 shows the dialog but 5 does not.
        return !promptShown && thresholds.contains(count);
    }

    public static void onOkClick(final Activity activity, DialogInterface dialog, int which) {
        new YMKLocationPromoteEvent.Builder(YMKLocationPromoteEvent.Operation.OK)
                .setPopupTimes(getCount())
                .send();
        dialog.dismiss();
        // The permission result is ignored; only the tutorial events are reported.
        LocationPermissions.checkAndRequestLocation(activity, LocationPermissions.PermissionResultListener.NONE, new LocationTutorialCallback());
    }

    public static void onShow(DialogInterface dialog) {
        // The reset runs before the event reads getCount, so the SHOW event carries the reset
        // value.
        LocationPreferences.getInstance().resetShowLocationPromotionCount();
        new YMKLocationPromoteEvent.Builder(YMKLocationPromoteEvent.Operation.SHOW)
                .setPopupTimes(getCount())
                .send();
    }

    public static void showPromoteDialog(final Activity activity) {
        Dialog dialog = new LocationPromotionDialog.Builder(activity)
                .setNegativeButtonListener((dialogInterface, which) -> onCancelClick(dialogInterface, which))
                .setPositiveButtonListener((dialogInterface, which) -> onOkClick(activity, dialogInterface, which))
                .setCancelable2(false)
                .create();

        dialog.setOnShowListener(LocationPromotion::onShow);
        dialog.show();
        // Set after show, which blocks later calls through shouldShowPromote.
        promptShown = true;
    }
}
