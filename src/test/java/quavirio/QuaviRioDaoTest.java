/*
 * Checks the animated-template DAOs against in-memory SQLite databases. The first test fills the
 * file-info table with three stickers and one overlay, then checks the count, newest-Stamp-first
 * order, the row limit, a null folder giving null unzipped metadata, and deleteAll. The second
 * test queries a database that has no table and expects null and 0. The third test stores metadata
 * for tid 7 twice and expects a single row that holds the later name.
 */
package quavirio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.torletro.youcammakeup.database.ymk.Contract;
import com.torletro.youcammakeup.database.ymk.types.CollageLayoutType;
import com.torletro.youcammakeup.database.ymk.types.CollageType;
import com.torletro.youcammakeup.database.ymk.types.OrderType;
import com.torletro.youcammakeup.database.ymk.unzipped.UnzippedAnimationMetadata;
import com.torletro.youperfect.database.more.types.CategoryType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import filter.OrderFilter;

@RunWith(RobolectricTestRunner.class)
public class QuaviRioDaoTest {
    /**
     * Matches downloaded ANIMATEDCONTENT rows with collage type NONE and layout STICKER; the
     * OVERLAY row below fails only on its layout.
     */
    private static final OrderFilter STICKERS = new OrderFilter(OrderType.Download, CategoryType.ANIMATEDCONTENT,
            CollageType.NONE, CollageLayoutType.STICKER);

    /**
     * Inserts one file-info row with TemplateType, CollageType and source amount fixed, so only
     * id, GUID, stamp, folder and layout vary. The values are bound as arguments rather than
     * spliced into the SQL, which lets the folder be null.
     */
    private static void insert(SQLiteDatabase db, long tid, String guid, long stamp, String folder, String layout) {
        db.execSQL("INSERT INTO QuaviRioFileInfo (Tid, Guid, Stamp, FolderPath, TemplateType, CollageType, CollageLayout,"
                + " CollageSourceAmount) VALUES (?, ?, ?, ?, 'ANIMATEDCONTENT', 'NONE', ?, 0)",
                new Object[]{tid, guid, stamp, folder, layout});
    }

    @Test
    public void stickerTemplatesAreListedNewestDownloadFirstWithTheirUnzippedFiles() {
        // SQLiteDatabase.create(null) opens an in-memory database that disappears on close, so
        // each test starts empty.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL(Contract.DatabaseTable.ANIMATED_TEMPLATE_FILE_INFO.createTableCommand);
        insert(db, 1, "old", 100, "/t/old", "STICKER");
        insert(db, 2, "new", 300, "/t/new", "STICKER");
        insert(db, 3, "effect", 200, "/t/effect", "OVERLAY");
        insert(db, 4, "mid", 200, null, "STICKER");

        // Four rows minus the OVERLAY one gives 3.
        assertEquals(3, QuaviRioDao.countTemplates(db, STICKERS));
        // The stickers by Stamp are new 300, mid 200 and old 100. A limit of 2 keeps new and mid
        // and drops old.
        List<QuaviRioDao.TemplateInfo> two = QuaviRioDao.queryTemplates(db, STICKERS, 2);
        assertEquals(2, two.size());
        assertEquals("new", two.get(0).guid);
        // The id comes from the Tid column: "new" was inserted with Tid 2.
        assertEquals(2L, two.get(0).id);
        // The unzipped metadata is built from FolderPath, and its IMAGE file is image.png inside
        // that folder.
        assertEquals(new File("/t/new", "image.png"),
                two.get(0).unzippedMetadata.getFile(UnzippedAnimationMetadata.FileType.IMAGE));
        assertEquals("mid", two.get(1).guid);
        // The row "mid" has a null FolderPath, so it gets no unzipped metadata at all.
        assertNull(two.get(1).unzippedMetadata);
        // A limit of 0 gives an empty list, not null; null is kept for a failed query.
        assertTrue(QuaviRioDao.queryTemplates(db, STICKERS, 0).isEmpty());

        // After deleteAll the same filter counts 0.
        QuaviRioDao.effectDao.deleteAll(db);
        assertEquals(0, QuaviRioDao.countTemplates(db, STICKERS));
        db.close();
    }

    @Test
    public void aFailedQueryGivesNullAndNoCount() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        // No table was created, so the query fails. queryTemplates returns null instead of
        // throwing, and countTemplates returns 0.
        assertNull(QuaviRioDao.queryTemplates(db, STICKERS, 5));
        assertEquals(0, QuaviRioDao.countTemplates(db, STICKERS));
        db.close();
    }

    @Test
    public void downloadedMetadataIsStoredOnceAndUpdatedInPlace() throws Exception {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL(Contract.DatabaseTable.ANIMATED_TEMPLATE_METADATA.createTableCommand);
        String json = "{\"tid\":7,\"guid\":\"g\",\"type\":\"ANIMATEDCONTENT\",\"name\":\"%s\"}";
        QuaviRioMetadataDao.insert(db, new QuaviRioMetadata(new JSONObject(String.format(json, "a"))));
        // The second write uses the same tid 7 with the flag true, so it replaces the stored row
        // instead of adding a second one.
        QuaviRioMetadataDao.insertOrUpdate(db, new QuaviRioMetadata(new JSONObject(String.format(json, "b"))), true);

        QuaviRioMetadata stored = QuaviRioMetadataDao.queryMetadata(db, 7, null);
        assertEquals("b", stored.name);
        // One row holding name "b" shows that the update happened in place.
        assertEquals(1L, android.database.DatabaseUtils.queryNumEntries(db, "QuaviRioMetadata"));
        db.close();
    }
}
