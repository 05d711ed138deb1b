/*
 * Reads and writes QuaviRioMetadata rows in SQLite, matching on Tid when the tid is positive and
 * on Guid otherwise. queryMetadata rebuilds an object from the stored JsonString and IsNew columns
 * by running it through the normal constructor. insertOrUpdate looks the record up first and skips
 * the insert when a row is found. When its flag is set, it rewrites that row's JSON through update
 * instead. Failures are logged and reported as null, false or a plain return rather than thrown.
 */
package quavirio;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torletro.youcammakeup.database.ymk.Contract;
import com.pf.common.utility.Log;

import database.QueryConstants;
import app.multilayer.TableNames;

import org.json.JSONObject;

public class QuaviRioMetadataDao {


    /**
     * Return null if failed to query
     * Return null if no data in table
     */
    public static QuaviRioMetadata queryMetadata(final SQLiteDatabase db, final long tid, final String guid) {
        // Created outside the try so the finally block can close it on every path, including the
        // early returns.
        Cursor cursor = null;
        try {
            // A tid of 0 or below switches the match to the guid. For example, tid 0 with guid
            // "g1" runs Guid=? with "g1".
            cursor = db.query(
                    "QuaviRioMetadata",
                    Contract.QuaviRioMetadataColumns.columns,
                    (tid > 0) ? "Tid=?" : "Guid=?",
                    (tid > 0) ? new String[]{String.valueOf(tid)} : new String[]{guid},
                    null, null, null,
                    QueryConstants.LIMIT_1);
            if (cursor == null) {
                Log.error("QuaviRioMetadataDao", "Failed to query: cursor is null");
                return null;
            }
            // The query is limited to one row, so only the first match is used.
            if (!cursor.moveToFirst()) {
                // no data in metadata table
                return null;
            }
            int json_string_id = cursor.getColumnIndex("JsonString");
            int is_new_id = cursor.getColumnIndex("IsNew");
            // A missing column gives null, the same result as an empty table.
            if (json_string_id < 0 || is_new_id < 0) {
                Log.error("QuaviRioMetadataDao", "cursor.getColumnIndex() returned negative number");
                return null;
            }
            String json_str = cursor.getString(json_string_id);
            // IsNew is stored as an integer. Any positive value reads as true.
            boolean is_new = cursor.getInt(is_new_id) > 0;
            // JSON parse errors and constructor failures, such as a missing required key, are
            // caught below, logged, and turned into a null result.
            return new QuaviRioMetadata(new JSONObject(json_str), is_new);
        } catch (Exception e) {
            Log.error("QuaviRioMetadataDao", "Exception: " + e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    public static void insert(final SQLiteDatabase db,
                              final QuaviRioMetadata quaviRioMetadata) {
        insertOrUpdate(db, quaviRioMetadata, false);
    }

    public static void insertOrUpdate(final SQLiteDatabase db,
                                      final QuaviRioMetadata quaviRioMetadata, boolean update) {
        // queryMetadata also returns null when the query itself fails, so in that case the insert
        // is still attempted.
        final QuaviRioMetadata isExist = queryMetadata(db, quaviRioMetadata.getTid(), quaviRioMetadata.getGuid());
        if (isExist != null) {
            // Logged as an error even when update is true and the existing row is about to be
            // rewritten.
            Log.error("QuaviRioMetadataDao", "Failed to insert: " + quaviRioMetadata.getTid() + " because already exist: " + isExist);
            if (update) {
                update(db, quaviRioMetadata);
            }
            return;
        }

        ContentValues values = quaviRioMetadata.toContentValues();
        try {
            // SQLiteDatabase.insert returns -1 on failure rather than throwing. That case is only
            // logged.
            long id = db.insert(TableNames.getTableName(db, "QuaviRioMetadata"), null, values);
            if (id < 0)
                Log.error("QuaviRioMetadataDao", "db.insert id: " + id);
        } catch (Exception e) {
            Log.error("QuaviRioMetadataDao", "db.insert exception: " + e.getMessage());
        }
    }

    public static boolean update(final SQLiteDatabase db, final QuaviRioMetadata quaviRioMetadata) {
        try {
            ContentValues values = quaviRioMetadata.toUpdateContentValues();
            // Same key choice as queryMetadata, so the row updated is the one a lookup would find.
            String where = (quaviRioMetadata.getTid() > 0) ? "Tid=?" : "Guid=?";
            String[] args = new String[]{(quaviRioMetadata.getTid() > 0) ? String.valueOf(quaviRioMetadata.getTid()) : String.valueOf(quaviRioMetadata.getGuid())};
            int rowsAffected = db.update(TableNames.getTableName(db, "QuaviRioMetadata"), values, where, args);
            // Zero matching rows and more than one both report false. In the second case the
            // matched rows have already been written.
            if (rowsAffected != 1) {
                Log.error("QuaviRioMetadataDao", "update rowsAffected != 1, rowsAffected: " + rowsAffected);
                return false;
            }
            return true;
        } catch (Exception e) {
            Log.error("QuaviRioMetadataDao", "db.update exception: " + e.getMessage());
            return false;
        }
    }
}
