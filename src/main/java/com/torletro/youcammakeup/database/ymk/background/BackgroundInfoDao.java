/*
 * Stores BackgroundInfo entities as rows of the table named in the constructor and turns them back
 * into entities. toContentValues and readEntity convert one entity or row, and the query methods
 * pass their cursor to readAll and close it in a finally block. Every public query or update first
 * asserts it is on a worker thread. On any Throwable it logs and returns false or an empty list
 * instead of throwing. Rows are soft-deleted through the isDeleted flag by setDeleted, which
 * exists, getBackgrounds, getByGuids and getDeletedRecords can filter on. deleteByGuids removes
 * rows outright.
 */
package com.torletro.youcammakeup.database.ymk.background;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.database.ymk.BaseDao;
import com.torletro.youcammakeup.database.ymk.Contract;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import app.multilayer.DatabaseHelper;
import app.launcher3.CursorUtils;
import threading.ThreadChecks;

public final class BackgroundInfoDao extends BaseDao<BackgroundInfo> {
    public static final BackgroundInfoDao INSTANCE = new BackgroundInfoDao();

    public BackgroundInfoDao() {
        // Passes the logger tag, the table name and the column set that every list query selects,
        // so readEntity can only read columns listed there.
        super("BackgruondInfoDao", "BackgruondInfo", Contract.BackgroundInfoColumns.columns);
    }

    /**
     * Deletes every row whose guid is in the collection, with the table name resolved through
     * DatabaseHelper.getTableName for this db. It returns true whenever the delete ran, even if no
     * row matched, and false only after logging a thrown failure.
     */
    @WorkerThread
    public boolean deleteByGuids(SQLiteDatabase db, @NonNull Collection<String> guids) {
        ThreadChecks.assertWorkerThread();
        Objects.requireNonNull(guids);

        try {
            String whereClauseForAllGuids = "guid" + CursorUtils.toInClause(guids);
            db.delete(DatabaseHelper.getTableName(db, tableName), whereClauseForAllGuids, null);
            return true;
        } catch (Throwable th) {
            Log.errorWithThrowable("BackgruondInfoDao", "[deleteByGuids] failed. guids=" + guids, th);
            return false;
        }
    }

    /**
     * Counts matching rows rather than reading them. Example: two rows share a guid and one has
     * isDeleted=1; with includeDeleted true the count is 2, with false it is 1, and both give
     * true. No row, a zero count or a failure gives false.
     */
    @WorkerThread
    public boolean exists(@NonNull SQLiteDatabase db, @NonNull String guid, boolean includeDeleted) {
        ThreadChecks.assertWorkerThread();
        Objects.requireNonNull(guid);

        Cursor c = null;
        try {
            // The trailing space lets the optional AND clause be appended directly.
            String sql = "SELECT COUNT(*) FROM " + tableName + " WHERE guid=? ";
            if (!includeDeleted) {
                sql = sql + "AND isDeleted=0";
            }
            c = db.rawQuery(sql, new String[]{guid});
            if (CursorUtils.hasFirstRow(c)) {
                int count = c.getInt(0);
                return count > 0;
            }
        } catch (Throwable e) {
            Log.errorWithThrowable("BackgruondInfoDao", "[exists] failed. guid=" + guid, e);
        } finally {
            IO.closeQuietly(c);
        }
        return false;
    }

    /**
     * An empty selection applies no WHERE filter, so every row is returned. Passing true restricts
     * the result to rows with isDeleted=0. With distinct set, identical rows appear once.
     */
    @NonNull
    @WorkerThread
    public List<BackgroundInfo> getBackgrounds(@NonNull SQLiteDatabase db, boolean queryNotDeletedRecordsOnly) {
        ThreadChecks.assertWorkerThread();

        String selection = "";
        if (queryNotDeletedRecordsOnly) {
            selection += "isDeleted=0";
        }

        Cursor c = null;
        try {
            c = db.query(/*distinct*/true, tableName, columns, selection, null, null, null, null, null);
            List<BackgroundInfo> backgrounds = readAll(c);
            return backgrounds;
        } catch (Throwable th) {
            Log.errorWithThrowable("BackgruondInfoDao", "[getBackgrounds] failed. queryNotDeletedRecordsOnly=" + queryNotDeletedRecordsOnly, th);
        } finally {
            IO.closeQuietly(c);
        }
        return Collections.emptyList();
    }

    /**
     * Returns rows whose guid is in the given list and whose isDeleted is 0. A failure is logged
     * and yields an empty list.
     */
    @NonNull
    @WorkerThread
    public List<BackgroundInfo> getByGuids(@NonNull SQLiteDatabase db, @NonNull Iterable<String> guids) {
        ThreadChecks.assertWorkerThread();
        Objects.requireNonNull(guids);

        Cursor c = null;
        try {
            String condition = "guid" + CursorUtils.toInClause(guids);
            condition += "AND isDeleted=0";
            c = db.query(/*distinct*/true, tableName, columns, condition, null, null, null, null, null);
            List<BackgroundInfo> backgrounds = readAll(c);
            return backgrounds;
        } catch (Throwable th) {
            Log.errorWithThrowable("BackgruondInfoDao", "[getByBackgruondGuids] failed. guids=" + guids, th);
        } finally {
            IO.closeQuietly(c);
        }
        return Collections.emptyList();
    }

    @NonNull
    @WorkerThread
    public List<BackgroundInfo> getDeletedRecords(@NonNull SQLiteDatabase db) {
        ThreadChecks.assertWorkerThread();

        Cursor c = null;
        try {
            // Any nonzero isDeleted counts as deleted, matching readEntity's != 0 test.
            c = db.query(/*distinct*/true, tableName, columns, "isDeleted!=0", null, null, null, null, null);
            List<BackgroundInfo> deletedEntities = readAll(c);
            return deletedEntities;
        } catch (Throwable th) {
            Log.errorWithThrowable("BackgruondInfoDao", "[getDeletedRecords] failed", th);
        } finally {
            IO.closeQuietly(c);
        }
        return Collections.emptyList();
    }

    @Override
    @NonNull
    public ContentValues toContentValues(@NonNull BackgroundInfo info) {
        // usageType must be set, since its text field is read here. isDeleted is written as 1 or 0
        // so that the isDeleted=0 filters match it.
        ContentValues cv = new ContentValues();
        cv.put("guid", info.guid);
        cv.put("usageType", info.usageType.text);
        cv.put("expiredDate", info.expiredDate);
        cv.put("rootFolder", info.rootFolder);
        cv.put("version", info.version);
        cv.put("data", info.data);
        cv.put("isDeleted", info.isDeleted ? 1 : 0);
        return cv;
    }

    @Override
    @NonNull
    public BackgroundInfo readEntity(@NonNull Cursor c) {
        // This is the inverse of toContentValues: the stored usageType text is mapped back through
        // BackgroundUsageType.as, and any nonzero isDeleted becomes true.
        String guid = getStringByColumn(c, "guid");
        String usageType = getStringByColumn(c, "usageType");
        String expiredDate = getStringByColumn(c, "expiredDate");
        String rootFolder = getStringByColumn(c, "rootFolder");
        int version = getIntByColumn(c, "version");
        String data = getStringByColumn(c, "data");
        boolean isDeleted = getIntByColumn(c, "isDeleted") != 0;

        return BackgroundInfo.builder()
                .setGuid(guid)
                .setUsageType(BackgroundUsageType.as(usageType))
                .setExpiredDate(expiredDate)
                .setRootFolder(rootFolder)
                .setVersion(version)
                .setData(data)
                .setDeleted(isDeleted)
                .build();
    }

    /**
     * Sets the isDeleted flag to 1 or 0 on every row whose guid is in the collection. It returns
     * true when the statement runs, even if nothing matched.
     */
    @WorkerThread
    public boolean setDeleted(@NonNull SQLiteDatabase db, @NonNull Collection<String> guids, boolean isDeleted) {
        ThreadChecks.assertWorkerThread();
        Objects.requireNonNull(guids);

        // Copying into a HashSet makes each guid appear once in the IN clause; for example, [a, a,
        // b] becomes an IN over {a, b}.
        Collection<String> guidsInternal = new HashSet<>(guids);
        try {
            String sql = "UPDATE " + DatabaseHelper.getTableName(db, tableName) + " SET isDeleted=" + (isDeleted ? 1 : 0) + " WHERE guid" + CursorUtils.toInClause(guidsInternal);
            db.execSQL(sql);
            return true;
        } catch (Throwable th) {
            Log.errorWithThrowable("BackgruondInfoDao", "[setDeleted] failed. isDeleted=" + isDeleted + ", guids=" + guidsInternal, th);
            return false;
        }
    }
}
