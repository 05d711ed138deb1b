package app.launcher3;

import android.database.Cursor;
import android.provider.MediaStore.MediaColumns;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.Globals;

import app.multilayer.QueryConstants;

/**
 * Looks up media store files by their id.
 */
public class SettingsStore {

    /**
     * The file of the given media store id, or null when the store holds no such file or no path
     * for it.
     */
    @Nullable
    public ImageInfo getImageInfo(long mediaId) {
        try (Cursor cursor = Globals.getInstance().getContentResolver().query(
                QueryConstants.filesUri,
                new String[]{MediaColumns.DATA},
                MediaColumns._ID + "=?",
                new String[]{String.valueOf(mediaId)},
                null)) {
            if (cursor == null || !cursor.moveToFirst() || cursor.isNull(0)) {
                return null;
            }
            return new ImageInfo(cursor.getString(0));
        }
    }
}
