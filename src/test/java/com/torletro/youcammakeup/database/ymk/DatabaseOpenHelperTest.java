package com.torletro.youcammakeup.database.ymk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import app.eventtemplate.EventTemplate;
import app.eventtemplate.EventTemplateDao;
import app.multilayer.DatabaseHelper;
import app.preferences.AppSettings;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The template database's files: a channel's downloads go to its own file behind the channel union, and a file that
 * fails its checks on opening is made anew (the downloaded one empty, the built-in one from the app's copy).
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseOpenHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        synchronized (DatabaseOpenHelper.ChannelUnionHelper.instanceLock) {
            if (DatabaseOpenHelper.ChannelUnionHelper.instance != null) {
                DatabaseOpenHelper.ChannelUnionHelper.instance.close();
                DatabaseOpenHelper.ChannelUnionHelper.instance = null;
            }
        }
        DatabaseOpenHelper.deleteAllChannelDbs();
    }

    @Test
    public void aChannelsEventTemplateStaysInItsChannelsFile() {
        SQLiteDatabase y4b = DatabaseHelper.getDatabase(ChannelUnit.getY4bChannelId());
        EventTemplateDao.insert(y4b, new EventTemplate("event1", "template1"));

        assertEquals(Collections.singleton("template1"), EventTemplateDao.getTemplateGuids(y4b, "event1"));
        assertTrue(EventTemplateDao.getTemplateGuids(DatabaseHelper.getDatabase(), "event1").isEmpty());

        // Asking for another channel closes the first channel's union; opened again, it reads its file.
        assertTrue(EventTemplateDao.getTemplateGuids(DatabaseHelper.getDatabase(ChannelUnit.getYmkcnChannel()), "event1").isEmpty());
        assertEquals(Collections.singleton("template1"),
                EventTemplateDao.getTemplateGuids(DatabaseHelper.getDatabase(ChannelUnit.getY4bChannelId()), "event1"));
    }

    @Test
    public void aChannelFileFailingItsIntegrityCheckIsMadeAnewEmpty() {
        DatabaseOpenHelper.ChannelDbHelper helper = new DatabaseOpenHelper.ChannelDbHelper(context, "broken");
        helper.getWritableDatabase().execSQL("INSERT INTO EventTemplate (EventId, TemplateGUID) VALUES ('e', 't')");
        helper.close();
        // The failed check, as the test settings' integrity option makes it.
        helper.forceIntegrityFailure = true;

        SQLiteDatabase db = helper.getWritableDatabase();

        assertEquals(0, DatabaseUtils.queryNumEntries(db, "EventTemplate"));
        helper.close();
    }

    @Test
    public void anOutOfDateBuiltInFileIsReplacedByTheAppsCopy() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("youcammakeup.sqlite"), null);
        old.setVersion(1);
        old.close();
        DatabaseOpenHelper.BuiltInDbHelper helper = new DatabaseOpenHelper.BuiltInDbHelper(context);

        SQLiteDatabase db = helper.getWritableDatabase();

        assertEquals(65574, db.getVersion());
        // the app's copy, with the built-in catalogue's patterns
        assertEquals(14, DatabaseUtils.queryNumEntries(db, "PatternInfo"));
        assertEquals(61300, AppSettings.getBuiltInContentVersion());
        helper.close();
    }
}
