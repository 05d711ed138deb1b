package com.torletro.youcammakeup.widgetpool.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.pf.common.utility.Log;

import app.multilayer.BaseDialogFragment;

/**
 * The share sheet for a saved photo or video: from its arguments (BUNDLE_KEY_URI, BUNDLE_KEY_SHARE_TYPE,
 * default image/*, BUNDLE_KEY_TITLE, BUNDLE_KEY_MESSAGE) it opens the system chooser with ACTION_SEND, then
 * closes itself; the dismiss listener hears it close.
 */
public class ShareDialog2 extends BaseDialogFragment {

    private static final String TAG = "ShareDialog2";
    public static final String BUNDLE_KEY_URI = "BUNDLE_KEY_URI";
    public static final String BUNDLE_KEY_SHARE_TYPE = "BUNDLE_KEY_SHARE_TYPE";
    public static final String BUNDLE_KEY_TITLE = "BUNDLE_KEY_TITLE";
    public static final String BUNDLE_KEY_MESSAGE = "BUNDLE_KEY_MESSAGE";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            openChooser();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The chooser is the share UI; this dialog only carries the request and its dismiss callback.
        dismissAllowingStateLoss();
    }

    /**
     * Told when the print-kiosk share setting has loaded: the system chooser this sheet opens lists
     * the share targets itself, so there is nothing to add.
     */
    public void onShareReady() {
    }

    private void openChooser() {
        final Bundle args = getArguments() != null ? getArguments() : Bundle.EMPTY;
        final Uri uri = args.getParcelable(BUNDLE_KEY_URI);
        if (uri == null) {
            Log.warn(TAG, "nothing to share");
            return;
        }
        final String type = args.getString(BUNDLE_KEY_SHARE_TYPE, "image/*");
        final Intent send = new Intent(Intent.ACTION_SEND)
                .setType(type)
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        final String message = args.getString(BUNDLE_KEY_MESSAGE);
        if (!TextUtils.isEmpty(message)) {
            send.putExtra(Intent.EXTRA_TEXT, message);
        }
        try {
            startActivity(Intent.createChooser(send, args.getString(BUNDLE_KEY_TITLE)));
        } catch (ActivityNotFoundException e) {
            Log.error(TAG, "no app can share " + type);
        }
    }
}
