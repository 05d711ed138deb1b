/*
 * Shows a list dialog built from TITLES, and when an item is picked opens the matching URL string
 * with an ACTION_VIEW intent. The OK button only closes the dialog.
 */
package com.torletro.youcammakeup.widgetpool.about;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

/**
 * The About page's legal information: the terms of service and the privacy policy, each opened in
 * the browser when picked.
 */
public class LegalDialogFragment extends DialogFragment {

    /**
     * TITLES and URLS are parallel arrays: the index picked from TITLES indexes URLS, so both must
     * keep the same length and order.
     */
    private static final int[] TITLES = {R.string.bc_user_profile_terms, R.string.bc_user_profile_privacy};
    private static final int[] URLS = {R.string.bc_url_terms_of_service, R.string.bc_url_privacy_policy};

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final CharSequence[] items = new CharSequence[TITLES.length];
        for (int i = 0; i < TITLES.length; i++) {
            items[i] = getString(TITLES[i]);
        }
        // AlertDialog dismisses itself once an item is picked, so the dialog closes whether or not
        // a browser opens.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.about_page_legal_information)
                .setItems(items, (dialog, which) -> openUrl(URLS[which]))
                .setNegativeButton(R.string.dialog_Ok, null)
                .create();
    }

    private void openUrl(@StringRes int urlRes) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(urlRes))));
        } catch (ActivityNotFoundException e) {
            // No browser: the dialog just closes.
        }
    }
}
