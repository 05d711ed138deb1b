/*
 * Stores effect pack rows and reads them back, using an isDeleted column for soft deletion beside
 * the hard delete in deleteByGuids. setDeleted flips that flag. existsByGuid and
 * getBySupportedTypes can skip flagged rows, while getDeletedRecords returns only flagged rows.
 * readEntity and toContentValues map between rows and EffectPackInfo: usageType is stored as its
 * text and isDeleted as 1 or 0. Every query method asserts it runs on a worker thread, and on any
 * Throwable it logs and reports false, not-exists or an empty list.
 */
package com.torletro.youcammakeup.database.ymk.effect;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.database.ymk.BaseDao;
import com.torletro.youcammakeup.database.ymk.Contract;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;
import app.multilayer.DatabaseHelper;
import app.launcher3.CursorUtils;
import threading.ThreadChecks;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

public final class EffectPackInfoDao extends BaseDao<EffectPackInfo> {

    /**
     * Shared instance; the public constructor still allows others.
     */
    public static final EffectPackInfoDao INSTANCE = new EffectPackInfoDao();

    public EffectPackInfoDao() {
        super("EffectPackInfoDao", "EffectPackInfo", Contract.EffectPackInfoColumns.columns);
    }

    @WorkerThread
    public boolean deleteByGuids(SQLiteDatabase db, @NonNull Collection<String> guids) {
        // Fails fast when called on the main thread.
        ThreadChecks.assertWorkerThread();
        Objects.requireNonNull(guids);

        try {
            // No selection arguments follow, so the GUIDs travel inside the clause text built by
            // CursorUtils.toInClause.
            String inClause = "guid" + CursorUtils.toInClause(guids);
            db.delete(DatabaseHelper.getTableName(db, tableName), inClause, null);
            // Returns true even when no row matched, because the delete count is not checked.
            return true;
        } catch (Throwable e) {
            Log.errorWithThrowable("EffectPackInfoDao", "[deleteByGuids] failed. guids=" + guids, e);
            return false;
        }
    }

    @WorkerThread
    public boolean existsByGuid(@NonNull SQLiteDatabase db, @NonNull String guid, boolean includeDeleted) {
        ThreadChecks.assertWorkerThread();
        Objects.requireNonNull(guid);
        // Starts as false, so a failed query or an empty cursor both report that the pack does not
        // exist.
        boolean exists = false;
        Cursor c = null;
        try {
            StringBuilder builder = new StringBuilder();
            // COUNT(*) always yields one row. Here the guid is bound as a selection argument,
            // unlike the IN-clause methods.
            builder.append("SELECT COUNT(*) FROM ")
                    .append(tableName)
                    .append(" WHERE guid=? ");
            // deleted records are skipped unless they are asked for
            if (!includeDeleted) {
                // The trailing space after the placeholder keeps this from running into it, giving
                // "guid=? AND isDeleted=0".
                builder.append("AND isDeleted=").append(0);
            }
            c = db.rawQuery(builder.toString(), new String[]{
                    guid
            });
            if (CursorUtils.moveToFirst(c)) {
                // Any positive count counts as present; two rows with the same guid give 2 and
                // also return true.
                exists = c.getInt(/*COUNT(*)*/0) > 0;
            }
        } catch (Throwable e) {
            Log.errorWithThrowable("EffectPackInfoDao", "[exists] failed. guid=" + guid, e);
        } finally {
            IO.closeQuietly(c);
        }

        return exists;
    }

    /**
     * @param guids the list of pack GUID
     * @return list of the result, empty if nothing is matched
     */
    @NonNull
    @WorkerThread
    public List<EffectPackInfo> getByGuids(@NonNull SQLiteDatabase db, @NonNull Iterable<String> guids) {
        ThreadChecks.assertWorkerThread();
        Objects.requireNonNull(guids);
        Cursor c = null;
        try {
            final String inClause = "guid" + CursorUtils.toInClause(guids);
            // A distinct query, so identical rows appear once in the result.
            c = db.query(true, tableName, columns, inClause,
                    null/*selectionArgs*/, null, null, null/*orderBy*/, null);
            return readAll(c);
        } catch (Throwable e) {
            Log.errorWithThrowable("EffectPackInfoDao", "[getByPackGuids] failed. packGuids=" + guids, e);
        } finally {
            IO.closeQuietly(c);
        }

        // Reached only after a logged failure.
        return Collections.emptyList();
    }

    /**
     * @param supportedTypes the supported types
     * @param queryNotDeletedRecordsOnly if {@code true}, only returns the records whose "isDeleted" is equal to {@code false}
     * @return list of the result, empty if nothing is matched
     */
    @NonNull
    @WorkerThread
    public List<EffectPackInfo> getBySupportedTypes(@NonNull SQLiteDatabase db, @EffectSupportedType$Flags int supportedTypes, boolean queryNotDeletedRecordsOnly) {
        // Unlike the other queries, this one has no null check, because the flags are a primitive
        // int.
        ThreadChecks.assertWorkerThread();
        Cursor c = null;
        try {
            StringBuilder builder = new StringBuilder();
            // A row matches when it shares any flag bit. For flags 0b101, a row holding 0b100
            // matches (4 & 5 = 4) and one holding 0b010 does not; flags of 0 match nothing.
            builder.append("(")
                    .append("supportedTypes")
                    .append(" & ")
                    .append(supportedTypes)
                    .append(") > 0");
            // Soft-deleted rows are excluded only when asked for; otherwise rows match on flags
            // alone.
            if (queryNotDeletedRecordsOnly) {
                builder.append(" AND ")
                        .append("isDeleted")
                        .append("=")
                        .append(0);
            }

            c = db.query(true, tableName, columns, builder.toString(),
                    null/*selectionArgs*/, null, null, null/*orderBy*/, null);
            return readAll(c);
        } catch (Throwable e) {
            // Prints the flags in binary so the bits being tested are visible in the log.
            Log.errorWithThrowable("EffectPackInfoDao", "[getBySupportedTypes] failed. supportedTypes=0b" + Integer.toBinaryString(supportedTypes) + ", queryNotDeletedRecordsOnly=" + queryNotDeletedRecordsOnly, e);
        } finally {
            IO.closeQuietly(c);
        }

        return Collections.emptyList();
    }

    /**
     * @return list of the effect pack info objects which are marked as deleted
     */
    @NonNull
    @WorkerThread
    public List<EffectPackInfo> getDeletedRecords(@NonNull SQLiteDatabase db) {
        ThreadChecks.assertWorkerThread();
        Cursor c = null;
        try {
            // Any nonzero value counts as deleted, consistent with how readEntity turns the column
            // into a boolean.
            c = db.query(true, tableName, columns, "isDeleted!=0",
                    null/*selectionArgs*/, null, null, null/*orderBy*/, null);
            return readAll(c);
        } catch (Throwable e) {
            Log.errorWithThrowable("EffectPackInfoDao", "[getDeletedRecords] failed", e);
        } finally {
            IO.closeQuietly(c);
        }

        return Collections.emptyList();
    }

    @NonNull
    @Override
    public EffectPackInfo readEntity(@NonNull Cursor c) {
        final String guid = getStringByColumn(c, "guid");
        final String usageTypeText = getStringByColumn(c, "usageType");
        final int supportedTypes = getIntByColumn(c, "supportedTypes");
        final String publishDate = getStringByColumn(c, "publishDate");
        final String promotionEndDate = getStringByColumn(c, "promotionEndDate");
        final String expiredDate = getStringByColumn(c, "expiredDate");
        final String rootFolder = getStringByColumn(c, "rootFolder");
        final String uiData = getStringByColumn(c, "uiData");
        // A nonzero stored value reads back as true, matching the 1 or 0 written by
        // toContentValues.
        final boolean isDeleted = getIntByColumn(c, "isDeleted") != 0;

        return EffectPackInfo.newBuilder()
                .setGuid(guid)
                .setUsageType(EffectUsageType.fromText(usageTypeText))
                .setSupportedTypes(supportedTypes)
                .setPublishDate(publishDate)
                .setPromotionEndDate(promotionEndDate)
                .setExpiredDate(expiredDate)
                .setRootFolder(rootFolder)
                .setUiData(uiData)
                .setIsDeleted(isDeleted)
                .build();
    }

    @WorkerThread
    public boolean setDeleted(@NonNull SQLiteDatabase db, @NonNull Collection<String> guids, boolean isDeleted) {
        ThreadChecks.assertWorkerThread();
        Objects.requireNonNull(guids);
        // Copies the GUIDs into a set so duplicates collapse before the IN clause and the log
        // message are built.
        guids = new HashSet<>(guids);

        try {
            // The flag value and the GUIDs are placed into the SQL text, and execSQL reports no
            // row count. The method therefore returns true even when no GUID matched.
            String sql = "UPDATE " + DatabaseHelper.getTableName(db, tableName) +
                    " SET isDeleted=" + (isDeleted ? 1 : 0) +
                    " WHERE guid" + CursorUtils.toInClause(guids);
            db.execSQL(sql);
            return true;
        } catch (Throwable e) {
            Log.errorWithThrowable("EffectPackInfoDao", "[setDeleted] failed. isDeleted=" + isDeleted + ", guids=" + guids, e);
            return false;
        }
    }

    @NonNull
    @Override
    public ContentValues toContentValues(@NonNull EffectPackInfo effectPackInfo) {
        ContentValues values = new ContentValues();
        values.put("guid", effectPackInfo.guid);
        // usageType must be set here, since its text is read directly; readEntity restores it with
        // EffectUsageType.fromText.
        values.put("usageType", effectPackInfo.usageType.text);
        values.put("supportedTypes", effectPackInfo.supportedTypes);
        values.put("publishDate", effectPackInfo.publishDate);
        values.put("promotionEndDate", effectPackInfo.promotionEndDate);
        values.put("expiredDate", effectPackInfo.expiredDate);
        values.put("rootFolder", effectPackInfo.rootFolder);
        // Stores the raw JSON string, not the parsed uiData.
        values.put("uiData", effectPackInfo.uiDataJson);
        // Booleans are stored as 1 or 0 because the column is read back as an int.
        values.put("isDeleted", effectPackInfo.isDeleted ? 1 : 0);
        return values;
    }
}
