package app.multilayer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import app.eventtemplate.EventTemplate;
import app.eventtemplate.EventTemplateDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// A sandbox of its own: the template database's helpers are statics that keep the files of the test that first opened
// them, so a reopening test needs them first opened in its own files.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.multilayer")
public class DatabaseHelperTest {

    @Test
    public void clearedDataDropsTheDownloadedRowsAndTheDatabaseOpensAgain() {
        DatabaseHelper.getDatabase().execSQL("INSERT INTO Live.EventTemplate (EventId, TemplateGUID) VALUES ('event2', 't2')");

        // As CacheCleaner.clearEverything (the clear_data command) does; the app goes on with the database.
        DatabaseHelper.reset();

        SQLiteDatabase db = DatabaseHelper.getDatabase();
        assertTrue(EventTemplateDao.getTemplateGuids(db, "event2").isEmpty());
        assertNotNull(EventTemplateDao.insert(db, new EventTemplate("event2", "t3")));
        db.execSQL("DELETE FROM Live.EventTemplate WHERE EventId='event2'");
    }
}
