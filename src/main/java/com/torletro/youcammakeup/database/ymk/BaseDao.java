/*
 * Gives a table-specific data access object the shared SQLite operations, while each subclass
 * supplies only the mapping between one row and one entity of type T. Reads run query, then
 * readAll, and readAll calls the subclass's readEntity once per row; writes call toContentValues
 * and then a replace. The tag, table name and column list are fixed at construction and used by
 * every operation. Read failures are logged and turn into an empty list, while write failures are
 * logged and rethrown wrapped, so a caller knows a write did not happen.
 */
package com.torletro.youcammakeup.database.ymk;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.launcher3.CursorUtils;
import app.multilayer.DatabaseHelper;

import com.google.common.collect.ImmutableList;
import com.pf.common.io.IO;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.Log;

import java.sql.SQLDataException;
import java.util.Collections;
import java.util.List;

import threading.ThreadChecks;
import validation.Preconditions2;

public abstract class BaseDao<T> {
    /**
     * Used as the log tag for every failure and debug message this DAO writes.
     */
    public final String tag;
    public final String tableName;
    /**
     * The projection that getAll and getByTextColumn pass to query, so every entity read sees the
     * same columns.
     */
    public final String[] columns;

    public BaseDao(@NonNull String tag, @NonNull String tableName, String[] columns) {
        this.tag = Preconditions2.checkNotNull(tag);
        this.tableName = Preconditions2.checkNotNull(tableName);
        this.columns = Preconditions2.checkNotNull(columns);
    }

    /**
     * getColumnIndex returns -1 when the cursor has no such column, so the column must be part of
     * the query's projection.
     */
    public static int getIntByColumn(@NonNull Cursor cursor, @NonNull String column) {
        return cursor.getInt(cursor.getColumnIndex(column));
    }

    public static long getLongByColumn(@NonNull Cursor cursor, @NonNull String column) {
        return cursor.getLong(cursor.getColumnIndex(column));
    }

    public static String getStringByColumn(@NonNull Cursor cursor, @NonNull String column) {
        return cursor.getString(cursor.getColumnIndex(column));
    }

    /**
     * Failures are only logged and swallowed, so a caller cannot tell whether any rows were
     * removed.
     */
    public final void deleteAll(@NonNull SQLiteDatabase db) {
        Preconditions2.checkNotNull(db);
        try {
            // The table name goes through DatabaseHelper.getTableName before it is placed in the
            // statement, as in every write in this class.
            db.execSQL("DELETE FROM " + DatabaseHelper.getTableName(db, tableName));
        } catch (Throwable tr) {
            Log.errorWithThrowable(tag, "[deleteAll] failed", tr);
        }
    }

    @WorkerThread
    public final void deleteByTextColumn(@NonNull SQLiteDatabase db, @NonNull String column, @NonNull String value) {
        ThreadChecks.assertWorkerThread();
        Preconditions2.checkNotNull(db);
        Preconditions2.checkNotNull(column);
        Preconditions2.checkNotNull(value);
        try {
            // The value is bound as the argument of "column=?", so only the column name is
            // concatenated into the SQL.
            int count = db.delete(DatabaseHelper.getTableName(db, tableName), column + "=?", new String[]{value});
            Log.debug(tag, "[deleteByTextColumn] column=" + column + ", value=" + value + ", count=" + count);
        } catch (Throwable tr) {
            Log.errorWithThrowable(tag, "[deleteByTextColumn] failed", tr);
            // Unlike the read methods, a failed delete is rethrown, which lets a surrounding
            // transaction abort.
            throw ExceptionUtils.wrap(tr);
        }
    }

    /**
     * A query or mapping failure returns an empty list, so an empty result can mean either no rows
     * or an error.
     */
    public final List<T> getAll(@NonNull SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = query(db, columns, null, null);
            return readAll(cursor);
        } catch (Throwable tr) {
            Log.errorWithThrowable(tag, "[getAll] failed", tr);
        } finally {
            // Runs on both the success and the failure path, so the cursor is closed before the
            // list or the fallback reaches the caller.
            IO.closeQuietly(cursor);
        }
        return Collections.emptyList();
    }

    @NonNull
    @WorkerThread
    public final List<T> getByTextColumn(@NonNull SQLiteDatabase db, @NonNull String column, @NonNull String value) {
        ThreadChecks.assertWorkerThread();
        Preconditions2.checkNotNull(db);
        Preconditions2.checkNotNull(column);
        Preconditions2.checkNotNull(value);
        Cursor cursor = null;
        try {
            cursor = query(db, columns, column, value);
            return readAll(cursor);
        } catch (Throwable tr) {
            Log.errorWithThrowable(tag, "[getByTextColumn] failed", tr);
        } finally {
            IO.closeQuietly(cursor);
        }
        return Collections.emptyList();
    }

    /**
     * The query is DISTINCT and uses the raw tableName; a null selection reads every row,
     * otherwise it matches selection equal to value, for example ("guid", "a1") gives "guid=?"
     * with argument "a1". The caller owns the returned cursor and must close it.
     */
    public final Cursor query(@NonNull SQLiteDatabase db, @NonNull String[] columns, @Nullable String selection, @Nullable String value) {
        return db.query(
                true,
                tableName,
                columns,
                selection == null ? null : (selection + "=?"),
                value == null ? null : (new String[]{value}),
                null,
                null,
                null,
                null);
    }

    @WorkerThread
    public final void insertOrReplace(@NonNull SQLiteDatabase db, @NonNull T item) {
        ThreadChecks.assertWorkerThread();
        Preconditions2.checkNotNull(db);
        Preconditions2.checkNotNull(item);
        ContentValues values = toContentValues(item);
        try {
            // replaceOrThrow returns -1 when no row was written, and that case is turned into an
            // exception so every failure takes the same logged, rethrown path.
            if (db.replaceOrThrow(DatabaseHelper.getTableName(db, tableName), null, values) == -1) {
                throw new SQLDataException("[insertOrReplace] Can't no insert data.");
            }
        } catch (Throwable tr) {
            Log.errorWithThrowable(tag, "[insertOrReplace] failed", tr);
            throw ExceptionUtils.wrap(tr);
        }
    }

    @WorkerThread
    public final void insertOrReplaceAll(@NonNull SQLiteDatabase db, @NonNull List<T> items) {
        ThreadChecks.assertWorkerThread();
        Preconditions2.checkNotNull(db);
        Preconditions2.checkNotNull(items);
        // All items are written in one transaction. Because insertOrReplace rethrows, the first
        // failure skips setTransactionSuccessful, and endTransaction then rolls back every item
        // already written.
        db.beginTransaction();
        try {
            for (T item : items) {
                insertOrReplace(db, item);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @NonNull
    public abstract T readEntity(@NonNull Cursor cursor);

    @NonNull
    public abstract ContentValues toContentValues(@NonNull T item);

    /**
     * Reads from the first row to the end, whatever the cursor's current position. An empty cursor
     * returns an empty list, and otherwise the result is an ImmutableList in cursor order.
     */
    @NonNull public final List<T> readAll(@NonNull Cursor cursor) {
        if (!CursorUtils.moveToFirst(cursor)) {
            return Collections.emptyList();
        }
        ImmutableList.Builder<T> builder = ImmutableList.builder();
        do {
            builder.add(readEntity(cursor));
        } while (cursor.moveToNext());
        return builder.build();
    }

}
