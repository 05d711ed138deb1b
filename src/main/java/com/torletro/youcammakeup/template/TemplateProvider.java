package com.torletro.youcammakeup.template;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.torletro.youcammakeup.Globals;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

public class TemplateProvider extends ContentProvider {

    public static Uri makeUri(FileType fileType, String fileName) {
        return Uri.parse("content://" + AuthorityHolder.getAuthority() + "/" + fileType.path + fileName);
    }

    private static String resolvePath(Uri uri) {
        String name = uri.getLastPathSegment();

        String schemePath;
        // register used each constant's ordinal as its match code, so indexing values() with the
        // match result recovers the FileType.
        FileType fileType = FileType.values()[AuthorityHolder.matcher.match(uri)];
        switch (fileType) {
            case DETAILS_IMAGE:
                schemePath = TemplateImageStore.getDetailsImagePath(name);
                break;
            case SOURCE_IMAGE:
                schemePath = TemplateImageStore.getSourceImagePath(name);
                break;
            case CONTENT_ZIP:
                schemePath = TemplateZipStore.getZipPath(name);
                break;
            default:
                throw new AssertionError("Dead code");
        }

        return schemePath;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The decoded last segment is vetted before it reaches the stores as part of a path. This
        // rejects names like ".." or ones holding a separator, including an encoded slash that
        // decodes to '/'.
        if (!isPlainFileName(uri.getLastPathSegment())) {
            throw new FileNotFoundException("Invalid file name: " + uri);
        }
        return openFile(new File(resolvePath(uri)));
    }

    /**
     * Returns false for null, empty, "." or "..", and for any name containing '/' or the platform
     * separator character.
     */
    private static boolean isPlainFileName(String name) {
        return name != null
                && !name.isEmpty()
                && !".".equals(name)
                && !"..".equals(name)
                && name.indexOf('/') < 0
                && name.indexOf(File.separatorChar) < 0;
    }

    /**
     * Each constant's path is its lower-cased token plus '/'. That one value is used both in URIs
     * built by makeUri and in the matcher patterns, so the two stay in step.
     */
    public enum FileType {
        CONTENT_ZIP("URI_CONTENT_ZIP"),
        DETAILS_IMAGE("URI_DETAILS"),
        SOURCE_IMAGE("URI_USER_PHOTO");

        private final String path;

        FileType(String path) {
            // Locale.US keeps the lower-casing independent of the device locale, where a rule such
            // as Turkish dotless i could change the letters.
            this.path = path.toLowerCase(Locale.US) + '/';
        }

        /**
         * The '*' matches one path segment of any text, and the ordinal becomes the code that
         * resolvePath turns back into a FileType.
         */
        void register(UriMatcher matcher) {
            matcher.addURI(AuthorityHolder.getAuthority(),
                           path + '*',
                           this.ordinal());
        }
    }

    private static ParcelFileDescriptor openFile(File file) throws FileNotFoundException {
        // Always opens read-only; the mode requested by the caller in openFile is not consulted.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean onCreate() {
        // Nothing is set up here; the authority and matcher are built when AuthorityHolder is
        // first touched.
        return true;
    }

    /**
     * Initialized on first access to getAuthority or matcher, which needs Globals to be ready to
     * read the authority string resource.
     */
    private static final class AuthorityHolder {
        private static final String authority;
        private static final UriMatcher matcher;

        static {
            authority = Globals.getInstance().getString(R.string.template_provider_authorities);
            matcher = new UriMatcher(UriMatcher.NO_MATCH);

            // Each file type is matched by its ordinal
            for (FileType fileType : FileType.values()) {
                fileType.register(matcher);
            }
        }

        static String getAuthority() {
            return authority;
        }
    }
}
