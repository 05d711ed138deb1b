/*
 * Loads rows of the SkuCache table and turns each row's stored JSON text into a SkuItem. Each item
 * pairs the parsed JSONObject with SkuMetadata parsed from the same text. The class is deprecated
 * and has only static methods, and a failure while reading any row discards the whole result.
 */
package com.torletro.youcammakeup.database.ymk.sku;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torletro.youcammakeup.database.ymk.Contract;
import com.torletro.youcammakeup.database.ymk.sku.SkuItem;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import app.launcher3.CursorUtils;

@Deprecated
public final class SkuCacheDao {

    public static List<SkuItem> queryAll(SQLiteDatabase database) {
        // A null selection and limit select every row.
        return queryWhere(database, null, null, null);
    }

    public static List<SkuItem> queryWhere(SQLiteDatabase database, String selection, String[] selectionArgs, String limit) {
        // Stays this shared empty list when the query returns no rows.
        List<SkuItem> skuItems = Collections.emptyList();
        Cursor cursor = null;
        try {
            cursor = database.query("SkuCache", Contract.SkuCacheColumns.columnNames(), selection, selectionArgs, null, null, null, limit);
            if (CursorUtils.moveToFirst(cursor)) {
                int indexJsonString = cursor.getColumnIndex("JsonString");
                int indexIsDeleted = cursor.getColumnIndex("IsDeleted");
                skuItems = new ArrayList<>();
                int count = cursor.getCount();
                cursor.moveToFirst();
                for (int i = 0; i < count; i++) {
                    String jsonString = cursor.getString(indexJsonString);
                    // Only a stored 1 counts as deleted; 0, 2 or NULL read as not deleted.
                    boolean isDeleted = cursor.getInt(indexIsDeleted) == 1;
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // Every item from this table is tagged with the DOWNLOAD source type.
                    SkuMetadata metadata = SkuMetadata.parse(jsonString, isDeleted, "DOWNLOAD");
                    skuItems.add(new SkuItem(jsonObject, metadata));
                    cursor.moveToNext();
                }
            }
        } catch (Throwable e) {
            Log.errorWithThrowable("SkuCacheDAO", e.getMessage(), e);
            return Collections.emptyList();
        } finally {
            IO.closeQuietly(cursor);
        }

        return skuItems;
    }
}
