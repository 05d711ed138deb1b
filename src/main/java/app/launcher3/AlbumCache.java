package app.launcher3;

import android.database.Cursor;
import android.provider.MediaStore.Files.FileColumns;
import android.provider.MediaStore.MediaColumns;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.activity.LibraryPickerActivity;
import com.torletro.youcammakeup.database.FileInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.multilayer.QueryConstants;

/**
 * The photo library's albums and their files, read from the media store: an album is a bucket
 * (folder), its files come newest first, and the newest is its cover.
 */
public class AlbumCache {
    private static final String[] FILE_COLUMNS = new String[]{
            MediaColumns._ID, MediaColumns.DATA, FileColumns.MEDIA_TYPE, MediaStoreColumns.getDuration()
    };

    /**
     * The albums that hold files of the query type, newest first. The album page leaves out the
     * app's own cache folders (excludeCacheFolders); a lookup of a sample album keeps them.
     * The list may be added to.
     */
    public List<ItemInfo> queryAlbums(boolean excludeCacheFolders, LibraryPickerActivity.QueryType queryType) {
        final Map<Long, Integer> counts = new LinkedHashMap<>();
        final Map<Long, String> names = new LinkedHashMap<>();
        final Map<Long, FileInfo> covers = new LinkedHashMap<>();
        try (Cursor cursor = query(QueryConstants.projectionColumns, QueryConstants.buildMediaTypeSelection(queryType), null)) {
            while (cursor != null && cursor.moveToNext()) {
                final String path = cursor.getString(3);
                if (path == null || (excludeCacheFolders && isInCacheFolder(path))) {
                    continue;
                }
                final long bucketId = cursor.getLong(0);
                if (!covers.containsKey(bucketId)) {
                    names.put(bucketId, cursor.getString(1));
                    covers.put(bucketId, new FileInfo(cursor.getLong(2), queryType == LibraryPickerActivity.QueryType.VIDEO, path));
                }
                final Integer count = counts.get(bucketId);
                counts.put(bucketId, count == null ? 1 : count + 1);
            }
        }
        final List<ItemInfo> albums = new ArrayList<>();
        for (Map.Entry<Long, FileInfo> cover : covers.entrySet()) {
            final long bucketId = cover.getKey();
            albums.add(new ItemInfo(bucketId, names.get(bucketId), counts.get(bucketId), cover.getValue(),
                    -1, null, 0, false));
        }
        return albums;
    }

    /** The album's files of the query type, newest first (empty for an unknown album). */
    public FileInfo[] getFileInfos(long albumId, LibraryPickerActivity.QueryType queryType) {
        final List<FileInfo> files = new ArrayList<>();
        final String selection = "(" + QueryConstants.buildMediaTypeSelection(queryType) + ") AND "
                + MediaStoreColumns.getBucketId() + "=?";
        try (Cursor cursor = query(FILE_COLUMNS, selection, new String[]{String.valueOf(albumId)})) {
            while (cursor != null && cursor.moveToNext()) {
                if (cursor.isNull(1)) {
                    continue;
                }
                final boolean isVideo = cursor.getInt(2) == FileColumns.MEDIA_TYPE_VIDEO;
                files.add(new FileInfo(cursor.getLong(0), isVideo, cursor.getString(1),
                        isVideo ? formatDuration(cursor.getLong(3)) : ""));
            }
        }
        return files.toArray(new FileInfo[0]);
    }

    public FileInfo[] queryFiles(long albumId, LibraryPickerActivity.QueryType queryType) {
        return getFileInfos(albumId, queryType);
    }

    public FileInfo[] query(long albumId, LibraryPickerActivity.QueryType queryType) {
        return getFileInfos(albumId, queryType);
    }

    /** The row of a media file with PhotoRecord's columns (read it with CursorUtils.toPhotoRecord). */
    @Nullable
    public Cursor getPhotoCursor(long fileId) {
        return PhotoRecord.query(MediaColumns._ID + "=?", String.valueOf(fileId));
    }

    /** The path of a media file, or null when the store holds none. */
    @Nullable
    public String getFilePath(long fileId) {
        final PhotoRecord record = CursorUtils.toPhotoRecord(getPhotoCursor(fileId));
        return record != null ? record.getPath() : null;
    }

    /** The album (bucket) id of a media file, or -1 when the store holds no such file. */
    public long getAlbumId(long fileId) {
        final Long albumId = QueryConstants.getSettingsStore().getAlbumId(fileId);
        return albumId != null ? albumId : -1L;
    }

    private static boolean isInCacheFolder(String path) {
        final String lowerPath = path.toLowerCase(Locale.US);
        for (String cacheDir : QueryConstants.cacheDirPaths) {
            if (lowerPath.startsWith(cacheDir)) {
                return true;
            }
        }
        return false;
    }

    /** m:ss of a duration in milliseconds. */
    private static String formatDuration(long millis) {
        final long seconds = millis / 1000L;
        return String.format(Locale.US, "%d:%02d", seconds / 60L, seconds % 60L);
    }

    @Nullable
    private static Cursor query(String[] columns, String selection, @Nullable String[] args) {
        return Globals.getInstance().getContentResolver().query(QueryConstants.filesUri, columns, selection, args,
                MediaColumns.DATE_ADDED + " DESC");
    }
}
