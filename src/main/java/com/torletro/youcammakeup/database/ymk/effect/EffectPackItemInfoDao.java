/*
 * Maps EffectPackItemInfo objects to and from rows of the "EffectPackItemInfo" table through
 * BaseDao, with a shared INSTANCE. Each method that hits the database first asserts a worker
 * thread, then builds a WHERE clause from a column name followed by SqlClauses.toInClause. Errors
 * raised inside the database calls are logged and returned as false or an empty list. Rows are
 * rebuilt through the Builder, so each read parses uiData at once and leaves engineData unparsed
 * until getEngineData.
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

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import sql.SqlClauses;
import sqlite.TableResolver;
import threading.ThreadChecks;

public final class EffectPackItemInfoDao extends BaseDao<EffectPackItemInfo> {
    public static final EffectPackItemInfoDao INSTANCE = new EffectPackItemInfoDao();

    public EffectPackItemInfoDao() {
        super("EffectPackItemInfoDao", "EffectPackItemInfo", Contract.EffectPackItemInfoColumns.columns);
    }

    @WorkerThread
    public boolean deleteByPackGuids(SQLiteDatabase db, @NonNull Collection<String> packGuids) {
        ThreadChecks.assertWorkerThread();
        // This check sits outside the try, so a null collection throws to the caller instead of
        // being logged and reported as false.
        Objects.requireNonNull(packGuids);
        try {
            String where = "packGuid" + SqlClauses.toInClause(packGuids);
            db.delete(TableResolver.resolveTableName(db, tableName), where, null);
            return true;
        } catch (Throwable e) {
            Log.errorWithThrowable("EffectPackItemInfoDao", "[deleteByPackGuids] failed. packGuids=" + packGuids, e);
        }
        return false;
    }

    /** Return a collection of {@link EffectPackItemInfo}. Retrieve by itemGuid. */
    @NonNull
    @WorkerThread
    public List<EffectPackItemInfo> getByItemGuids(@NonNull SQLiteDatabase db, @NonNull Iterable<String> itemGuids) {
        ThreadChecks.assertWorkerThread();
        Objects.requireNonNull(itemGuids);
        Cursor c = null;
        try {
            String where = "guid" + SqlClauses.toInClause(itemGuids);
            // The leading true makes this a SELECT DISTINCT, so identical rows come back as one
            // entity.
            c = db.query(true, tableName, columns, where, null, null, null, null, null);
            return readAll(c);
        } catch (Throwable e) {
            Log.errorWithThrowable("EffectPackItemInfoDao", "[getByItemGuids] failed. itemGuids=" + itemGuids, e);
            return Collections.emptyList();
        } finally {
            // Runs whether readAll returns or anything in the try throws; c is still null if query
            // itself threw.
            IO.closeQuietly(c);
        }
    }

    /** Return a collection of {@link EffectPackItemInfo}. Retrieve by packGuid. */
    @NonNull
    @WorkerThread
    public List<EffectPackItemInfo> getByPackGuids(@NonNull SQLiteDatabase db, @NonNull Iterable<String> packGuids) {
        ThreadChecks.assertWorkerThread();
        Objects.requireNonNull(packGuids);
        Cursor c = null;
        try {
            String where = "packGuid" + SqlClauses.toInClause(packGuids);
            c = db.query(true, tableName, columns, where, null, null, null, null, null);
            return readAll(c);
        } catch (Throwable e) {
            Log.errorWithThrowable("EffectPackItemInfoDao", "[getByPackGuids] failed. packGuids=" + packGuids, e);
            return Collections.emptyList();
        } finally {
            IO.closeQuietly(c);
        }
    }

    @Override
    @NonNull
    public EffectPackItemInfo readEntity(@NonNull Cursor c) {
        // No parsed data is set here, so the constructor parses uiData for every row read, and
        // engineData stays a raw string.
        return EffectPackItemInfo.builder()
                .setGuid(getStringByColumn(c, "guid"))
                .setPackGuid(getStringByColumn(c, "packGuid"))
                .setRootFolder(getStringByColumn(c, "rootFolder"))
                .setUiData(getStringByColumn(c, "uiData"))
                .setEngineData(getStringByColumn(c, "engineData"))
                .setTemplateFormat(getIntByColumn(c, "templateFormat"))
                .build();
    }

    @Override
    @NonNull
    public ContentValues toContentValues(@NonNull EffectPackItemInfo item) {
        // Only the raw JSON strings are written; a parsed object given through the Builder is not
        // stored, so a record built with parsedUiData but no uiData string saves a null uiData
        // column.
        ContentValues values = new ContentValues();
        values.put("guid", item.guid);
        values.put("packGuid", item.packGuid);
        values.put("rootFolder", item.rootFolder);
        values.put("uiData", item.uiData);
        values.put("engineData", item.engineData);
        values.put("templateFormat", item.templateFormat);
        return values;
    }
}
