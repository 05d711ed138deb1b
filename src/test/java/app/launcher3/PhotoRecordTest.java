/*
 * Checks how CursorUtils.toPhotoRecord turns one media cursor row into a PhotoRecord. Each test
 * builds a MatrixCursor from PhotoRecord.COLUMNS and adds one row of id, path, two sizes and a
 * rotation.
 */
package app.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;

import com.torletro.youcammakeup.jniproxy.UIImageOrientation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoRecordTest {

    @Test
    public void mediaRowBecomesRecordWithOrientationAndRect() {
        // Building the cursor from PhotoRecord.COLUMNS keeps the row's value order tied to the
        // column list the converter reads.
        MatrixCursor cursor = new MatrixCursor(PhotoRecord.COLUMNS);
        cursor.addRow(new Object[]{42L, "/sdcard/DCIM/a.jpg", 300, 200, 270});

        PhotoRecord record = CursorUtils.toPhotoRecord(cursor);

        assertEquals(42L, record.getImageId());
        assertEquals("/sdcard/DCIM/a.jpg", record.getPath());
        // A stored rotation of 270 becomes ImageRotate270. The two sizes come back as longs, 300
        // and 200.
        assertEquals(UIImageOrientation.ImageRotate270, record.getOrientation());
        assertEquals(300L, record.getSecondX());
        assertEquals(200L, record.getSecondY());
        // The converter closes the cursor it was given.
        assertTrue(cursor.isClosed());
    }

    @Test
    public void rowWithoutFileGivesNoRecord() {
        MatrixCursor cursor = new MatrixCursor(PhotoRecord.COLUMNS);
        cursor.addRow(new Object[]{42L, null, 0, 0, 0});

        // A null path means there is no file, so no record is made even though the id is set.
        assertNull(CursorUtils.toPhotoRecord(cursor));
    }
}
