/*
 * Keeps events and connection strings in two SQLite tables, one text value per row, with events
 * stored as their JSON form. The constructor opens the helper and then sweeps, so each table is
 * capped at about 1000 rows before any other call. When the database file is first created, values
 * saved earlier in a preferences store as "==="-joined strings are copied into the tables and the
 * store is cleared. Reads follow insertion order by _ID, and events are then re-sorted by
 * timestamp. Errors are logged and swallowed, so callers get an empty list, null, 0, -1 or false
 * instead of an exception.
 */
package minerix;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.torletro.uma.UMA;
import com.pf.common.utility.ModelPathDecoders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MinerixDatabase {
    public final Context context;
    /**
     * Shared by every method; the file is only opened when getWritableDatabase is first called.
     */
    public final DatabaseHelper dbHelper;

    public MinerixDatabase(Context context) {
        this.context = context;
        dbHelper = new DatabaseHelper(context);
        // This is the first getWritableDatabase call, so opening the file, and onCreate with its
        // migration on a fresh install, happen here on the constructing thread.
        sweep();
    }

    public class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            // The schema version is fixed at 1, so onUpgrade is never reached for this file.
            super(context, "minerix.sqlite", null, 1);
        }

        public final void createTables(SQLiteDatabase db) {
            // With AUTOINCREMENT, SQLite never reuses ids, so _ID grows with insertion order;
            // getFirstConnection, getLastId and trim depend on that.
            db.execSQL("CREATE TABLE EVENT_TABLE (_ID INTEGER PRIMARY KEY AUTOINCREMENT, _VALUE TEXT, UNIQUE (_ID))");
            db.execSQL("CREATE TABLE CONNECTION_TABLE (_ID INTEGER PRIMARY KEY AUTOINCREMENT, _VALUE TEXT, UNIQUE (_ID))");
        }

        /**
         * Uses the db passed in by onCreate rather than getWritableDatabase, because the helper is
         * still opening that database. Any failure drops the rest of the old data, and the finally
         * block still clears the store, so migration is attempted only once.
         */
        public final void migrateOldData(SQLiteDatabase db) {
            SharedPreferences prefs = null;
            try {
                prefs = new ModelPathDecoders("MINERIX_STORE", Context.MODE_PRIVATE);

                // 1. migrate the events
                final String eventsStr = prefs.getString("EVENTS", "");
                if (!TextUtils.isEmpty(eventsStr)) {
                    for (Event el : parseEvents(eventsStr)) {
                        insertEvent(db, el);
                    }
                }

                // 2. migrate the connection strings
                final String connectionStrs = prefs.getString("CONNECTIONS", "");

                if (!TextUtils.isEmpty(connectionStrs)) {
                    for (String conn : splitConnections(connectionStrs)) {
                        insertConnection(db, conn);
                    }
                }

            } catch (Exception ex) {
                // old data that cannot be migrated is dropped
            } finally {
                if (prefs != null) {
                    // The store is cleared whether or not migration succeeded; if it could not be
                    // created, prefs stays null and nothing is cleared.
                    prefs.edit().clear().apply();
                }
            }
        }

        public final String[] splitConnections(String joined) {
            // For example, "a===b===c" yields three strings, and an empty entry is later skipped
            // by insertRecord.
            return joined.split("===");
        }

        public final List<Event> parseEvents(String joined) {
            String[] eventStringArray = joined.split("===");
            List<Event> result = new ArrayList<>(eventStringArray.length);

            // A piece that is not valid JSON is logged and skipped, and the rest are still parsed;
            // Event.fromJson returning null also skips the piece.
            for (String jsonString : eventStringArray) {
                try {
                    JSONObject data = new JSONObject(jsonString);
                    Event event = Event.fromJson(data);
                    if (event != null) {
                        result.add(event);
                    }
                } catch (JSONException e) {
                    UMA.Logger.error("MinerixDatabase", "Cannot parse Event json", e);
                }
            }

            // Sorts ascending by timestamp, so migrated events are inserted oldest first whatever
            // their stored order was.
            Collections.sort(result, new Comparator<Event>() {
                @Override
                public int compare(Event ev1, Event ev2) {
                    return ev1.timestamp - ev2.timestamp;
                }
            });
            return result;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            UMA.Logger.info("MinerixDatabase", "creating schema");
            createTables(db);

            // The tables are created before the transaction, while the migrated rows are committed
            // only if setTransactionSuccessful is reached; otherwise endTransaction rolls them
            // back and the tables stay empty.
            db.beginTransaction();
            try {
                migrateOldData(db);
                UMA.Logger.info("MinerixDatabase", "Checked old data");

                db.setTransactionSuccessful();
                UMA.Logger.info("MinerixDatabase", "creating database success");
            } catch (Exception ex) {
                UMA.Logger.warn("MinerixDatabase", "Exception: " + ex.getMessage());
            } finally {
                UMA.Logger.info("MinerixDatabase", "end transaction");
                db.endTransaction();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    public final void insertRecord(SQLiteDatabase db, String tableName, String value) {
        // Null and empty values are skipped without a row or a log entry.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        try {
            UMA.Logger.debug("MinerixDatabase", "[addRecord] " + tableName + ": " + value);
            ContentValues values = new ContentValues();
            values.put("_VALUE", value);
            // insert returns -1 instead of throwing when the row cannot be written, so that case
            // is logged on its own.
            long id = db.insert(tableName, null, values);
            if (id < 0) {
                UMA.Logger.warn("MinerixDatabase", "[addRecord] " + tableName + " db.insert fail, id: " + id);
            }
        } catch (Exception ex) {
            UMA.Logger.warn("MinerixDatabase", "[addRecord] " + tableName + " addRecord db.insert exception: " + ex.getMessage());
        }
    }

    public final void insertEvent(SQLiteDatabase db, Event event) {
        if (event == null) {
            return;
        }
        // The row holds the event's JSON text, which getAllEvents parses back with Event.fromJson.
        insertRecord(db, "EVENT_TABLE", event.toJson().toString());
    }

    public final void insertConnection(SQLiteDatabase db, String connection) {
        insertRecord(db, "CONNECTION_TABLE", connection);
    }

    public void addEvent(Event event) {
        try {
            // Opening the database may throw; the exception is logged and the event is not stored.
            insertEvent(dbHelper.getWritableDatabase(), event);
        } catch (Exception ex) {
            UMA.Logger.debug("MinerixDatabase", "[addEvent] Exception: " + ex.getMessage());
        }
    }

    public void addConnection(String connection) {
        try {
            insertConnection(dbHelper.getWritableDatabase(), connection);
        } catch (Exception ex) {
            UMA.Logger.debug("MinerixDatabase", "[addConnection] Exception: " + ex.getMessage());
        }
    }

    public List<Event> getAllEvents() {
        List<Event> resultList = new ArrayList<>();
        Cursor cursor = null;
        try {
            final String[] columns = new String[]{"_VALUE"};
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            cursor = db.query(
                    false, // distinct: true / false
                    "EVENT_TABLE", // table
                    columns, // columns to return
                    null, // selection
                    null, // selection args
                    null, // group by
                    null, // having
                    "_ID ASC", // order by
                    null // limit
            );
            // An empty table, a null cursor or a missing column all give an empty list.
            if (cursor == null) {
                UMA.Logger.debug("MinerixDatabase", "[getAllEvent] Failed to query: cursor is null");
                return resultList;
            }

            if (!cursor.moveToFirst()) {
                UMA.Logger.debug("MinerixDatabase", "[getAllEvent] Failure of cursor.moveToFirst().");
                return resultList;
            }

            final int columnIndex = cursor.getColumnIndex("_VALUE");
            if (columnIndex < 0) {
                UMA.Logger.debug("MinerixDatabase", "[getAllEvent] cursor.getColumnIndex() returned negative number");
                return resultList;
            }

            // A row that is not valid JSON throws and ends the loop; the catch then returns only
            // the events read before it, without the sort below.
            do {
                final String value = cursor.getString(columnIndex);
                final JSONObject eventJSON = new JSONObject(value);
                final Event event = Event.fromJson(eventJSON);
                if (event != null) {
                    resultList.add(event);
                }
            } while (cursor.moveToNext());

            // Rows arrive in insertion order; this reorders them by event timestamp, oldest first.
            Collections.sort(resultList, new Comparator<Event>() {
                @Override
                public int compare(Event ev1, Event ev2) {
                    return ev1.timestamp - ev2.timestamp;
                }
            });

        } catch (Exception ex) {
            UMA.Logger.debug("MinerixDatabase", "[getAllEvent] Exception: " + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return resultList;
    }

    public long getConnectionCount() {
        return countRows("CONNECTION_TABLE");
    }

    public final long countRows(String table) {
        try {
            // Any failure, including a missing table, is reported as 0 rows.
            return DatabaseUtils.queryNumEntries(dbHelper.getWritableDatabase(), table);
        } catch (Exception ex) {
        }
        return 0;
    }

    public long getEventCount() {
        return countRows("EVENT_TABLE");
    }

    public String getFirstConnection() {
        Cursor cursor = null;
        try {
            final String[] columns = new String[]{"_VALUE"};
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            // Ordered by _ID ascending, so the first row is the oldest stored connection; only
            // that row is read.
            cursor = db.query(
                    false, // distinct: true / false
                    "CONNECTION_TABLE", // table
                    columns, // columns to return
                    null, // selection
                    null, // selection args
                    null, // group by
                    null, // having
                    "_ID ASC", // order by
                    null // limit
            );
            if (cursor == null) {
                UMA.Logger.debug("MinerixDatabase", "[getFirstConnection] Failed to query: cursor is null");
                return null;
            }

            if (!cursor.moveToFirst()) {
                UMA.Logger.debug("MinerixDatabase", "[getFirstConnection] Failure of cursor.moveToFirst().");
                return null;
            }

            final int columnIndex = cursor.getColumnIndex("_VALUE");
            if (columnIndex < 0) {
                UMA.Logger.debug("MinerixDatabase", "[getFirstConnection] cursor.getColumnIndex() returned negative number");
                return null;
            }

            // Returns null when the table is empty or on any error, so callers cannot tell the two
            // apart.
            return cursor.getString(columnIndex);

        } catch (Exception ex) {
            UMA.Logger.debug("MinerixDatabase", "[getFirstConnection] Exception: " + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public final long getLastId(String table) {

        Cursor cursor = null;
        //get last id
        try {
            final String[] columns = new String[]{"_ID"};
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            // Descending order with limit "1" returns only the newest row's id.
            cursor = db.query(
                    false, // distinct: true / false
                    table, // table
                    columns, // columns to return
                    null, // selection
                    null, // selection args
                    null, // group by
                    null, // having
                    "_ID DESC", // order by
                    "1" // limit
            );
            if (cursor == null || !cursor.moveToFirst()) {
                UMA.Logger.debug("MinerixDatabase", "[getLastId] Failed to query: cursor is null");
                // -1 means empty table or failed query; trim then computes a negative bound and
                // deletes nothing.
                return -1;
            }

            final int columnIndex = cursor.getColumnIndex("_ID");
            if (columnIndex < 0) {
                UMA.Logger.debug("MinerixDatabase", "[getLastId] cursor.getColumnIndex() returned negative number");
                return -1;
            }

            return cursor.getInt(columnIndex);

        } catch (Exception ex) {
            UMA.Logger.debug("[getLastId] Exception: ", ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    public SQLiteDatabase getDatabase() {
        return dbHelper.getWritableDatabase();
    }

    public void removeAll(String table) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // A null where clause deletes every row in the table.
            db.delete(table, null, null);
        } catch (Exception ex) {
            UMA.Logger.warn("MinerixDatabase", "[removeAll] " + table + " exception: " + ex.getMessage());
        }
    }

    public void removeAllEvents() {
        removeAll("EVENT_TABLE");
    }

    public boolean removeFirstConnection() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Deletes the row with the smallest _ID, the same row getFirstConnection returns.
            db.execSQL("DELETE FROM CONNECTION_TABLE " +
                    "WHERE _ID IN (" +
                    "SELECT _ID FROM CONNECTION_TABLE " +
                    "ORDER BY _ID ASC LIMIT " + 1 +
                    ")"
            );
            // true means no exception was thrown, even if the table was already empty and nothing
            // was deleted.
            return true;
        } catch (Exception ex) {
        }
        return false;
    }

    public final void sweep() {
        try {
            // A table is trimmed only after it grows past 1000 rows; the limit is applied
            // separately to each table.
            if (countRows("CONNECTION_TABLE") > 1000L) {
                trim("CONNECTION_TABLE", 1000L);
            }
            if (countRows("EVENT_TABLE") > 1000L) {
                trim("EVENT_TABLE", 1000L);
            }
        } catch (Throwable t) {
            UMA.Logger.debug("MinerixDatabase", "[sweep] " + t);
        }
    }

    public final void trim(String table, long queueSize) {
        try {
            long lastId = getLastId(table);
            // With the newest _ID at 1500 and a size of 1000, rows with _ID <= 500 are deleted,
            // leaving at most ids 501 to 1500, which is 1000 rows or fewer if ids have gaps.
            long erase = lastId - queueSize;
            String eraseStr = String.valueOf(erase);

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String whereClause = "_ID <= ?";
            String[] whereArgs = new String[]{eraseStr};
            db.delete(table, whereClause, whereArgs);

        } catch (Exception ex) {
            UMA.Logger.warn("MinerixDatabase", "[trim] " + table + " exception: " + ex.getMessage());
        }
    }
}
