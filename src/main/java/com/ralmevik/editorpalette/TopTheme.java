/*
 * Editor-only overrides for the top area. layout swaps four known layout ids for named
 * alternatives. offline restyles a dialog only when its message matches one of two network error
 * strings, and download restyles a download dialog's children by id name. Outside the editor every
 * method returns early, and layout hands back the key unchanged. The private helpers resolve id
 * names through EditorPalette.resource, which throws on a missing name.
 */
package com.ralmevik.editorpalette;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import w.dialogs.AlertDialog;

public final class TopTheme {
    public static int layout(Context context, int key) {
        if (!EditorPalette.isEditor(context)) {
            return key;
        }
        String name;
        // For example, toolbar_top becomes the daily_top_toolbar_top layout. Keys that are not
        // listed fall through and are returned unchanged.
        if (key == R.layout.toolbar_top) {
            name = "daily_top_toolbar_top";
        } else if (key == R.layout.face_switcher) {
            name = "daily_top_face_switcher";
        } else if (key == R.layout.fine_tune_feature_points_view) {
            name = "daily_top_fine_tune_feature_points_view";
        } else if (key == R.layout.manual_adjust_dialog) {
            name = "daily_top_manual_adjust_dialog";
        } else {
            return key;
        }
        int value = EditorPalette.resource(context, name, "layout");
        return value == 0 ? key : value;
    }

    public static void offline(AlertDialog dialog) {
        Context context = dialog.getActivity();
        if (!EditorPalette.isEditor(context)) {
            return;
        }
        View message = ThemeFix.view(dialog, "alertDialog_text");
        if (!(message instanceof TextView)) {
            return;
        }
        CharSequence text = ((TextView) message).getText();
        // The message is compared with both network strings by content. Any other dialog, even one
        // whose message is empty or null, is left untouched.
        if (!TextUtils.equals(text, context.getText(R.string.network_not_available))
                && !TextUtils.equals(text,
                context.getText(R.string.network_server_not_available))) {
            return;
        }
        // The card, message, title and cancel button are restyled, and the positive button keeps
        // whatever the dialog set.
        ThemeFix.background(ThemeFix.view(dialog, "pf_dialog_body"),
                "daily_top_offline_card");
        ThemeFix.text(dialog, "alertDialog_text", 0xFFA33150);
        ThemeFix.text(dialog, "alertDialog_title", 0xFFA33150);
        ThemeFix.background(ThemeFix.view(dialog,
                        "alertDialog_buttonNegative"),
                "exit_dialog_cancel_button_bg");
        ThemeFix.text(dialog, "alertDialog_buttonNegative", 0xFFD45D7C);
    }

    public static void download(View dialog) {
        // A null root or a non-editor context returns before any lookup, so none of the id names
        // is resolved in that case.
        if (dialog == null || !EditorPalette.isEditor(dialog.getContext())) {
            return;
        }
        background(dialog, "downloadDialogContainer",
                "daily_top_download_card");
        background(dialog, "laterDownloadBtn",
                "exit_dialog_cancel_button_bg");
        // A target that is missing or is not a TextView is skipped silently, but each id name must
        // still exist in resources.
        text(dialog, "askDownloadDescription", 0xFFA33150);
        text(dialog, "progessDescription", 0xFFA33150);
        text(dialog, "modelDownloadProgressText", 0xFFA33150);
        text(dialog, "cancelBtn", 0xFFD45D7C);
        text(dialog, "laterDownloadBtn", 0xFFD45D7C);
    }

    private static View find(View root, String name) {
        return root.findViewById(EditorPalette.resource(
                root.getContext(), name, "id"));
    }

    /**
     * Delegates to ThemeFix.background, which keeps the padding and ignores a view that was not
     * found.
     */
    private static void background(View root, String id, String drawable) {
        ThemeFix.background(find(root, id), drawable);
    }

    private static void text(View root, String id,
                             int color) {
        View view = find(root, id);
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        }
    }
}
