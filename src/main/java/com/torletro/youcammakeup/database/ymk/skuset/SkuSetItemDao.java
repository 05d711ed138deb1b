/*
 * Reads and writes rows of the SkuSetItem table, which can hold many items for one SKU set id.
 * query runs the select and converts each row through fromCursor, and the two find methods only
 * add where clauses on the set id. Read errors are logged and turned into an empty list, while
 * insert rethrows errors as unchecked exceptions.
 */
package com.torletro.youcammakeup.database.ymk.skuset;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torletro.youcammakeup.database.ymk.Contract;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import app.multilayer.DatabaseHelper;

import app.launcher3.CursorUtils;

public class SkuSetItemDao {
    /**
     * Removes every item of the set. The affected count is only logged, and the method returns
     * true regardless, including when no rows matched.
     */
    public static boolean deleteById(final SQLiteDatabase db, final String skuSetId) {
        final String[] WHERE_CLAUSE_ARG = new String[]{skuSetId};
        final String tableName = DatabaseHelper.getTableName(db, "SkuSetItem");
        final int rowsAffected = db.delete(tableName, "SkuSetId = ?", WHERE_CLAUSE_ARG);
        Log.debug("SkuSetItemDao", "[delete] delete id: " + skuSetId + ", rowsAffected != 1" + ", rowsAffected" + ": " + rowsAffected);
        return true;
    }

    /**
     * Returns an empty list when there are no rows or when anything throws, and the cursor is
     * closed on both paths.
     */
    public static Collection<SkuSetItem> query(SQLiteDatabase db, String whereClause, String[] selectionArgs, String orderByClause) {
        Cursor cursor = null;
        try {
            cursor = db.query("SkuSetItem", Contract.SkuSetItemColumns.columnNames(), whereClause, selectionArgs, null, null, null, orderByClause);
            if (!CursorUtils.moveToFirst(cursor)) {
                return Collections.emptyList();
            } else {
                Collection<SkuSetItem> skuSetItems = new ArrayList<>();
                do {
                    SkuSetItem skuSetItem = fromCursor(cursor);
                    skuSetItems.add(skuSetItem);
                } while (cursor.moveToNext());
                return skuSetItems;
            }
        } catch (Throwable t) {
            Log.errorWithThrowable("SkuSetItemDao", "", t);
            return Collections.emptyList();
        } finally {
            IO.closeQuietly(cursor);
        }
    }

    public static Collection<SkuSetItem> findBySkuSetId(final SQLiteDatabase db, final String skuSetId) {
        String[] selectionArgs = new String[]{skuSetId};
        return query(db, "SkuSetId=?", selectionArgs, null);
    }

    /**
     * An empty list returns early, so no query with an empty "IN ()" clause is sent. The ids are
     * joined into the clause text, which is why selectionArgs is null.
     */
    public static Collection<SkuSetItem> findBySkuSetIds(final SQLiteDatabase db, List<String> skuSetId) {
        if (CollectionUtils.isCollectionEmpty(skuSetId)) {
            return Collections.emptyList();
        } else {
            return query(db, "SkuSetId IN (" + CursorUtils.joinForInClause(skuSetId) + ")", null, null);
        }
    }

    /**
     * Uses plain insert, unlike SkuSetDao.insert, so a row that breaks a constraint makes SQLite's
     * insert return -1 and this method return null.
     */
    public static SkuSetItem insert(final SQLiteDatabase db, final SkuSetItem skuSetItem) {
        final ContentValues cv = skuSetItem.toContentValues();
        try {
            final long id = db.insert(DatabaseHelper.getTableName(db, "SkuSetItem"), null, cv);
            if (id < 0) {
                Log.warn("SkuSetItemDao", "db.insert failed. id: " + id);
                return null;
            }

            return skuSetItem;
        } catch (Throwable t) {
            Log.errorWithThrowable("SkuSetItemDao", "db.insert error", t);
            throw ExceptionUtils.toRuntime(t);
        }
    }

    /**
     * Reads only the current row; the caller owns the cursor and its position.
     */
    public static SkuSetItem fromCursor(Cursor cursor) {
        final int columnIndex_SkuSetId = cursor.getColumnIndex("SkuSetId");
        final int columnIndex_SkuGuid = cursor.getColumnIndex("SkuGuid");
        final int columnIndex_ItemGuid = cursor.getColumnIndex("ItemGuid");
        final int columnIndex_Metadata = cursor.getColumnIndex("Metadata");

        final String skuSetId = cursor.getString(columnIndex_SkuSetId);

        final String skuGuid = cursor.getString(columnIndex_SkuGuid);
        final String itemGuid = cursor.getString(columnIndex_ItemGuid);
        final String metadata = cursor.getString(columnIndex_Metadata);
        return new SkuSetItem.Builder(skuSetId)
                .setSkuGuid(skuGuid)
                .setItemGuid(itemGuid)
                .setMetadata(metadata)
                .build();
    }
}
