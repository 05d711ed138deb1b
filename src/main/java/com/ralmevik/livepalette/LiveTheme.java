/*
 * Static helpers that theme live camera views. They recolor backgrounds and text with fixed RGB
 * values while keeping a caller's alpha, apply named drawables through ThemeFix.background, and
 * resolve layouts and color lists by resource name through EditorPalette.resource. isCamera walks
 * a context's wrapper chain to decide whether a view belongs to CameraActivity, and the favorite
 * and look-background helpers branch on that answer.
 */
package com.ralmevik.livepalette;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torletro.youcammakeup.activity.CameraActivity;
import com.ralmevik.editorpalette.EditorPalette;
import com.ralmevik.editorpalette.ThemeFix;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import w.TintableImageView;

/*
 * Shared palette for the live camera screens.
 */
public final class LiveTheme {

    /**
     * Unwraps ContextWrapper base contexts, because a view's context may be a wrapper around the
     * activity. The depth counter allows at most 17 checks (depth 16 down to 0), and reaching a
     * context that is not a wrapper ends the loop with false.
     */
    public static boolean isCamera(Context context) {
        int depth = 16;

        while (context != null && depth-- >= 0) {
            if (context instanceof CameraActivity) {
                return true;
            }

            context = context instanceof android.content.ContextWrapper
                    ? ((android.content.ContextWrapper) context).getBaseContext()
                    : null;
        }

        return false;
    }

    public static void surface(View view, int opaqueColor) {
        // Only the alpha byte of opaqueColor is used, so 0x80123456 becomes 0x80FFF7F9.
        view.setBackgroundColor((opaqueColor & 0xFF000000) | 0x00FFF7F9);
    }

    public static void tab(TextView view) {
        Context context = view.getContext();
        view.setTextColor(ContextCompat.getColorStateList(
                context,
                EditorPalette.resource(
                        context,
                        "daily_live_tab_text",
                        "color")));
        ThemeFix.background(view, "daily_live_tab_pill");
    }

    public static void mainTab(View view, boolean active) {
        // The cast throws ClassCastException if view is not a TextView.
        TextView tab = (TextView) view;
        int color = active ? 0xFFFFFFFF : 0xFFA33150;
        String drawable = active
                ? "daily_live_main_selected"
                : "daily_live_main_clear";
        tab.setTextColor(color);
        ThemeFix.background(tab, drawable);
    }

    /* Tints the heart icon and its background by selection state. */
    public static void heart(TintableImageView icon) {
        // Reads the current selected state, so callers must update the selection before calling
        // for the tint to match.
        boolean active = icon.isSelected();
        int color = active ? 0xFFFFFFFF : 0xFFA33150;
        String drawable = active
                ? "daily_live_main_selected"
                : "daily_live_main_clear";
        icon.setColorFilter(ColorStateList.valueOf(color));
        ThemeFix.background(icon, drawable);
    }

    public static int finishLayout(Context context) {
        return EditorPalette.resource(
                context,
                "daily_live_lipstick_finish",
                "layout");
    }

    public static int resetLayout(Context context) {
        return EditorPalette.resource(
                context,
                "daily_live_reset_dialog",
                "layout");
    }

    public static int favoriteLayout(Context context) {
        if (!isCamera(context)) {
            // Outside CameraActivity the bundled layout is returned without a name lookup.
            return R.layout.dialog_looks_no_favorite_modern_single;
        }

        return EditorPalette.resource(
                context,
                "daily_live_favorite_hint",
                "layout");
    }

    /* Camera screens use the live look-strip color, keeping the incoming
     * alpha; other screens use the editor palette. */
    public static void lookBackground(View panel, int opaqueColor) {
        if (isCamera(panel.getContext())) {
            panel.setBackgroundColor((opaqueColor & 0xFF000000) | 0x00F06C89);
        } else {
            EditorPalette.lookBackground(panel, opaqueColor);
        }
    }
}
