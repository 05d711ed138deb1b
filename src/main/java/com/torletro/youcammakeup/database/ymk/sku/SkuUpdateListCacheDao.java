/*
 * Reads cached SKU rows from the SkuUpdateCache table and turns each JsonString into a SkuItem
 * that pairs the parsed JSON with SkuMetadata labelled DOWNLOAD. The class is marked deprecated
 * and offers reads only.
 */
package com.torletro.youcammakeup.database.ymk.sku;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.launcher3.CursorUtils;

import com.torletro.youcammakeup.database.ymk.Contract;
import com.torletro.youcammakeup.database.ymk.sku.SkuItem;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

@Deprecated
public final class SkuUpdateListCacheDao {
    public static Collection<SkuItem> getAllCachedSkus(SQLiteDatabase db) {
        return queryCachedSkus(db, null, null);
    }

    /**
     * A null selection and null arguments, as getAllCachedSkus passes, return every row.
     */
    public static Collection<SkuItem> queryCachedSkus(SQLiteDatabase db, String selection, String[] selectionArguments) {
        Cursor cursor = null;
        Collection<SkuItem> result;
        try {
            cursor = db.query("SkuUpdateCache",
                    Contract.SkuUpdateCacheColumns.columnNames(),
                    selection,
                    selectionArguments,
                    null,
                    null,
                    null,
                    null);
            if (!CursorUtils.hasRows(cursor)) {
                return Collections.emptyList();
            }
            final int jsonStringCol = cursor.getColumnIndex("JsonString");
            result = new ArrayList<>();
            int count = cursor.getCount();
            cursor.moveToFirst();
            // The loop runs getCount times after moveToFirst, so each row is visited once without
            // checking what moveToNext returns.
            for (int i = 0; i < count; i++) {
                String jsonString = cursor.getString(jsonStringCol);
                JSONObject jsonValue = new JSONObject(jsonString);
                SkuMetadata metadata = SkuMetadata.parse(jsonString, "DOWNLOAD");
                result.add(new SkuItem(jsonValue, metadata));
                cursor.moveToNext();
            }

        } catch (Throwable t) {
            // A single row with invalid JSON aborts the loop and empties the whole result, not
            // just that row.
            Log.errorWithThrowable("SkuUpdateListCacheDao", t.getMessage(), t);
            return Collections.emptyList();

        } finally {
            // The finally block runs on every exit, including the early empty return and the
            // catch.
            IO.closeQuietly(cursor);
        }
        return result;
    }
}
