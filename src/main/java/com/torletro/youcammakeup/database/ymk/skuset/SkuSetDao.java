/*
 * Reads and writes SkuSet rows through static methods that each take an open SQLiteDatabase. Every
 * full-row read goes through query, which walks the cursor and turns each row into a SkuSet via
 * fromCursor, so findById and findByType differ only in their where clause. existsById, query,
 * findAllSyncStates, findDeletedIds and resetDeletedFlag catch any Throwable, log it and return
 * false or an empty collection, while insert rethrows as an unchecked exception. Each method that
 * opens a cursor closes it in a finally block. The deleted flag is an integer column, written by
 * insert through toContentValues and cleared in bulk by resetDeletedFlag.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import app.multilayer.DatabaseHelper;

import app.launcher3.CursorUtils;

public class SkuSetDao {
    /**
     * Returns true only when exactly one row was removed. Zero rows (an unknown id) and more than
     * one row (duplicate ids) both log a warning and return false, though in the duplicate case
     * the rows are still deleted.
     */
    public static boolean deleteById(final SQLiteDatabase db,
                                     final String skuSetId) {
        final String[] WHERE_CLAUSE_ARG = new String[]{skuSetId};
        final String tableName = DatabaseHelper.getTableName(db, "SkuSet");
        final int rowsAffected = db.delete(tableName, "SkuSetID = ?",
                                           WHERE_CLAUSE_ARG);
        if (rowsAffected != 1) {
            Log.warn("SkuSetDao", "[delete] delete id: " + skuSetId + ", rowsAffected != 1" + ", rowsAffected" + ": " + rowsAffected);
            return false;
        }
        return true;
    }

    public static boolean existsById(final SQLiteDatabase db, String skuSetId) {
        Cursor cursor = null;
        try {
            String selection = "SkuSetID=?";
            String[] selectionArgs = new String[]{skuSetId};
            cursor = db.query("SkuSet", new String[]{"SkuSetID"}, selection, selectionArgs, null, null, null, null);
            // A row exists when the cursor can move to its first row; a null cursor counts as
            // absent.
            return cursor != null && cursor.moveToFirst();
        } catch (Throwable e) {
            Log.errorWithThrowable("SkuSetDao", "Something wrong when check if the sku set id exists.", e);
            return false;
        } finally {
            IO.closeQuietly(cursor);
        }
    }

    @Nullable
    public static SkuSet findById(final SQLiteDatabase db,
                                  final String skuSetId) {
        final String[] SELECTION_ARG = new String[]{skuSetId};

        // query swallows its errors, so a failed read and an unknown id both end in null here.
        Collection<SkuSet> skuSets = query(db, "SkuSetID=?", SELECTION_ARG, null);

        if (CollectionUtils.isCollectionEmpty(skuSets)) {
            return null;
        }

        // Duplicates are only logged; the method still returns one of them.
        if (skuSets.size() != 1) {
            Log.warn("SkuSetDao", "There are same sku set id in the db");
        }

        // Only the first match is returned.
        SkuSet result = null;
        for (final SkuSet it : skuSets) {
            if (result == null) {
                result = it;
            }
        }
        return result;
    }

    /**
     * Builds a light map from id to sync state. Each SkuSet carries only its id, lastModified and
     * deleted flag, with type, vendor and metadata left null, so its details are null too. If two
     * rows share an id, the later one in cursor order replaces the earlier one in the map.
     */
    public static Map<String, SkuSet> findAllSyncStates(final SQLiteDatabase db) {
        Cursor cursor = null;

        try {
            cursor = db.query("SkuSet", new String[]{"SkuSetID", "LastModified", "IsDeleted"}, null, null, null, null, null, null);
            // No rows gives an immutable empty map, so callers must not add to the result; the
            // error path returns the same.
            if (!CursorUtils.moveToFirst(cursor)) {
                return Collections.emptyMap();
            } else {
                Map<String, SkuSet> skuSets = new HashMap<>();
                do {
                    final String skuSetId = cursor.getString(cursor.getColumnIndex("SkuSetID"));
                    final long lastModified = cursor.getLong(cursor.getColumnIndex("LastModified"));
                    // Any positive value counts as deleted, matching the 1 that toContentValues
                    // writes.
                    final boolean deleted = cursor.getInt(cursor.getColumnIndex("IsDeleted")) > 0;

                    skuSets.put(skuSetId, new SkuSet.Builder(skuSetId)
                    .setLastModified(lastModified)
                    .setDeleted(deleted)
                    .build());

                } while (cursor.moveToNext());
                return skuSets;
            }
        } catch (Throwable t) {
            Log.errorWithThrowable("SkuSetDao", "", t);
            return Collections.emptyMap();
        } finally {
            IO.closeQuietly(cursor);
        }
    }

    public static List<String> findDeletedIds(final SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            // The distinct query collapses duplicate ids, so each deleted id appears once.
            cursor = db.query(true, "SkuSet", new String[]{"SkuSetID"}, "IsDeleted = " + 1, null, null, null, null, null);
            if (!CursorUtils.moveToFirst(cursor)) {
                return Collections.emptyList();
            } else {
                List<String> skuSets = new ArrayList<>();
                do {
                    String skuSetId = cursor.getString(cursor.getColumnIndex("SkuSetID"));
                    skuSets.add(skuSetId);
                } while (cursor.moveToNext());

                return skuSets;
            }
        } catch (Throwable t) {
            Log.errorWithThrowable("SkuSetDao", "getSkuSetIdsByIsDeleted", t);
            return Collections.emptyList();
        } finally {
            IO.closeQuietly(cursor);
        }
    }

    /**
     * Selects all contract columns using the caller's where clause, with the arguments bound in
     * order to its ? placeholders; a null orderByClause leaves the order to SQLite. Returns an
     * empty list both when no rows match and on any error, so an empty result does not prove the
     * table has no matches.
     */
    public static List<SkuSet> query(final SQLiteDatabase db,
                                     final String whereClause,
                                     final String[] selectionArgs,
                                     @Nullable final String orderByClause) {
        Cursor cursor = null;

        try {
            cursor = db.query("SkuSet", Contract.SkuSetColumns.columnNames(), whereClause, selectionArgs, null, null, null, orderByClause);
            if (!CursorUtils.moveToFirst(cursor)) {
                return Collections.emptyList();
            } else {
                List<SkuSet> skuSets = new ArrayList<>();
                do {
                    SkuSet skuSet = fromCursor(cursor);
                    skuSets.add(skuSet);
                } while (cursor.moveToNext());
                return skuSets;
            }
        } catch (Throwable t) {
            Log.errorWithThrowable("SkuSetDao", "", t);
            return Collections.emptyList();
        } finally {
            IO.closeQuietly(cursor);
        }
    }

    /**
     * Type must match exactly: for example, type "A" with orderBy null returns every row whose
     * Type column equals "A", in SQLite's order.
     */
    public static List<SkuSet> findByType(final SQLiteDatabase db, final String type,
                                          @Nullable final String orderBy) {
        String[] selectionArgs = new String[]{type};
        return query(db, "Type=?", selectionArgs, orderBy);
    }

    public static
    SkuSet insert(final SQLiteDatabase db, final SkuSet skuSet) {
        final ContentValues cv = skuSet.toContentValues();
        try {
            final long id = db.replace(DatabaseHelper.getTableName(db, "SkuSet"), null, cv);
            // A negative id means SQLite refused the row, and the method returns null; an error
            // that is thrown is logged and propagates as an unchecked exception.
            if (id < 0) {
                Log.warn("SkuSetDao", "db.insert failed. id: " + id);
                return null;
            }

            return skuSet;
        } catch (Throwable t) {
            Log.errorWithThrowable("SkuSetDao", "db.insert error", t);
            throw ExceptionUtils.toRuntime(t);
        }
    }

    /**
     * Expects the cursor to be on a row that holds the columns named here. The indices are looked
     * up on each call, so the column order in the projection does not matter.
     */
    public static SkuSet fromCursor(Cursor cursor) {
        final int columnIndex_SkuSetID = cursor.getColumnIndex("SkuSetID");
        final int columnIndex_Type = cursor.getColumnIndex("Type");
        final int columnIndex_Vendor = cursor.getColumnIndex("Vendor");
        final int columnIndex_CustomerId = cursor.getColumnIndex("CustomerId");
        final int columnIndex_LastModified = cursor.getColumnIndex("LastModified");
        final int columnIndex_MakeupVersion = cursor.getColumnIndex("MakeupVersion");
        final int columnIndex_Metadata = cursor.getColumnIndex("Metadata");
        final int columnIndex_IsDeleted = cursor.getColumnIndex("IsDeleted");

        final String skuSetId = cursor.getString(columnIndex_SkuSetID);

        final String type = cursor.getString(columnIndex_Type);
        final String vendor = cursor.getString(columnIndex_Vendor);
        final String customerId = cursor.getString(columnIndex_CustomerId);
        final long lastModified = cursor.getLong(columnIndex_LastModified);
        final int makeupVersion = cursor.getInt(columnIndex_MakeupVersion);
        final String metadata = cursor.getString(columnIndex_Metadata);
        final boolean deleted = cursor.getInt(columnIndex_IsDeleted) > 0;
        return new SkuSet.Builder(skuSetId)
                .setType(type)
                .setVendor(vendor)
                .setCustomerId(customerId)
                .setLastModified(lastModified)
                .setMakeupVersion(makeupVersion)
                .setMetadata(metadata)
                .setDeleted(deleted)
                .build();

    }

    /**
     * Clears the deleted flag for every listed id in a single UPDATE and returns false, after
     * logging, on any error. CursorUtils joins the ids into the IN list text instead of binding
     * them as arguments.
     */
    public static boolean resetDeletedFlag(SQLiteDatabase db, List<String> ids) {
        try {
            String sql = "UPDATE " + DatabaseHelper.getTableName(db, "SkuSet")
                    + " SET IsDeleted = " + 0
                    + " WHERE SkuSetID IN (" + CursorUtils.joinForInClause(ids) + ")";
            db.execSQL(sql);
        } catch (Throwable t) {
            Log.errorWithThrowable("SkuSetDao", "resetIsDeletedFlag", t);
            return false;
        }
        return true;
    }
}
