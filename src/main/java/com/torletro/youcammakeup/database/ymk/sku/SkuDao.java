/*
 * Reads and writes rows of the Sku table through a given SQLiteDatabase and maps each row to a
 * SkuRecord. Rows carry a guid, a language and an isDeleted flag (1 marked, 0 live), and the
 * includeDeleted parameters filter on that flag. Lookups either pass a selection with positional
 * arguments, as buildSelection and getSku do, or splice a guid list into the SQL through
 * CursorUtils, as containsAll, getSkusByGuids and setDeletedFlag do. Rows are soft-deleted through
 * isDeleted or hard-deleted by guid or by sourceType. Read failures become false, an empty list or
 * Optional.absent(), while insertOrReplace rethrows.
 */
package com.torletro.youcammakeup.database.ymk.sku;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.database.ymk.Contract;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.pf.common.io.IO;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import app.multilayer.DatabaseHelper;
import app.launcher3.CursorUtils;
import threading.ThreadChecks;

public final class SkuDao {
    /**
     * Wraps the one guid in a singleton, so containsAll needs a row count of exactly 1: a guid
     * stored under two languages counts 2 and gives false.
     */
    @WorkerThread
    public static boolean containsSku(SQLiteDatabase database, String guid, boolean includeDeleted) {
        ThreadChecks.assertWorkerThread();
        return containsAll(database, Collections.singleton(guid), includeDeleted);
    }

    /**
     * Counts matching rows in one COUNT(*) query and compares that count with ids.size(). For ids
     * {a, b} with one row each, the count is 2 and the result is true. A missing id, a repeated id
     * in the input or a guid held in several rows makes the two numbers differ and gives false.
     * Any exception is logged and yields false, including the NullPointerException that
     * ImmutableList.copyOf throws for a null id.
     */
    public static boolean containsAll(SQLiteDatabase database, Collection<String> ids, boolean includeDeleted) {
        final ImmutableList<String> allIds = ImmutableList.copyOf(ids);
        Cursor cursor = null;
        try {
            // The SQL names the Sku table literally and appends the CursorUtils.inClause output
            // straight after the column name, with no bound arguments.
            String selection = "SELECT COUNT(*) FROM Sku WHERE skuGuid" + CursorUtils.inClause(allIds);
            if (!includeDeleted) {
                // The leading space is needed because this fragment is appended directly after the
                // IN part.
                selection += " AND isDeleted=0";
            }
            cursor = database.rawQuery(selection, null);
            // COUNT(*) yields a single row read with getInt(0); the false at the end is reached
            // when hasData rejects the cursor or anything throws.
            if (CursorUtils.hasData(cursor)) {
                cursor.moveToFirst();
                final int count = cursor.getInt(0);
                Log.debug("SkuDao", "containsAll::ids.size()=" + ids.size() + ", count=" + count);
                return ids.size() == count;
            }
        } catch (Throwable e) {
            Log.errorWithThrowable("SkuDao", "containsAll failed", e);
        } finally {
            IO.closeQuietly(cursor);
        }
        return false;
    }

    /**
     * Builds a placeholder selection whose args line up by position. For example, guid g,
     * includeDeleted false and language en give skuGuid=? AND isDeleted=? AND language=? with args
     * {g, 0, en}. The 0 goes in as the string "0" because selection arguments are strings.
     */
    public static SkuQuery buildSelection(String guid, boolean includeDeleted, String language) {
        final String selection;
        final String[] selectionArgs;
        if (includeDeleted) {
            selection = "skuGuid=? AND language=?";
            selectionArgs = new String[]{guid, language};
        } else {
            selection = "skuGuid=? AND isDeleted=? AND language=?";
            selectionArgs = new String[]{guid, "0", language};
        }
        return new SkuQuery(selection, selectionArgs);
    }

    /**
     * Hard-deletes every row with the guid, whatever its language or isDeleted value. It returns
     * true only when exactly one row went. Both 0 and 2 removed rows log a warning and return
     * false, even though in the second case the 2 rows are gone. Exceptions from delete are not
     * caught here.
     */
    @WorkerThread
    public static boolean deleteSku(SQLiteDatabase database, String id) {
        ThreadChecks.assertWorkerThread();
        String[] whereArgs = new String[]{id};
        final int rowsAffected = database.delete(DatabaseHelper.getTableName(database, "Sku"), "skuGuid = ?", whereArgs);
        if (rowsAffected != 1) {
            Log.warn("SkuDao", "[delete] delete id: " + id + ", rowsAffected != 1, rowsAffected: " + rowsAffected);
            return false;
        }
        return true;
    }

    /**
     * Hard-deletes all Sku rows whose sourceType differs from MAKEUP_COLLECTION, so that source's
     * rows remain. Rows with a NULL sourceType fail the SQL != test and remain too. It returns
     * true whenever the statement runs, however many rows it removed, and false without logging on
     * any exception.
     */
    @WorkerThread
    public static boolean deleteMakeupCollectionSkus(SQLiteDatabase database) {
        ThreadChecks.assertWorkerThread();
        try {
            database.delete(DatabaseHelper.getTableName(database, "Sku"), "sourceType != ?", new String[]{"MAKEUP_COLLECTION"});
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Reads at most one row (limit 1) through buildSelection and querySkus. Optional.absent()
     * covers both no match and a failed query, since querySkus returns an empty list on error.
     */
    @WorkerThread
    public static Optional<SkuRecord> getSku(SQLiteDatabase database, String guid, boolean includeDeleted, String language) {
        ThreadChecks.assertWorkerThread();
        final SkuQuery skuQuery = buildSelection(guid, includeDeleted, language);
        final List<SkuRecord> list = querySkus(database, skuQuery.selection, skuQuery.selectionArgs, "1");
        return CollectionUtils.isCollectionEmpty(list) ? Optional.absent() : Optional.of(list.get(0));
    }

    /**
     * Queries the table named Sku literally, with the Contract.SkuColumns.columns projection.
     * cursorToSkus looks every column up by name, so each column it reads has to be in that
     * projection. Any exception is logged and gives an empty list, and the cursor is closed on
     * every path.
     */
    @WorkerThread
    public static List<SkuRecord> querySkus(SQLiteDatabase database, String selection, String[] selectionArgs, String limit) {
        ThreadChecks.assertWorkerThread();
        Cursor cursor = null;
        try {
            cursor = database.query("Sku", Contract.SkuColumns.columns, selection, selectionArgs, null, null, null, limit);
            return cursorToSkus(cursor);
        } catch (Throwable e) {
            Log.errorWithThrowable("SkuDao", "[get] error", e);
        } finally {
            IO.closeQuietly(cursor);
        }
        return Collections.emptyList();
    }

    /**
     * Fetches all columns for the listed guids in every language and deletion state, with no ORDER
     * BY. The guids are spliced in by CursorUtils.joinQuoted rather than bound as arguments.
     */
    @WorkerThread
    public static List<SkuRecord> getSkusByGuids(SQLiteDatabase database, List<String> guids) {
        ThreadChecks.assertWorkerThread();
        Cursor cursor = null;
        try {
            final String tableName = DatabaseHelper.getTableName(database, "Sku");
            cursor = database.rawQuery("SELECT * FROM " + tableName + " WHERE skuGuid IN (" + CursorUtils.joinQuoted(guids) + ")", null);
            return cursorToSkus(cursor);
        } catch (Throwable e) {
            Log.errorWithThrowable("SkuDao", "[get] error", e);
        } finally {
            IO.closeQuietly(cursor);
        }
        return Collections.emptyList();
    }

    /**
     * Lists the guids that have at least one row in the language, deleted or not.
     */
    @WorkerThread
    public static List<String> getIdsByLanguage(SQLiteDatabase database, String language) {
        ThreadChecks.assertWorkerThread();
        return queryIds(database, "language=?", new String[]{language});
    }

    /**
     * Runs a DISTINCT query on skuGuid, so a guid stored under several languages appears once. For
     * example, rows (a, en), (a, fr) and (b, en) with no filter give [a, b] in no fixed order. The
     * list is returned only after the loop ends, so a failure midway yields an empty list, not a
     * partial one.
     */
    public static List<String> queryIds(SQLiteDatabase database, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            final List<String> ids = new ArrayList<>();
            cursor = database.query(true, "Sku", new String[]{"skuGuid"}, selection, selectionArgs, null, null, null, null);
            if (CursorUtils.hasData(cursor)) {
                do {
                    final String id = cursor.getString(cursor.getColumnIndex("skuGuid"));
                    ids.add(id);
                } while (cursor.moveToNext());
            }
            return ids;
        } catch (Throwable e) {
            Log.errorWithThrowable("SkuDao", "getIds", e);
        } finally {
            IO.closeQuietly(cursor);
        }
        return Collections.emptyList();
    }

    /**
     * Lists guids with at least one row flagged isDeleted=1; a guid that also has a live row in
     * another language is still listed.
     */
    @WorkerThread
    public static List<String> getDeletedIds(SQLiteDatabase database) {
        ThreadChecks.assertWorkerThread();
        return queryIds(database, "isDeleted=?", new String[]{"1"});
    }

    /**
     * Writes the record with SQL REPLACE, so a row that collides on a unique key is replaced
     * instead of duplicated. replace reports failure as -1, which returns null; a thrown exception
     * is logged and rethrown as a RuntimeException. The record returned is the argument itself,
     * not a row read back from the table.
     */
    @WorkerThread
    public static SkuRecord insertOrReplace(SQLiteDatabase database, SkuRecord record) {
        ThreadChecks.assertWorkerThread();
        final ContentValues contentValues = record.toContentValues();
        try {
            final long id = database.replace(DatabaseHelper.getTableName(database, "Sku"), null, contentValues);
            if (id < 0) {
                Log.warn("SkuDao", "[insertOrReplace] failed. id: " + id);
                return null;
            }
            return record;
        } catch (Throwable e) {
            Log.errorWithThrowable("SkuDao", "[insertOrReplace] error", e);
            throw ExceptionUtils.toRuntimeException(e);
        }
    }

    /**
     * Reads every row from the cursor's current position to the end into an immutable list, with
     * no moveToFirst here. No data gives an empty list. Each column is found by name through
     * getColumnIndex, so the cursor's column order does not matter.
     */
    public static List<SkuRecord> cursorToSkus(Cursor cursor) {
        if (!CursorUtils.hasData(cursor)) {
            return Collections.emptyList();
        }
        ImmutableList.Builder<SkuRecord> builder = ImmutableList.builder();
        do {
            builder.add(SkuRecord.newBuilder()
                    .setSkuId(cursor.getLong(cursor.getColumnIndex("skuId")))
                    .setSkuGuid(cursor.getString(cursor.getColumnIndex("skuGuid")))
                    .setName(cursor.getString(cursor.getColumnIndex("name")))
                    .setLongName(cursor.getString(cursor.getColumnIndex("longName")))
                    .setIsDefault(cursor.getInt(cursor.getColumnIndex("isDefault")))
                    .setVendor(cursor.getString(cursor.getColumnIndex("vendor")))
                    .setStartDate(cursor.getLong(cursor.getColumnIndex("startDate")))
                    .setEndDate(cursor.getLong(cursor.getColumnIndex("endDate")))
                    .setFeatureType(cursor.getString(cursor.getColumnIndex("featureType")))
                    .setFeatureSubtype(cursor.getString(cursor.getColumnIndex("featureSubtype")))
                    .setLastModified(cursor.getLong(cursor.getColumnIndex("lastModified")))
                    .setInfo(cursor.getString(cursor.getColumnIndex("info")))
                    .setCustomerId(cursor.getLong(cursor.getColumnIndex("customerId")))
                    .setSourceCustomerId(cursor.getString(cursor.getColumnIndex("sourceCustomerId")))
                    .setIsDeleted(cursor.getInt(cursor.getColumnIndex("isDeleted")))
                    .setExtraInfo(cursor.getString(cursor.getColumnIndex("extraInfo")))
                    .setHide(cursor.getInt(cursor.getColumnIndex("hide")))
                    .setLanguage(cursor.getString(cursor.getColumnIndex("language")))
                    .setSourceType(cursor.getString(cursor.getColumnIndex("sourceType")))
                    .setSupportMode(cursor.getInt(cursor.getColumnIndex("supportMode")))
                    .build());
        } while (cursor.moveToNext());
        return builder.build();
    }

    /**
     * Soft-deletes by setting isDeleted to 1 on every row of each guid, across languages.
     */
    @WorkerThread
    public static boolean setDeleted(SQLiteDatabase database, Iterable<String> ids) {
        ThreadChecks.assertWorkerThread();
        return setDeletedFlag(database, ids, 1);
    }

    /**
     * Builds one UPDATE with the flag and the quoted guid list spliced into the SQL. It returns
     * true once the statement executes, even when no row matched, and false after logging any
     * exception. setDeleted and unsetDeleted pass only 1 and 0.
     */
    @WorkerThread
    public static boolean setDeletedFlag(SQLiteDatabase database, Iterable<String> ids, int isDeleted) {
        try {
            final String sql = "UPDATE " + DatabaseHelper.getTableName(database, "Sku") + " SET isDeleted = " + isDeleted + " WHERE "
                    + "skuGuid IN (" + CursorUtils.joinQuoted(ids) + ")";
            database.execSQL(sql);
            return true;
        } catch (Throwable t) {
            Log.errorWithThrowable("SkuDao", "[setIsDeletedFlag] failed", t);
            return false;
        }
    }

    /**
     * Restores rows by setting isDeleted back to 0 on every row of each guid.
     */
    @WorkerThread
    public static boolean unsetDeleted(SQLiteDatabase database, Iterable<String> ids) {
        ThreadChecks.assertWorkerThread();
        return setDeletedFlag(database, ids, 0);
    }

    /**
     * Pairs a selection string with its positional arguments for SQLiteDatabase.query; the array
     * is kept as given, not copied.
     */
    public static final class SkuQuery {
        public final String selection;
        public final String[] selectionArgs;

        public SkuQuery(String selection, String[] selectionArgs) {
            this.selection = selection;
            this.selectionArgs = selectionArgs;
        }
    }
}
