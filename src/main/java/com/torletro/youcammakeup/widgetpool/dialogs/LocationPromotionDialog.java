/*
 * Builds the location prompt as a platform AlertDialog: a fixed message with a positive and a
 * negative button, each wired to the listener the caller sets. The Builder holds all settings
 * until create() is called, and the caller shows the dialog.
 */
package com.torletro.youcammakeup.widgetpool.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

/**
 * The prompt that asks the user to allow the location (camera/LocationPromotion shows it): the
 * location message with the location prompt's positive and negative buttons, as
 * LocationPermissions' own prompt has them.
 */
public final class LocationPromotionDialog {

    private LocationPromotionDialog() {
    }

    public static final class Builder {
        private final Activity activity;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * Back press and outside touches close the prompt unless setCancelable2(false) is called.
         */
        private boolean cancelable = true;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setPositiveButtonListener(DialogInterface.OnClickListener listener) {
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButtonListener(DialogInterface.OnClickListener listener) {
            negativeListener = listener;
            return this;
        }

        public Builder setCancelable2(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Each call builds a new dialog from the current settings without showing it; a null
         * listener leaves that button only closing the dialog.
         */
        public Dialog create() {
            return new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                    .setMessage(R.string.permission_location_for_save_photo)
                    .setPositiveButton(R.string.location_promotion_setting_positive_text, positiveListener)
                    .setNegativeButton(R.string.location_promotion_setting_negative_text, negativeListener)
                    .setCancelable(cancelable)
                    .create();
        }
    }
}
