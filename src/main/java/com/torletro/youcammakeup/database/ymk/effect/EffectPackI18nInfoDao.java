/*
 * Reads and writes the localized pack names kept as (packGuid, lang, name) rows. Deletion and
 * lookup both select rows by parent pack GUID, and lookup also filters by language. readEntity and
 * toContentValues convert between those rows and EffectPackI18nInfo objects. Each query method
 * asserts it runs on a worker thread, and it catches any Throwable, logs it and returns false or
 * an empty list instead of throwing.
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
import java.util.List;
import java.util.Objects;

public class EffectPackI18nInfoDao extends BaseDao<EffectPackI18nInfo> {

    /**
     * Shared instance; the constructor stays public, so separate instances can also be made.
     */
    public static final EffectPackI18nInfoDao INSTANCE = new EffectPackI18nInfoDao();

    public EffectPackI18nInfoDao() {
        super("EffectPackItemI18nInfoDao", "EffectPackI18nInfo", Contract.EffectPackI18nInfoColumns.columns);
    }

    @WorkerThread
    public boolean deleteByPackGuids(SQLiteDatabase db, @NonNull Collection<String> packGuids) {
        // Fails fast when called on the main thread, before any database work starts.
        ThreadChecks.assertWorkerThread();
        Objects.requireNonNull(packGuids);

        try {
            // No selection arguments are passed, so the clause built by CursorUtils.toInClause
            // must carry the GUIDs itself.
            String inClause = "packGuid" + CursorUtils.toInClause(packGuids);
            db.delete(DatabaseHelper.getTableName(db, tableName), inClause, null);
            // The deleted-row count is ignored, so a call that matches no rows still returns true.
            return true;
        } catch (Throwable e) {
            Log.errorWithThrowable("EffectPackItemI18nInfoDao", "[deleteByPackGuids] failed. packGuids=" + packGuids, e);
            // Any failure, including one while building the clause, is logged and reported as
            // false.
            return false;
        }
    }

    /**
     * @param packGuids the list of parent pack GUID
     * @param langs     the list of locale
     * @return list of the result, empty if nothing is matched
     */
    @NonNull
    @WorkerThread
    public List<EffectPackI18nInfo> getByPackGuidsAndLangs(@NonNull SQLiteDatabase db, @NonNull Iterable<String> packGuids, @NonNull Iterable<String> langs) {
        // Only packGuids is null-checked up front; a row must match both a listed pack GUID and a
        // listed language.
        ThreadChecks.assertWorkerThread();
        Objects.requireNonNull(packGuids);
        Cursor c = null;
        try {
            final String inClause = "packGuid" + CursorUtils.toInClause(packGuids)
                    + " AND lang" + CursorUtils.toInClause(langs);
            // The first argument asks for a distinct query, so identical rows come back once.
            c = db.query(true, tableName, columns, inClause,
                    null/*selectionArgs*/, null, null, null/*orderBy*/, null);
            return readAll(c);
        } catch (Throwable e) {
            Log.errorWithThrowable("EffectPackItemI18nInfoDao", "[getByPackGuids] failed. packGuids=" + packGuids, e);
        } finally {
            // Runs after readAll has produced the list, so the cursor is released on success and
            // on failure alike.
            IO.closeQuietly(c);
        }

        // Reached only after a logged failure, so callers cannot tell an error apart from no
        // matches.
        return Collections.emptyList();
    }

    @NonNull
    @Override
    public EffectPackI18nInfo readEntity(@NonNull Cursor c) {
        // Arguments are positional: pack GUID, then language, then name.
        return new EffectPackI18nInfo(
                getStringByColumn(c, "packGuid"),
                getStringByColumn(c, "lang"),
                getStringByColumn(c, "name"));
    }

    @NonNull
    @Override
    public ContentValues toContentValues(@NonNull EffectPackI18nInfo effectPackI18nInfo) {
        // Writes the same three columns that readEntity reads, so a stored entity reads back
        // unchanged.
        ContentValues values = new ContentValues();
        values.put("packGuid", effectPackI18nInfo.packGuid);
        values.put("lang", effectPackI18nInfo.lang);
        values.put("name", effectPackI18nInfo.name);
        return values;
    }
}
