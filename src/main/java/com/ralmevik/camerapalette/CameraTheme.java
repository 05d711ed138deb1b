/*
 * Supplies camera-screen theming. One method returns a layout id that EditorPalette.resource looks
 * up by name. The other sets a per-view tint that is cleared once the item is consumed.
 */
package com.ralmevik.camerapalette;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

import com.ralmevik.editorpalette.EditorPalette;

public final class CameraTheme {
    public static int slimLayout(Context context) {
        return EditorPalette.resource(
                context, "daily_camera_slim_base", "layout");
    }

    /**
     * When consumed is false, each color channel is scaled and offset. For example, red becomes
     * 0.3608*r + 163, so black maps to (163, 49, 80). Alpha passes through unchanged.
     */
    public static void detail(ImageView view, boolean consumed) {
        if (consumed) {
            view.clearColorFilter();
        } else {
            ColorMatrix m = new ColorMatrix(new float[]{
                    0.36078432f, 0f, 0f, 0f, 163f,
                    0f, 0.80784315f, 0f, 0f, 49f,
                    0f, 0f, 0.6862745f, 0f, 80f,
                    0f, 0f, 0f, 1f, 0f});
            view.setColorFilter(new ColorMatrixColorFilter(m));
        }
    }
}
