package com.torletro.youcammakeup.database.ymk.makeup;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pf.common.utility.Log;

import app.multilayer.TableNames;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;

/**
 * Stores makeup item metadata in the MakeupItemCache table: one row per item id (MIid) with the
 * item's JSON (JsonString) and its guid (Ext_1).
 */
public final class MakeupMetadataDao {
    private static final String TAG = "MakeupMetadataDao";
    private static final String TABLE = "MakeupItemCache";
    private static final String COLUMN_ID = "MIid";
    private static final String COLUMN_JSON = "JsonString";
    private static final String COLUMN_GUID = "Ext_1";

    private MakeupMetadataDao() {
    }

    /** The metadata stored for the item id; null when none is or it no longer parses. */
    @Nullable
    @WorkerThread
    public static MakeupItemMetadata get(SQLiteDatabase db, long id) {
        return queryOne(db, COLUMN_ID + "=?", String.valueOf(id));
    }

    @Nullable
    @WorkerThread
    public static MakeupItemMetadata findById(SQLiteDatabase db, long id) {
        return get(db, id);
    }

    @Nullable
    @WorkerThread
    public static MakeupItemMetadata getByGuid(SQLiteDatabase db, String guid) {
        return queryOne(db, COLUMN_GUID + "=?", guid != null ? guid : "");
    }

    /** Stores the metadata under the id, replacing what was stored for it. */
    @WorkerThread
    public static boolean insert(SQLiteDatabase db, long id, MakeupItemMetadata metadata) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, id);
        values.put(COLUMN_JSON, metadata.toJson().toString());
        values.put(COLUMN_GUID, metadata.getGuid());
        db.beginTransaction();
        try {
            db.delete(TableNames.getTableName(db, TABLE), COLUMN_ID + "=?", new String[]{String.valueOf(id)});
            boolean inserted = db.insert(TableNames.getTableName(db, TABLE), null, values) != -1L;
            db.setTransactionSuccessful();
            return inserted;
        } finally {
            db.endTransaction();
        }
    }

    @WorkerThread
    public static void clear(SQLiteDatabase db) {
        db.delete(TableNames.getTableName(db, TABLE), null, null);
    }

    /**
     * The step a new makeup tree takes on this table before it is stored (CacheProviders.MakeupTreeHelper). It
     * changes nothing: the rows are checked against the language when they are read
     * (MakeupItemMetadataHandler, MakeupItemMetadataHandler2), so nothing is changed or dropped here.
     */
    @WorkerThread
    public static void update(SQLiteDatabase db) {
    }

    /** The stored metadata of each guid that has a row, in the order of the guids. */
    @WorkerThread
    public static List<MakeupItemMetadata> query(SQLiteDatabase db, List<String> guids) {
        List<MakeupItemMetadata> found = new ArrayList<>();
        for (String guid : guids) {
            MakeupItemMetadata metadata = getByGuid(db, guid);
            if (metadata != null) {
                found.add(metadata);
            }
        }
        return found;
    }

    // clear / insert under the names MakeupItemMetadataHandler2 uses.
    @WorkerThread
    public static void deleteAll(SQLiteDatabase db) {
        clear(db);
    }

    @WorkerThread
    public static boolean insertOrUpdate(SQLiteDatabase db, long id, MakeupItemMetadata metadata) {
        return insert(db, id, metadata);
    }

    @Nullable
    private static MakeupItemMetadata queryOne(SQLiteDatabase db, String selection, String arg) {
        try (Cursor cursor = db.query(TABLE, new String[]{COLUMN_JSON}, selection, new String[]{arg},
                null, null, "_id DESC", "1")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            String json = cursor.getString(0);
            try {
                return new MakeupItemMetadata(new JSONObject(json));
            } catch (JSONException | ParseException e) {
                Log.warnWithThrowable(TAG, "stored metadata does not parse", e);
                return null;
            }
        }
    }
}
