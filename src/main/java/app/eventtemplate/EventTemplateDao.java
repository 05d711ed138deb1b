/*
 * Reads and writes two tables: EventTemplate, which links event ids to template GUIDs, and
 * MakeupTemplateFileInfo, which keeps a downloaded template's GUID, folder and stamp. Readers
 * close their cursor in finally and turn any error into a log line plus an empty set or null, so
 * callers cannot tell failure from missing data. Writers differ: the EventTemplate insert wraps
 * and rethrows exceptions, insertFromFile throws on a failed insert, and the entry insert lets
 * exceptions pass.
 */
package app.eventtemplate;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.launcher3.CursorUtils;
import app.multilayer.DatabaseHelper;

import com.torletro.youcammakeup.database.ymk.Contract;
import com.pf.common.io.IO;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.Log;

import eventtemplate.EventTemplateEntry;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class EventTemplateDao {
    private static final String TAG = "EventTemplateDao";

    /**
     * Returns the template GUIDs linked to the event, or an empty set when there are none or the
     * query fails.
     */
    public static Collection<String> getTemplateGuids(SQLiteDatabase database, String eventId) {
        Cursor cursor = null;
        try {
            cursor = database.query(
                "EventTemplate",
                Contract.EventTemplateColumns.columnNames(),
                "EventId=?",
                new String[]{eventId},
                null,
                null,
                null
            );

            if (!CursorUtils.moveToFirst(cursor)) {
               return Collections.emptySet();
            }

            // The HashSet drops repeated GUIDs, so two rows with the same GUID give one entry, and
            // its iteration order is unspecified.
            Set<String> templateGuidSet = new HashSet<>();
            do {
                templateGuidSet.add(cursor.getString(cursor.getColumnIndex("TemplateGUID")));
            } while (cursor.moveToNext());
            return templateGuidSet;
        } catch (Throwable e) {
            Log.errorWithThrowable(TAG, e.getMessage(), e);
        } finally {
            IO.closeQuietly(cursor);
        }
        return Collections.emptySet();
    }

    /** One of the event's templates (EventId), or null when the event has none. */
    public static EventTemplate findByName(SQLiteDatabase database, String eventId) {
        // With several linked templates, which one is returned is arbitrary because the set is
        // unordered; a query error also ends in null.
        Iterator<String> templateGuids = getTemplateGuids(database, eventId).iterator();
        return templateGuids.hasNext() ? new EventTemplate(eventId, templateGuids.next()) : null;
    }

    /** The folder a downloaded template's file record keeps (MakeupTemplateFileInfo, see insertFromFile); null when none is kept. */
    public static String getFolderPath(SQLiteDatabase db, String templateGuid) {
        Cursor cursor = null;
        try {
            // The limit of one means that when several records share a GUID, only one of their
            // folders is returned.
            cursor = db.query(DatabaseHelper.getTableName(db, "MakeupTemplateFileInfo"), new String[]{"FolderPath"},
                    "GUID=?", new String[]{templateGuid}, null, null, null, "1");
            return CursorUtils.moveToFirst(cursor) ? cursor.getString(0) : null;
        } catch (Throwable e) {
            Log.errorWithThrowable(TAG, e.getMessage(), e);
        } finally {
            IO.closeQuietly(cursor);
        }
        return null;
    }

    public static EventTemplate insert(SQLiteDatabase db, EventTemplate eventTemplate) {
        final ContentValues contentValues = eventTemplate.toContentValues();
        try {
            Log.verbose(TAG, "db.insert to EventTemplate: " + contentValues);
            // SQLiteDatabase.insert reports failure as -1 rather than throwing, hence the id check
            // below.
            long id = db.insert(DatabaseHelper.getTableName(db, "EventTemplate"), null, contentValues);
            if (id < 0) {
                Log.error(TAG, "db.insert failed. id: " + id);
                return null;
            } else {
                return eventTemplate;
            }
        } catch (Throwable t) {
            Log.error(TAG, "db.insert exception: " + t.getMessage());
            // Unlike the read methods, exceptions here are logged, wrapped and rethrown to the
            // caller.
            throw ExceptionUtils.wrap(t);
        }
    }

    /** Keeps a downloaded template's file record (table MakeupTemplateFileInfo); null when the row was not written. */
    public static EventTemplateEntry insert(SQLiteDatabase db, EventTemplateEntry entry) {
        // No try block, so exceptions reach the caller, while a negative id gives null.
        long id = db.insert(DatabaseHelper.getTableName(db, "MakeupTemplateFileInfo"), null, entry.toContentValues());
        if (id < 0) {
            Log.error(TAG, "db.insert failed. id: " + id);
            return null;
        }
        return entry;
    }

    /** Keeps the file record of a downloaded sticker template: its guid, its folder and the install time. */
    public static void insertFromFile(SQLiteDatabase db, File template, TemplateMetadata metadata) {
        ContentValues values = new ContentValues();
        values.put("GUID", metadata.getGuid());
        // The parent directory of the file is stored, e.g. /x/abc/t.json gives /x/abc, which
        // getFolderPath later returns.
        values.put("FolderPath", template.getParent());
        values.put("Stamp", System.currentTimeMillis());
        if (db.insert(DatabaseHelper.getTableName(db, "MakeupTemplateFileInfo"), null, values) < 0) {
            throw new IllegalStateException("insert failed: " + template);
        }
    }

    /**
     * Removes the link between one event and one template, returning true only when exactly one
     * row went away.
     */
    public static boolean delete(SQLiteDatabase db, String eventId, String templateGUID) {
        try {
            int rowsAffected = db.delete(
                DatabaseHelper.getTableName(db, "EventTemplate"),
                "EventId=? AND TemplateGUID=?",
                new String[]{eventId, templateGUID}
            );
            // Zero rows and more than one both return false; with more than one, the rows are
            // already deleted.
            if (rowsAffected != 1) {
                Log.warn(TAG, "[delete] " + " delete event id: " + eventId + ", templateGUID: " + templateGUID + ", rowsAffected != 1, rowsAffected: " + rowsAffected);
                return false;
            }
        } catch (Throwable e) {
            // A failed delete is reported as false, the same as a missing row.
            Log.errorWithThrowable(TAG, e.getMessage(), e);
            return false;
        }
        return true;
    }
}
