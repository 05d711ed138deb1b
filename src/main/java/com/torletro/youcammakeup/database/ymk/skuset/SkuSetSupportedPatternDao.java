/*
 * Reads and writes rows of the SkuSetSupportedPattern table, keyed by SKU set id, with possibly
 * several patterns for one set. query selects the contract's columns and builds each row through
 * fromCursor; findBySkuSetId narrows the query to one set. insert and replace have the same shape
 * and differ only in how SQLite treats a row that breaks a uniqueness constraint: insert fails and
 * returns null, while replace swaps out the old row.
 */
package com.torletro.youcammakeup.database.ymk.skuset;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torletro.youcammakeup.database.ymk.Contract;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;
import com.pf.common.utility.ExceptionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import app.multilayer.DatabaseHelper;

import app.launcher3.CursorUtils;

public class SkuSetSupportedPatternDao {
    /**
     * Deletes every pattern row of the set and returns true regardless; the affected count goes
     * only to the debug log.
     */
    public static boolean deleteById(final SQLiteDatabase db, final String skuSetId) {
        final String[] WHERE_CLAUSE_ARG = new String[]{skuSetId};
        final String tableName = DatabaseHelper.getTableName(db, "SkuSetSupportedPattern");
        final int rowsAffected = db.delete(tableName, "SkuSetId = ?", WHERE_CLAUSE_ARG);
        Log.debug("SkuSetSupportedPatternDao", "[delete] delete id: " + skuSetId + ", rowsAffected != 1" + ", rowsAffected" + ": " + rowsAffected);
        return true;
    }

    /**
     * Errors and empty results both come back as an empty immutable list, and the cursor is closed
     * in either case.
     */
    public static Collection<SkuSetSupportedPattern> query(SQLiteDatabase db, String whereClause, String[] selectionArgs, String orderByClause) {
        Cursor cursor = null;
        try {
            cursor = db.query("SkuSetSupportedPattern", Contract.SkuSetSupportedPatternColumns.columnNames(), whereClause, selectionArgs, null, null, null, orderByClause);
            if (!CursorUtils.moveToFirst(cursor)) {
                return Collections.emptyList();
            } else {
                Collection<SkuSetSupportedPattern> skuSetSupportedPatterns = new ArrayList<>();
                do {
                    SkuSetSupportedPattern skuSetSupportedPattern = fromCursor(cursor);
                    skuSetSupportedPatterns.add(skuSetSupportedPattern);
                } while (cursor.moveToNext());
                return skuSetSupportedPatterns;
            }
        } catch (Throwable t) {
            Log.errorWithThrowable("SkuSetSupportedPatternDao", "", t);
            return Collections.emptyList();
        } finally {
            IO.closeQuietly(cursor);
        }
    }

    public static Collection<SkuSetSupportedPattern> findBySkuSetId(final SQLiteDatabase db, final String skuSetId) {
        String[] selectionArgs = new String[]{skuSetId};
        return query(db, "SkuSetId=?", selectionArgs, null);
    }

    /**
     * SQLite's insert reports a rejected row as -1, which becomes null here; any error that is
     * thrown is logged and rethrown as an unchecked exception.
     */
    public static SkuSetSupportedPattern insert(final SQLiteDatabase db, final SkuSetSupportedPattern skuSetSupportedPattern) {
        final ContentValues cv = skuSetSupportedPattern.toContentValues();
        try {
            final long id = db.insert(DatabaseHelper.getTableName(db, "SkuSetSupportedPattern"), null, cv);
            if (id < 0) {
                Log.warn("SkuSetSupportedPatternDao", "db.insert failed. id: " + id);
                return null;
            }

            return skuSetSupportedPattern;
        } catch (Throwable t) {
            Log.errorWithThrowable("SkuSetSupportedPatternDao", "db.insert error", t);
            throw ExceptionUtils.toRuntime(t);
        }
    }

    /**
     * Builds from the current row without moving the cursor; the metadata is parsed into
     * PatternDetails by the constructor that build calls.
     */
    public static SkuSetSupportedPattern fromCursor(Cursor cursor) {
        final int columnIndex_SkuSetId = cursor.getColumnIndex("SkuSetId");
        final int columnIndex_PatternGuid = cursor.getColumnIndex("PatternGuid");
        final int columnIndex_Metadata = cursor.getColumnIndex("Metadata");

        final String skuSetId = cursor.getString(columnIndex_SkuSetId);

        final String patternGuid = cursor.getString(columnIndex_PatternGuid);
        final String metadata = cursor.getString(columnIndex_Metadata);
        return new SkuSetSupportedPattern.Builder(skuSetId)
                .setPatternGuid(patternGuid)
                .setMetadata(metadata)
                .build();
    }

    /**
     * Pairs with the copy Builder: load a pattern, rebuild it with new metadata and pass it here
     * to overwrite the stored row wherever the table's uniqueness constraints match it; -1 from
     * SQLite becomes null.
     */
    public static SkuSetSupportedPattern replace(final SQLiteDatabase db, final SkuSetSupportedPattern skuSetSupportedPattern) {
        final ContentValues cv = skuSetSupportedPattern.toContentValues();
        try {
            final long id = db.replace(DatabaseHelper.getTableName(db, "SkuSetSupportedPattern"), null, cv);
            if (id < 0) {
                Log.warn("SkuSetSupportedPatternDao", "db.replace failed. id: " + id);
                return null;
            }

            return skuSetSupportedPattern;
        } catch (Throwable t) {
            Log.errorWithThrowable("SkuSetSupportedPatternDao", "db.replace error", t);
            throw ExceptionUtils.toRuntime(t);
        }
    }
}
