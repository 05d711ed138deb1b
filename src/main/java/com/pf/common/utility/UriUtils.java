package com.pf.common.utility;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.pf.common.PfFileProvider;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import app.context.PfCommon;

/**
 * Turns file URIs into content URIs that other apps may read (through PfFileProvider), finds the
 * file behind a URI, and reads a URL's query.
 */
public final class UriUtils {
    private static final String TAG = "UriUtils";

    private UriUtils() {
    }

    /**
     * The content URI of a file URI; any other URI is returned as it is. A file outside the
     * provider's folders can't be shared that way and keeps its file URI.
     */
    public static Uri toContentUri(Uri uri) {
        if (uri == null || !ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getPath() == null) {
            return uri;
        }
        try {
            return FileProvider.getUriForFile(PfCommon.getContext(), PfFileProvider.getAuthority(), new File(uri.getPath()));
        } catch (IllegalArgumentException e) {
            Log.warnWithThrowable(TAG, "not shareable: " + uri, e);
            return uri;
        }
    }

    public static Uri normalize(Uri uri) {
        return toContentUri(uri);
    }

    public static Uri convert(Uri uri) {
        return toContentUri(uri);
    }

    public static Uri getContentUri(Uri uri) {
        return toContentUri(uri);
    }

    public static Uri toShareUri(Uri uri) {
        return toContentUri(uri);
    }

    /**
     * The file URI of the file behind a media-store URI; a file URI stays as it is. Callers look the
     * file up by its path (VideoNavigatorDialog finds the saved video's media id that way).
     */
    public static Uri resolveUri(Uri uri) {
        String path = ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) ? getFilePath(uri) : null;
        return path != null ? Uri.fromFile(new File(path)) : uri;
    }

    /**
     * The path of the file behind a file URI, or of a media-store content URI; null when the URI
     * names no file.
     */
    @Nullable
    public static String getFilePath(@Nullable Uri uri) {
        if (uri == null) {
            return null;
        }
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = PfCommon.getContext().getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return column >= 0 ? cursor.getString(column) : null;
            }
        } catch (Exception e) {
            Log.warnWithThrowable(TAG, "getFilePath failed: " + uri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** The decoded name=value pairs of the URL's query, in their order; a name without '=' maps to "". */
    public static Map<String, String> parseQuery(URL url) throws UnsupportedEncodingException {
        Map<String, String> result = new LinkedHashMap<>();
        String query = url.getQuery();
        if (query == null || query.isEmpty()) {
            return result;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int index = pair.indexOf('=');
            String name = index < 0 ? pair : pair.substring(0, index);
            String value = index < 0 ? "" : pair.substring(index + 1);
            result.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return result;
    }

    public static void onUrlLoaded(String url) {
        trackUrl(url);
    }

    /** Notes in the log the page a web view was sent to. */
    public static void trackUrl(String url) {
        Log.debug(TAG, "load " + url);
    }

}
