/*
 * Reads and writes rows of the SkuItem table, the per-item rows that SkuItem models, through a
 * given SQLiteDatabase. Items are looked up by SKU guid and language, turned into SkuItem objects
 * by cursorToSkuItems, and written one at a time with SQL REPLACE. Items are hard-deleted by SKU
 * guid or by source type, or soft-deleted through the isDeleted column on every item of the given
 * SKU guids. Read failures return an empty list or an empty string, while exceptions in
 * insertOrReplace are rethrown.
 */
package com.torletro.youcammakeup.database.ymk.sku;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.database.ymk.Contract;
import com.google.common.collect.ImmutableList;
import com.pf.common.io.IO;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.Log;

import java.util.Collections;
import java.util.List;

import app.multilayer.DatabaseHelper;
import app.launcher3.CursorUtils;
import threading.ThreadChecks;

public final class SkuItemDao {
    /**
     * Hard-deletes every item whose sourceType is not MAKEUP_COLLECTION; rows with a NULL
     * sourceType fail the SQL != test and remain. It returns true whenever the statement runs and
     * false, without logging, on any exception.
     */
    @WorkerThread
    public static boolean deleteNonMakeupCollection(SQLiteDatabase database) {
        ThreadChecks.assertWorkerThread();
        try {
            database.delete(DatabaseHelper.getTableName(database, "SkuItem"),
                    "sourceType != ?",
                    new String[]{"MAKEUP_COLLECTION"});
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Hard-deletes all items of the SKU guid in every language. It returns true when at least one
     * row was removed and false when none matched. Exceptions propagate to the caller.
     */
    @WorkerThread
    public static boolean deleteBySkuGuid(SQLiteDatabase database, String id) {
        ThreadChecks.assertWorkerThread();
        final String[] whereArgs = new String[] {id};
        final int rowsAffected = database.delete(
                DatabaseHelper.getTableName(database, "SkuItem"), "skuGuid = ?", whereArgs);
        Log.debug("SkuDao", "[delete] delete id: " + id + ", rowsAffected: " + rowsAffected);
        return rowsAffected > 0;
    }

    /**
     * Runs a plain query on the table named SkuItem literally and converts the result.
     * cursorToSkuItems looks columns up by name, so columns must include every one it reads, or be
     * null to select all. Any exception is logged and gives an empty list, and the cursor is
     * closed on every path.
     */
    @WorkerThread
    public static List<SkuItem> querySkuItems(SQLiteDatabase database, String[] columns,
                                              String selection, String[] selectionArgs, String sortOrder, String limit) {
        ThreadChecks.assertWorkerThread();
        Cursor cursor = null;
        try {
            cursor = database.query("SkuItem", columns, selection, selectionArgs, null, null, sortOrder, limit);
            return cursorToSkuItems(cursor);
        } catch (Throwable t) {
            Log.errorWithThrowable("SkuDao", "[get] error", t);
        } finally {
            IO.closeQuietly(cursor);
        }
        return Collections.emptyList();
    }

    /**
     * Builds the where clause as text, with the guids and the quoted language spliced in, so
     * selectionArgs is null. For example, guids [a, b], includeDeleted false and language en
     * select the rows of a or b in en with isDeleted = 0, ordered by _id ascending.
     */
    @WorkerThread
    public static List<SkuItem> getSkuItems(SQLiteDatabase database, Iterable<String> ids, boolean includeDeleted, String language) {
        ThreadChecks.assertWorkerThread();
        String whereClause = "skuGuid" + CursorUtils.inClause(ids)
                + " AND language = " + CursorUtils.joinQuoted(Collections.singleton(language));
        if (!includeDeleted) {
            whereClause += " AND isDeleted = 0";
        }
        return querySkuItems(database, Contract.SkuItemColumns.columns, whereClause, null, "_id ASC", null);
    }

    /**
     * Single-guid form of getSkuItems, with the same filters and ordering.
     */
    @WorkerThread
    public static List<SkuItem> getSkuItemsForGuid(SQLiteDatabase database, String guid, boolean includeDeleted, String language) {
        ThreadChecks.assertWorkerThread();
        return getSkuItems(database, Collections.singletonList(guid), includeDeleted, language);
    }

    /**
     * Returns the SKU guid of an item in the given language. It reads the cursor's current row and
     * the query has no ORDER BY, so with several matches which guid comes back is not fixed. When
     * nothing matches, the IllegalArgumentException thrown here is caught by this method's own
     * catch and logged, and an empty string is returned, as for any other failure.
     */
    @WorkerThread
    public static String getSkuGuidByItemGuid2(SQLiteDatabase database, String itemGuid, String language) {
        ThreadChecks.assertWorkerThread();
        Cursor cursor = null;
        try {
            String[] returnColumns = new String[]{"skuGuid"};
            String selection = "itemGuid = " + CursorUtils.joinQuoted(Collections.singleton(itemGuid))
                    + " AND language = " + CursorUtils.joinQuoted(Collections.singleton(language));
            cursor = database.query("SkuItem", returnColumns, selection, null, null, null, null, null);
            if (CursorUtils.hasData(cursor)) {
                return cursor.getString(cursor.getColumnIndex("skuGuid"));
            } else {
                Log.info("SkuDao", "getSkuGuidByItemGuid(): selection = " + selection);
                throw new IllegalArgumentException("Provide item guid can't find any sku, skuItemGuid=" + itemGuid);
            }
        } catch (Throwable t) {
            Log.errorWithThrowable("SkuDao", "[get] error", t);
        } finally {
            IO.closeQuietly(cursor);
        }
        return "";
    }

    /**
     * Writes with SQL REPLACE, as SkuDao.insertOrReplace does: -1 from replace returns null, and
     * an exception is logged and rethrown as a RuntimeException.
     */
    @WorkerThread
    public static SkuItem insertOrReplace(SQLiteDatabase database, SkuItem item) {
        ThreadChecks.assertWorkerThread();
        final ContentValues contentValues = item.toContentValues();
        try {
            long id = database.replace(DatabaseHelper.getTableName(database, "SkuItem"), null, contentValues);
            if (id < 0) {
                Log.warn("SkuDao", "[insertOrReplace] failed. id: " + id);
                return null;
            }
            return item;
        } catch (Throwable t) {
            Log.errorWithThrowable("SkuDao", "[insertOrReplace] error", t);
            throw ExceptionUtils.toRuntimeException(t);
        }
    }

    /**
     * Writes each item in order and returns the input list unchanged. A null result for one item
     * is ignored. An exception stops the loop with earlier items already written, since no
     * transaction is opened here.
     */
    @WorkerThread
    public static List<SkuItem> insertOrReplaceAll(SQLiteDatabase database, List<SkuItem> skuItems) {
        ThreadChecks.assertWorkerThread();
        for (SkuItem skuItem : skuItems) {
            insertOrReplace(database, skuItem);
        }
        return skuItems;
    }

    /**
     * Reads from the cursor's current position to the end into an immutable list, which is empty
     * when there is no data. isDeleted is not read, so every item returned carries the builder's 0
     * whatever the row holds. shadeId, language and sourceType take the row's values, null
     * included.
     */
    public static List<SkuItem> cursorToSkuItems(Cursor cursor) {
        if (!CursorUtils.hasData(cursor)) {
            return Collections.emptyList();
        }
        ImmutableList.Builder<SkuItem> builder = ImmutableList.builder();
        do {
            builder.add(SkuItem.builder()
                    .setItemGuid(cursor.getString(cursor.getColumnIndex("itemGuid")))
                    .setSkuGuid(cursor.getString(cursor.getColumnIndex("skuGuid")))
                    .setIsHot(cursor.getInt(cursor.getColumnIndex("isHot")))
                    .setFreeSampleUrl(cursor.getString(cursor.getColumnIndex("freeSampleUrl")))
                    .setShoppingUrl(cursor.getString(cursor.getColumnIndex("shoppingUrl")))
                    .setMoreInfoUrl(cursor.getString(cursor.getColumnIndex("moreInfoUrl")))
                    .setItemThumbnailPath(cursor.getString(cursor.getColumnIndex("itemThumbnailPath")))
                    .setItemThumbnailIndexedPath(cursor.getString(cursor.getColumnIndex("itemThumbnailIndexedPath")))
                    .setDisplayColorList(cursor.getString(cursor.getColumnIndex("displayColorList")))
                    .setItemName(cursor.getString(cursor.getColumnIndex("itemName")))
                    .setItemLongName(cursor.getString(cursor.getColumnIndex("itemLongName")))
                    .setIsIntensitySliderHidden(cursor.getString(cursor.getColumnIndex("isIntensitySliderHidden")))
                    .setIsRadiusSliderHidden(cursor.getString(cursor.getColumnIndex("isRadiusSliderHidden")))
                    .setIsHiddenIntensitySliderHidden(cursor.getString(cursor.getColumnIndex("isHiddenIntensitySliderHidden")))
                    .setIsShineIntensitySliderHidden(cursor.getString(cursor.getColumnIndex("isShineIntensitySliderHidden")))
                    .setIsOmbreLineOffsetSliderHidden(cursor.getString(cursor.getColumnIndex("isOmbreLineOffsetSliderHidden")))
                    .setIsOmbreRangeSliderHidden(cursor.getString(cursor.getColumnIndex("isOmbreRangeSliderHidden")))
                    .setLanguage(cursor.getString(cursor.getColumnIndex("language")))
                    .setShadeId(cursor.getString(cursor.getColumnIndex("shadeId")))
                    .setSourceType(cursor.getString(cursor.getColumnIndex("sourceType")))
                    .build());
        } while (cursor.moveToNext());
        return builder.build();
    }

    /**
     * Soft-deletes every item row of each SKU guid, in all languages.
     */
    @WorkerThread
    public static boolean setDeleted(SQLiteDatabase database, Iterable<String> ids) {
        ThreadChecks.assertWorkerThread();
        return setDeletedFlag(database, ids, 1);
    }

    /**
     * Runs one UPDATE with the flag and the quoted guids spliced into the SQL. It returns true
     * once the statement executes, even if no row matched, and false after logging any exception.
     */
    @WorkerThread
    public static boolean setDeletedFlag(SQLiteDatabase database, Iterable<String> ids, int isDeleted) {
        ThreadChecks.assertWorkerThread();
        try {
            final String sql = "UPDATE " + DatabaseHelper.getTableName(database, "SkuItem") + " SET isDeleted = " + isDeleted
                    + " WHERE skuGuid IN (" + CursorUtils.joinQuoted(ids) + ")";
            database.execSQL(sql);
            return true;
        } catch (Throwable t) {
            Log.errorWithThrowable("SkuDao", "[setIdDeletedFlag] failed", t);
            return false;
        }
    }

    /**
     * Clears the soft-delete flag on every item row of each SKU guid.
     */
    @WorkerThread
    public static boolean unsetDeleted(SQLiteDatabase database, Iterable<String> ids) {
        ThreadChecks.assertWorkerThread();
        return setDeletedFlag(database, ids, 0);
    }
}
