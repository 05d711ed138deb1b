/*
 * Process-wide holder for media query state: MediaStore URIs and projection, image extension
 * filters, lazily created singletons for the database, caches, settings and query helper, and
 * cache directory paths computed when the class loads. Each getter is static synchronized on the
 * class, so the first call creates an instance and later calls return that same one. The fields
 * are public, though, and direct assignment changes what the getters return.
 * buildMediaTypeSelection maps a query type to a SQL selection string.
 */
package app.multilayer;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore.Files;
import android.provider.MediaStore.Files.FileColumns;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.activity.LibraryPickerActivity;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.DevelopSetting;

import java.io.File;
import java.util.Locale;

import app.launcher3.AlbumCache;
import app.launcher3.DatabaseHelper;
import app.launcher3.MediaStoreColumns;
import app.launcher3.QueryHelper;
import app.launcher3.SettingsStore;
import app.launcher3.ThumbnailCache;

public class QueryConstants {
    public static QueryHelper queryHelper;
    public static ThumbnailCache thumbnailCache;
    public static SettingsStore settingsStore;
    public static AlbumCache albumCache;
    public static SQLiteDatabase readableDatabase;
    public static SQLiteDatabase writableDatabase;
    public static String developSettingId;
    public static DatabaseHelper dbHelper;

    /**
     * Lowercase with a leading dot, so file names are matched against them by suffix.
     */
    public static final String[] imageExtensions = new String[]{".jpg", ".jpeg", ".png"};
    /**
     * The image media type as a string, for use as a selection argument.
     */
    public static final String photoMediaType = String.valueOf(FileColumns.MEDIA_TYPE_IMAGE);

    /**
     * Cursor column indexes follow this order: bucket id at 0, bucket name at 1, _ID at 2, DATA at
     * 3, DATE_ADDED at 4.
     */
    public static final String[] projectionColumns = new String[]{
            MediaStoreColumns.getBucketId(),
            MediaStoreColumns.getBucketDisplayName(),
            Media._ID,
            Media.DATA,
            Media.DATE_ADDED
    };

    public static final Uri imagesUri = Media.EXTERNAL_CONTENT_URI;
    public static final Uri thumbnailsUri = Thumbnails.EXTERNAL_CONTENT_URI;
    public static final Uri filesUri = Files.getContentUri("external");

    public static String[] cacheDirPaths;

    public synchronized static DatabaseHelper getDbHelper() {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(Globals.getInstance());
        }

        return dbHelper;
    }

    /**
     * Both database getters go through getDbHelper, so the readable and writable handles come from
     * one helper and are each opened once.
     */
    public synchronized static SQLiteDatabase getReadableDatabase() {
        if (readableDatabase == null) {
            readableDatabase = getDbHelper().getReadableDatabase();
        }

        return readableDatabase;
    }

    public synchronized static SQLiteDatabase getWritableDatabase() {
        if (writableDatabase == null) {
            writableDatabase = getDbHelper().getWritableDatabase();
        }

        return writableDatabase;
    }

    public synchronized static ThumbnailCache getThumbnailCache() {
        if (thumbnailCache == null) {
            thumbnailCache = new ThumbnailCache();
        }

        return thumbnailCache;
    }

    public synchronized static AlbumCache getAlbumCache() {
        if (albumCache == null) {
            albumCache = new AlbumCache();
        }

        return albumCache;
    }

    /**
     * The default DevelopSetting is encoded once and the same string is returned afterwards.
     */
    public synchronized static String getDevelopSettingId() {
        if (developSettingId == null) {
            developSettingId = DevelopSetting.createDefault().encodeToString();
        }

        return developSettingId;
    }

    public synchronized static SettingsStore getSettingsStore() {
        if (settingsStore == null) {
            settingsStore = new SettingsStore();
        }

        return settingsStore;
    }

    public static synchronized QueryHelper getQueryHelper(){
        if (queryHelper == null) {
            queryHelper = new QueryHelper();
        }
        return queryHelper;
    }

    public static synchronized String buildMediaTypeSelection(LibraryPickerActivity.QueryType queryType) {
        // Unmatched types return the empty string, meaning no filter; BOTH gives "media_type=1 OR
        // media_type=3". A null queryType throws NullPointerException at the switch.
        String selection = "";
        switch (queryType) {
            case PHOTO:
                selection = "media_type=1";
                break;
            case VIDEO:
                selection = "media_type=3";
                break;
            case BOTH:
                selection = "media_type=1 OR media_type=3";
                break;
            default:
                break;
        }
        return selection;
    }

    static {
        // Runs once at class load; any Throwable from Globals or getExternalCacheDir is caught and
        // leaves an empty array.
        File externalCacheDir = null;
        try {
            externalCacheDir = Globals.getInstance().getExternalCacheDir();
        } catch (Throwable ignored) {
        }

        if (externalCacheDir != null) {
            // Lowercased with Locale.US, so paths compared against it must be lowercased the same
            // way.
            cacheDirPaths = new String[]{ externalCacheDir.getPath().toLowerCase(Locale.US) };
        } else {
            cacheDirPaths = new String[0];
        }
    }

}
