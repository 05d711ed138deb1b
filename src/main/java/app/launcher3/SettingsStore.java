package app.launcher3;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.database.FileInfo;

import app.multilayer.QueryConstants;

/**
 * Looks up media store files by their id, path or uri. A library photo's app image id is its
 * media id (see ImageIdValidator).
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

    /** The media id and path of a file, or null when the store holds no such file. */
    @Nullable
    public FileInfo query(long mediaId) {
        final ImageInfo info = getImageInfo(mediaId);
        return info != null ? new FileInfo(mediaId, false, info.getPath()) : null;
    }

    /** The media id of the file at the given path, or null when the store holds none. */
    @Nullable
    public Long findImageId(String path) {
        return queryLong(MediaColumns._ID, MediaColumns.DATA + "=?", path);
    }

    /**
     * The media id a uri names: a media store content uri carries it as its last segment; a file
     * uri is looked up by its path. Null when neither gives one.
     */
    @Nullable
    public Long getMediaId(Uri uri) {
        if ("content".equals(uri.getScheme()) && "media".equals(uri.getAuthority())) {
            final String id = uri.getLastPathSegment();
            return id != null && TextUtils.isDigitsOnly(id) && !id.isEmpty() ? Long.valueOf(id) : null;
        }
        return uri.getPath() != null ? findImageId(uri.getPath()) : null;
    }

    /** The album (bucket) id of a media file, or null when the store holds no such file. */
    @Nullable
    public Long getAlbumId(long fileId) {
        return queryLong(MediaStoreColumns.getBucketId(), MediaColumns._ID + "=?", String.valueOf(fileId));
    }

    @Nullable
    private static Long queryLong(String column, String selection, String arg) {
        try (Cursor cursor = Globals.getInstance().getContentResolver().query(
                QueryConstants.filesUri, new String[]{column}, selection, new String[]{arg}, null)) {
            if (cursor == null || !cursor.moveToFirst() || cursor.isNull(0)) {
                return null;
            }
            return cursor.getLong(0);
        }
    }
}
