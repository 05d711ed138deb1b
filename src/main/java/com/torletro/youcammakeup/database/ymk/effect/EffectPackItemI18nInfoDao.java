/*
 * Reads and writes localized text for the items inside effect packs. Each row holds an item guid,
 * its parent packGuid, a language, a title and a description. Deletion and lookup both select by
 * parent pack GUID, so one call covers every item of the listed packs, and lookup also filters by
 * language. readEntity and toContentValues convert rows to and from EffectPackItemI18nInfo. Query
 * methods assert a worker thread and report failures as false or an empty list after logging them.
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

public class EffectPackItemI18nInfoDao extends BaseDao<EffectPackItemI18nInfo> {

    /**
     * Shared instance; the public constructor still permits others.
     */
    public static final EffectPackItemI18nInfoDao INSTANCE = new EffectPackItemI18nInfoDao();

    public EffectPackItemI18nInfoDao() {
        super("EffectPackItemI18nInfoDao", "EffectPackItemI18nInfo", Contract.EffectPackItemI18nInfoColumns.columns);
    }

    @WorkerThread
    public boolean deleteByPackGuids(SQLiteDatabase db, @NonNull Collection<String> packGuids) {
        // Fails fast when called on the main thread.
        ThreadChecks.assertWorkerThread();
        Objects.requireNonNull(packGuids);

        try {
            // Selects by parent pack, not by item guid, so every item row of each listed pack is
            // removed.
            final String inClause = "packGuid" + CursorUtils.toInClause(packGuids);
            db.delete(DatabaseHelper.getTableName(db, tableName), inClause, null);
            // Returns true even when no row matched, since the delete count is discarded.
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
     * @param langs the list of locale
     * @return list of the result, empty if nothing is matched
     */
    @NonNull
    @WorkerThread
    public List<EffectPackItemI18nInfo> getByPackGuidsAndLangs(@NonNull SQLiteDatabase db, @NonNull Iterable<String> packGuids, @NonNull Iterable<String> langs) {
        // Only packGuids is null-checked up front; a row must match a listed pack GUID and a
        // listed language together.
        ThreadChecks.assertWorkerThread();
        Objects.requireNonNull(packGuids);
        Cursor c = null;
        try {
            final String inClause = "packGuid" + CursorUtils.toInClause(packGuids)
                    + " AND lang" + CursorUtils.toInClause(langs);
            // A distinct query, so duplicate rows collapse; the clause carries its values because
            // no selection arguments are passed.
            c = db.query(true, tableName, columns, inClause,
                    null/*selectionArgs*/, null, null, null/*orderBy*/, null);
            return readAll(c);
        } catch (Throwable e) {
            Log.errorWithThrowable("EffectPackItemI18nInfoDao", "[getByPackGuids] failed. packGuids=" + packGuids, e);
        } finally {
            // Closes the cursor after readAll has run, on success and on failure alike.
            IO.closeQuietly(c);
        }

        // Returned only after a logged failure, so it looks the same as finding no matches.
        return Collections.emptyList();
    }

    @NonNull
    @Override
    public EffectPackItemI18nInfo readEntity(@NonNull Cursor c) {
        // Arguments are positional: item guid, pack guid, language, title, then description.
        return new EffectPackItemI18nInfo(
                getStringByColumn(c, "guid"),
                getStringByColumn(c, "packGuid"),
                getStringByColumn(c, "lang"),
                getStringByColumn(c, "title"),
                getStringByColumn(c, "description"));
    }

    @NonNull
    @Override
    public ContentValues toContentValues(@NonNull EffectPackItemI18nInfo effectPackItemI18nInfo) {
        // Writes the five columns that readEntity reads back.
        ContentValues values = new ContentValues();
        values.put("guid", effectPackItemI18nInfo.guid);
        values.put("packGuid", effectPackItemI18nInfo.packGuid);
        values.put("lang", effectPackItemI18nInfo.lang);
        values.put("title", effectPackItemI18nInfo.title);
        values.put("description", effectPackItemI18nInfo.description);
        return values;
    }
}
