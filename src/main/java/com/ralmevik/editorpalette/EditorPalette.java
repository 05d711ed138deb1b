/*
 * Central helper for editor-screen theming. isEditor walks the context chain to decide whether a
 * view belongs to the editor activity, and tab, icon and lookBackground change their styling based
 * on that answer. resource and favoriteLayout run whatever the context. Resources are looked up by
 * name at runtime, and resource throws instead of returning 0.
 */
package com.ralmevik.editorpalette;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletro.youcammakeup.activity.EditViewActivity;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

public final class EditorPalette {
    /**
     * getIdentifier returns 0 when no resource of that name and type exists in the app package.
     * That case throws with the missing name, so a wrong name fails at once instead of yielding an
     * invalid id.
     */
    public static int resource(Context context, String name,
                               String type) {
        int value = context.getResources().getIdentifier(name, type,
                context.getPackageName());
        if (value == 0) {
            throw new IllegalStateException(name);
        }
        return value;
    }

    // Unwraps up to 16 context wrappers looking for the editor activity.
    public static boolean isEditor(Context context) {
        // The loop stops as soon as an EditViewActivity is found, including when it is the passed
        // context itself. A context that is not a ContextWrapper ends the search with false.
        int depth = 16;
        Context current = context;
        while (!(current instanceof EditViewActivity)) {
            if (!(current instanceof ContextWrapper) || depth-- <= 0) {
                return false;
            }
            current = ((ContextWrapper) current).getBaseContext();
        }
        return true;
    }

    public static void tab(TextView view) {
        Context context = view.getContext();
        if (!isEditor(context)) {
            return;
        }
        // The tab color is a ColorStateList so the text follows view states. Because
        // duplicate-parent-state is enabled below, those states come from the parent.
        int textColor = resource(context, "daily_editor_tab_text", "color");
        view.setTextColor(context.getResources().getColorStateList(textColor));
        // The view whose id is camera_lipstick_pattern_text gets the finish pill, and every other
        // tab gets the tab pill.
        int background = resource(
                context,
                view.getId() == R.id.camera_lipstick_pattern_text
                        ? "daily_editor_finish_pill"
                        : "daily_editor_tab_pill",
                "drawable");
        // Padding is saved first because setBackgroundResource can replace it with the drawable's
        // own padding. It is restored right after.
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        view.setBackgroundResource(background);
        view.setPadding(left, top, right, bottom);
        view.setDuplicateParentStateEnabled(true);
    }

    public static void icon(ImageView view) {
        if (!isEditor(view.getContext())) {
            return;
        }
        // Any one of activated, selected or pressed clears the filter so the icon shows its own
        // colors. Otherwise the same scale-and-offset matrix as CameraTheme.detail is applied.
        for (int state : view.getDrawableState()) {
            if (state == android.R.attr.state_activated
                    || state == android.R.attr.state_selected
                    || state == android.R.attr.state_pressed) {
                view.clearColorFilter();
                return;
            }
        }
        ColorMatrix m = new ColorMatrix(new float[]{
                0.36078432f, 0f, 0f, 0f, 163f,
                0f, 0.80784315f, 0f, 0f, 49f,
                0f, 0f, 0.6862745f, 0f, 80f,
                0f, 0f, 0f, 1f, 0f});
        view.setColorFilter(new ColorMatrixColorFilter(m));
    }

    public static void lookBackground(View view, int faceBackground) {
        // Inside the editor the caller's face background is ignored and a fixed color is used
        // instead.
        view.setBackgroundColor(isEditor(view.getContext()) ? 0xFFF06C89
                : faceBackground);
    }

    /**
     * Throws IllegalStateException if the layout name is missing, whatever the context.
     */
    public static int favoriteLayout(Context context) {
        return resource(
                context, "daily_editor_favorite_hint", "layout");
    }
}
