package com.torletro.youcammakeup.widgetpool.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

/**
 * Tells the user that the palette was saved to the favourites; closes on OK.
 */
public class PaletteSavedDialog extends AlertDialog {

    public PaletteSavedDialog(Activity activity) {
        super(activity);
        setMessage(activity.getString(R.string.common_saved_successfully));
        setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.dialog_Ok), (DialogInterface.OnClickListener) null);
    }
}
