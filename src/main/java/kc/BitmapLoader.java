package kc;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.Nullable;

/**
 * Loads the default bitmap that EditViewActivity.refreshPreviewBitmap lays over the viewer as its
 * grid. There is no asset or resource for it, so there is none (the viewer's showGrid
 * takes a null bitmap).
 */
public final class BitmapLoader {
    private BitmapLoader() {
    }

    @Nullable
    public static Bitmap loadDefaultBitmap(Context context) {
        return null;
    }
}
