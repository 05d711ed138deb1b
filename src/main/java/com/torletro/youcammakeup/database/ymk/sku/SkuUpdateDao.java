/*
 * Static helpers keep a second store of SKU rows, each written with only SkuGuid, language and the
 * raw JsonString. Reads parse that JSON back into SkuMetadata with source type DOWNLOAD.
 * insertSkuIfAbsent reads before it writes, so it skips the insert when a matching row is already
 * found. Failures are logged with the class tag and returned as false, null or an empty list.
 */
package com.torletro.youcammakeup.database.ymk.sku;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.multilayer.DatabaseHelper;
import app.launcher3.CursorUtils;

import com.google.common.collect.Lists;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class SkuUpdateDao {
    private static final String TAG = "SkuUpdateDao";

    /**
     * Returns true once the delete statement runs, whether or not a row matched.
     */
    public static boolean deleteSku(SQLiteDatabase db, String skuGuid, String language) {
        String whereClause = "SkuGuid=? and language=?";
        String[] whereArgs = new String[]{skuGuid, language};
        try {
            String tableName = DatabaseHelper.getTableName(db, "SkuUpdateDao");
            db.delete(tableName, whereClause, whereArgs);
            return true;
        } catch (Throwable e) {
            Log.errorWithThrowable(TAG, e.getMessage(), e);
            return false;
        }
    }

    public static boolean existsSku(SQLiteDatabase db, String skuGuid, String language) {
        String[] columns = {"SkuGuid"};
        String selection = "SkuGuid=? and language=?";
        String[] selectionArgs = {skuGuid, language};
        try (
            Cursor cursor = db.query(TAG, columns, selection, selectionArgs,
                null, null, null, null)
        ) {
            // moveToFirst is true only when at least one matching row exists.
            return cursor != null && cursor.moveToFirst();
        } catch (Throwable t) {
            Log.errorWithThrowable(TAG, "check exists failed", t);
        }
        return false;
    }

    /**
     * Returns null when nothing matched or the query failed; with several matches it returns the
     * first.
     */
    public static SkuMetadata getSku(SQLiteDatabase db, String guid, String language){
        String where = "SkuGuid=? and language=?";
        String[] whereArgs = {guid, language};
        List<SkuMetadata> list = querySkus(db, where, whereArgs);

        return CollectionUtils.isCollectionEmpty(list) ? null : list.get(0);
    }

    public static List<SkuMetadata> querySkus(SQLiteDatabase db, String selection,
                                              String[] selectionArgs) {
        // A null projection selects every column; only JsonString is read.
        try (
            Cursor cursor = db.query(TAG, null,
                selection, selectionArgs, null, null, null, null)
        ) {
            if (!CursorUtils.hasRows(cursor)) {
                return Collections.emptyList();
            }

            List<SkuMetadata> ret = Lists.newArrayList();
            do {
                String jsonString = cursor.getString(cursor.getColumnIndex("JsonString"));
                // buildContentValues writes no source column, so every parsed row is labelled
                // DOWNLOAD.
                ret.add(SkuMetadata.parse(jsonString, "DOWNLOAD"));
            } while (cursor.moveToNext());
            return ret;

        } catch (Throwable e) {
            Log.errorWithThrowable(TAG, e.getMessage(), e);
        }
        return Collections.emptyList();
    }

    public static Collection<SkuMetadata> getSkusByLanguage(SQLiteDatabase db, String language) {
        String selection = "language=?";
        String[] selectionArgs = {language};

        return querySkus(db, selection, selectionArgs);
    }

    /** getSkusByLanguage under the splash screen's name (its id is the device language, IdProvider.getId()). */
    public static Collection<SkuMetadata> queryAll(SQLiteDatabase db, String language) {
        return getSkusByLanguage(db, language);
    }

    /**
     * When a row already exists, returns that stored row's metadata, which may differ from the
     * argument. Otherwise it inserts and returns the argument, or null when insert reports -1 or
     * throws.
     */
    public static SkuMetadata insertSkuIfAbsent(SQLiteDatabase db, SkuMetadata metadata, String language, JSONObject json) {
        SkuMetadata sku = getSku(db, metadata.getSkuGuid(), language);
        if (sku != null) {
            return sku;
        }
        ContentValues values = buildContentValues(metadata, language, json);
        try {
            return db.insert(DatabaseHelper.getTableName(db, "SkuUpdateDao"), null, values) < 0 ? null : metadata;
        } catch (Throwable t) {
            Log.errorWithThrowable(TAG, t.getMessage(), t);
            return null;
        }
    }

    /**
     * Unlike the SkuMetadata table's builder, this writes only guid, language and JSON; no other
     * field of metadata is stored in its own column.
     */
    public static ContentValues buildContentValues(SkuMetadata metadata, String language, JSONObject json) {

        ContentValues values = new ContentValues();
        values.put("SkuGuid", metadata.getSkuGuid());
        values.put("language", language);
        values.put("JsonString", json.toString());
        return values;
    }
}
