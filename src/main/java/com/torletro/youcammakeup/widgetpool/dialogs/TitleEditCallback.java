/*
 * Receives a new look name from the title-edit soft input and lets the validator base class save
 * it. It then updates the dialog's title text and tells an EditViewActivity host which look
 * changed.
 */
package com.torletro.youcammakeup.widgetpool.dialogs;

import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.activity.EditViewActivity;
import com.pf.ymk.model.YMKPrimitiveData;

import looks.LooksImageAdapter;

public class TitleEditCallback extends LooksImageAdapter.MyLookNameValidator {
    @NonNull
    private final DetailDialog dialog;
    private final TextView titleView;

    public TitleEditCallback(@NonNull DetailDialog dialog, YMKPrimitiveData.Payload2 payload2, TextView titleView) {
        super(payload2);
        this.dialog = dialog;
        this.titleView = titleView;
    }

    /**
     * Updates the shown title only after the base class has handled saving; only an
     * EditViewActivity host gets the look guid.
     */
    @Override
    public void saveLook(String title) {
        super.saveLook(title);
        titleView.setText(title);
        if (dialog.getActivity() instanceof EditViewActivity) {
            ((EditViewActivity) dialog.getActivity()).onLookTitleChanged(dialog.makeupState.getLookGuid());
        }
    }
}
