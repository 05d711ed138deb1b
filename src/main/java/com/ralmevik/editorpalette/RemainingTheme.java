/*
 * Assorted editor restyling. preview sets the GPU renderer's clear color in the editor,
 * bodyActions tints undo and redo image views found by id name, and showOffline shows a dialog and
 * restyles it through ThemeFix. All names go through EditorPalette.resource, so a name missing
 * from resources throws IllegalStateException instead of being skipped.
 */
package com.ralmevik.editorpalette;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.torletro.youcammakeup.kernelctrl.panzoomviewer.EditRoomGpuRenderer;

import w.dialogs.AlertDialog;

public final class RemainingTheme {
    public static void preview(View view, EditRoomGpuRenderer renderer) {
        if (!EditorPalette.isEditor(view.getContext())) {
            return;
        }
        // Only indices 0 to 2 of clearColor are written, and any other entries keep their values.
        renderer.clearColor[0] = 1f;
        renderer.clearColor[1] = 0.96862745f;
        renderer.clearColor[2] = 0.9764706f;
    }

    public static void bodyActions(View body) {
        // All four ids are looked up under the same root. Each that resolves to an ImageView gets
        // the tint, and other views are left as they are.
        tint(body, "EditViewUndoBtn");
        tint(body, "EditViewRedoBtn");
        tint(body, "UndoBtn");
        tint(body, "RedoBtn");
    }

    /**
     * Unlike ThemeFix.dialog, this method does not check isEditor, so this styling applies on
     * every screen.
     */
    public static AlertDialog showOffline(AlertDialog.Builder builder) {
        AlertDialog dialog = builder.show4();
        ThemeFix.background(ThemeFix.view(dialog, "pf_dialog_body"),
                "daily_fix_dialog_card");
        ThemeFix.background(ThemeFix.view(dialog,
                        "alertDialog_buttonNegative"),
                "exit_dialog_cancel_button_bg");
        ThemeFix.background(ThemeFix.view(dialog,
                        "alertDialog_buttonPositive"),
                "exit_dialog_exit_button_bg");
        ThemeFix.text(dialog, "alertDialog_title", 0xFFA33150);
        ThemeFix.text(dialog, "alertDialog_text", 0xFFA33150);
        ThemeFix.text(dialog, "alertDialog_buttonNegative", 0xFFD45D7C);
        ThemeFix.text(dialog, "alertDialog_buttonPositive", 0xFFFFFFFF);
        return dialog;
    }

    /**
     * A null root is ignored. If findViewById finds no view or a view that is not an ImageView,
     * the tint is skipped.
     */
    private static void tint(View root, String name) {
        if (root == null) {
            return;
        }
        Context context = root.getContext();
        View view = root.findViewById(
                EditorPalette.resource(context, name, "id"));
        if (view instanceof ImageView) {
            ((ImageView) view).setImageTintList(
                    context.getColorStateList(EditorPalette.resource(
                            context, "daily_fix_action_ink", "color")));
        }
    }
}
