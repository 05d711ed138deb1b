package com.torletro.youcammakeup.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.Globals;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.restart.RestartService;
import com.pf.common.utility.Log;

import imaging.BitmapUtils;

/**
 * Wrapper to centralize our exception handling
 */
public class BitmapUtilsWrapper {

    /**
     * Load bitmap by the specific filePath
     *
     * @return Bitmap if success, otherwise null
     */
    public static Bitmap loadBitmap(@NonNull Context context, @Nullable String filePath) {
        // Uses the default decode options. A null path returns null.
        return loadBitmapSafely(context, filePath, BitmapUtils.DEFAULT_OPTIONS);
    }

    /**
     * Load bitmap by the specific filePath with BitmapFactory.Options
     *
     * @return Bitmap if success, otherwise null
     * @see com.torletro.youcammakeup.utility.BitmapUtilsWrapper#loadBitmap(android.content.Context, String)
     */
    public static Bitmap loadBitmapSafely(@NonNull Context context, @Nullable String filePath, @NonNull BitmapFactory.Options opts) {
        // Stays null when decoding runs out of memory, so callers get null after the restart has
        // been requested.
        Bitmap bitmap = null;
        try {
            if (filePath == null) {
                return null;
            }
            bitmap = BitmapUtils.decodeFile(context, filePath, opts);
        } catch (OutOfMemoryError err) {
            Log.errorWithThrowable(BitmapUtilsWrapper.class.getSimpleName(), "", err);
            // Running out of memory restarts the app with a low-memory message instead of
            // propagating the error.
            RestartService.restartWithMessage(Globals.getAppContext(), R.string.memory_low_cannot_apply);
        }
        return bitmap;
    }
}
