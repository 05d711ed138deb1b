/*
 * Checks QueryHelper's lookups against a small content provider registered under the "media"
 * authority before each test. The provider builds each answer from the caller's projection. It
 * holds one row only when the first selection argument is the id "42" or its path, so lookups by
 * id and by path reach the same photo. The first test reads that photo's path, size and record,
 * and the second checks how an id with no photo is reported.
 */
package app.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import media.MediaItem;

@RunWith(RobolectricTestRunner.class)
public class QueryHelperTest {

    /** A media store holding one photo, id 42, 300x200 turned by 90 degrees. */
    public static class OnePhotoStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor takes its columns from the caller's projection, so the five row values
            // land in whatever order that projection names.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Matching only the first selection argument lets one row answer both a lookup by id
            // and one by path. Any other argument gives an empty cursor.
            if ("42".equals(selectionArgs[0]) || "/sdcard/DCIM/a.jpg".equals(selectionArgs[0])) {
                cursor.addRow(new Object[]{42L, "/sdcard/DCIM/a.jpg", 300, 200, 90});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // Registering for the "media" authority before each test sends QueryHelper's queries to
        // OnePhotoStore.
        Robolectric.setupContentProvider(OnePhotoStore.class, "media");
    }

    @Test
    public void libraryImageIdReadsItsPhotoFileAndStoredSize() {
        QueryHelper helper = new QueryHelper();

        assertEquals("/sdcard/DCIM/a.jpg", helper.queryPath(42L));
        MediaItem item = helper.getMediaItem(42L);
        // The size stays 300 by 200 even though the row holds a rotation of 90, so getSize reports
        // the stored columns without swapping them.
        assertEquals(300, item.getSize().x);
        assertEquals(200, item.getSize().y);
        // A lookup by path finds the same row and gives back id 42.
        assertEquals(42L, helper.findRecord("/sdcard/DCIM/a.jpg").getImageId());
    }

    @Test
    public void idOfNoLibraryPhotoFindsNothingAndTellsWhy() {
        QueryHelper helper = new QueryHelper();
        QueryHelper.ErrorHolder error = new QueryHelper.ErrorHolder();

        // A negative id maps to -1 rather than to a media id.
        assertEquals(-1L, helper.toMediaId(-7L));
        // queryRecord returns null and writes its reason, with the id as given, into the
        // ErrorHolder.
        assertNull(helper.queryRecord(-7L, error));
        assertEquals("No media record for image -7", error.message);
        // The store holds no row for 43, so the path lookup yields null.
        assertNull(helper.queryPath(43L));
    }
}
