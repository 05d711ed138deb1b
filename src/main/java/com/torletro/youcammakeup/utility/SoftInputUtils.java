package com.torletro.youcammakeup.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

/**
 * A dialog that asks for a name with the soft keyboard, checks it and hands it to be saved.
 */
public final class SoftInputUtils {

    private SoftInputUtils() {
    }

    /** The outcome of checking an entered name. */
    public enum CheckResult {
        NAME_VALID,
        NAME_EMPTY,
        NAME_CONFLICT
    }

    /** How the dialog was left without a name. */
    public enum CancelType {
        /** The cancel button. */
        BUTTON,
        /** The back key or a touch outside the dialog. */
        DISMISS
    }

    /** What the dialog shows and what it does with the name. */
    public interface InputCallback {
        /** The name shown when the dialog is given none; null for an empty field. */
        @Nullable
        String getDefaultName();

        /** Shown on the field when the name is already taken. */
        String getConflictMessage();

        /** Shown once the name is saved. */
        String getSuccessMessage();

        void saveLook(String name);

        void onCancel(CancelType cancelType);
    }

    /** An input callback that checks the names before they are saved. */
    public interface NameChecker<T> extends InputCallback {
        CheckResult checkName(T name);
    }

    /**
     * Shows the dialog with the name. A name the callback checks as empty keeps the dialog open,
     * one it checks as taken shows the conflict message; any other is saved and the dialog closes.
     */
    @SuppressWarnings("unchecked")
    public static void showInput(@NonNull Activity activity, @Nullable String name, @NonNull final InputCallback callback) {
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setSingleLine(true);
        String initial = TextUtils.isEmpty(name) ? callback.getDefaultName() : name;
        if (initial != null) {
            input.setText(initial);
            input.setSelection(initial.length());
        }

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(input)
                .setPositiveButton(R.string.dialog_Ok, null)
                .setNegativeButton(R.string.dialog_Cancel, (d, which) -> callback.onCancel(CancelType.BUTTON))
                .setOnCancelListener(d -> callback.onCancel(CancelType.DISMISS))
                .create();
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String entered = input.getText().toString().trim();
            CheckResult result = callback instanceof NameChecker
                    ? ((NameChecker<String>) callback).checkName(entered)
                    : (entered.isEmpty() ? CheckResult.NAME_EMPTY : CheckResult.NAME_VALID);
            switch (result) {
                case NAME_EMPTY:
                    return;
                case NAME_CONFLICT:
                    input.setError(callback.getConflictMessage());
                    return;
                default:
                    callback.saveLook(entered);
                    dialog.dismiss();
                    String message = callback.getSuccessMessage();
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtils.show(message);
                    }
            }
        }));
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        dialog.show();
        input.requestFocus();
    }
}
