/*
 * Keeps makeup category metadata as JSON rows keyed by category id. insert adds a row, update
 * rewrites the JSON of every row that carries the metadata's id, get parses the newest matching
 * row, and clear empties the table.
 */
package com.torletro.youcammakeup.database.ymk.makeup;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.multilayer.TableNames;

/**
 * Stores makeup category metadata in the MakeupCategoryCache table: one row per category id (MCid)
 * with the category's JSON (JsonString).
 */
public final class MakeupCategoryDao {
    private static final String TABLE = "MakeupCategoryCache";
    private static final String COLUMN_ID = "MCid";
    private static final String COLUMN_JSON = "JsonString";

    private MakeupCategoryDao() {
    }

    @Nullable
    @WorkerThread
    public static MakeupCategoryMetadata get(SQLiteDatabase db, long id) {
        // Sorting by _id DESC with limit 1 picks the row with the highest _id, because insert
        // never removes older rows with the same id.
        try (Cursor cursor = db.query(TABLE, new String[]{COLUMN_JSON}, COLUMN_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, "_id DESC", "1")) {
            // No cursor or no row gives null, and so does a stored JSON that fromJson cannot
            // parse.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return MakeupCategoryMetadata.fromJson(cursor.getString(0));
        }
    }

    @WorkerThread
    public static boolean insert(SQLiteDatabase db, long id, MakeupCategoryMetadata metadata) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, id);
        values.put(COLUMN_JSON, metadata.toJson());
        // SQLiteDatabase.insert returns -1 on failure, so true means a row was added.
        return db.insert(TableNames.getTableName(db, TABLE), null, values) != -1L;
    }

    /** Replaces the stored copy of the category. */
    @WorkerThread
    public static boolean update(SQLiteDatabase db, MakeupCategoryMetadata metadata) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_JSON, metadata.toJson());
        // Rows are matched by the metadata's own id. False means no row had it, and nothing is
        // inserted in that case.
        return db.update(TableNames.getTableName(db, TABLE), values, COLUMN_ID + "=?", new String[]{String.valueOf(metadata.getId())}) > 0;
    }

    @WorkerThread
    public static void clear(SQLiteDatabase db) {
        db.delete(TableNames.getTableName(db, TABLE), null, null);
    }
}
