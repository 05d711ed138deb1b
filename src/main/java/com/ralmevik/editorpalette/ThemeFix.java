/*
 * Restyles alert dialogs after they are shown. showApply and showFavorite call builder.show4 and
 * then pass the result to dialog, which acts only inside the editor. view finds a dialog child by
 * id name, and background and text apply a drawable or color to one view while tolerating a
 * missing view. Styling always runs on the dialog that show4 returned.
 */
package com.ralmevik.editorpalette;

import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import w.dialogs.AlertDialog;

public final class ThemeFix {
    public static AlertDialog showApply(AlertDialog.Builder builder) {
        AlertDialog dialog = builder.show4();
        dialog(dialog, true);
        return dialog;
    }

    public static AlertDialog showFavorite(AlertDialog.Builder builder) {
        AlertDialog dialog = builder.show4();
        dialog(dialog, false);
        return dialog;
    }

    /**
     * Id names go through EditorPalette.resource, so an unknown name throws. A known id that is
     * absent from this dialog gives null.
     */
    public static View view(AlertDialog dialog, String name) {
        return dialog.findViewById(EditorPalette.resource(
                dialog.getContext(), name, "id"));
    }

    /**
     * A null view is ignored, so callers can pass view(...) results straight in. Padding is saved
     * and restored because setBackgroundResource can reset it from the new drawable.
     */
    public static void background(View view, String name) {
        if (view == null) {
            return;
        }
        int background = EditorPalette.resource(view.getContext(), name,
                "drawable");
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        view.setBackgroundResource(background);
        view.setPadding(left, top, right, bottom);
    }

    public static void text(AlertDialog dialog, String name, int color) {
        View view = view(dialog, name);
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        }
    }

    /**
     * The message view's parent is treated as the card, so its background changes rather than the
     * dialog root's. Without a message view nothing is styled. With apply false only the message
     * color changes; with apply true the title, cancel text and cancel background change as well.
     */
    public static void dialog(AlertDialog dialog, boolean apply) {
        if (!EditorPalette.isEditor(dialog.getActivity())) {
            return;
        }
        View message = view(dialog, "alertDialog_text");
        if (message == null) {
            return;
        }
        ViewParent parent = message.getParent();
        if (parent instanceof View) {
            background((View) parent, "daily_fix_dialog_card");
        }
        int messageColor = apply ? 0xFFB56B7E : 0xFFA33150;
        text(dialog, "alertDialog_text", messageColor);
        if (!apply) {
            return;
        }
        text(dialog, "alertDialog_title", 0xFFA33150);
        text(dialog, "alertDialog_buttonNegative", 0xFFD45D7C);
        background(view(dialog, "alertDialog_buttonNegative"),
                "daily_fix_dialog_cancel");
    }
}
