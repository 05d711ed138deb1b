/*
 * Stores EffectPackItemMetadata in the "EffectPackItemMetadata" table through BaseDao, with a
 * shared INSTANCE, a delete by pack guid and a lookup by pack guid. Both methods assert a worker
 * thread and turn the guid collection into a WHERE clause with SqlClauses.toInClause. Failures
 * inside the database call are logged and reported as false or an empty list. readEntity and
 * toContentValues use the same six column names, so each value written is read back under the same
 * key.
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

public final class EffectPackItemMetadataDao extends BaseDao<EffectPackItemMetadata> {
    public static final EffectPackItemMetadataDao INSTANCE = new EffectPackItemMetadataDao();

    public EffectPackItemMetadataDao() {
        super("EffectPackItemMetadataDao", "EffectPackItemMetadata", Contract.EffectPackItemMetadataColumns.columns);
    }

    @WorkerThread
    public boolean deleteByPackGuids(SQLiteDatabase db, @NonNull Collection<String> packGuids) {
        ThreadChecks.assertWorkerThread();
        // Outside the try, so a null collection reaches the caller as an exception instead of a
        // logged false.
        Objects.requireNonNull(packGuids);
        try {
            String where = "packGuid" + SqlClauses.toInClause(packGuids);
            db.delete(TableResolver.resolveTableName(db, tableName), where, null);
            return true;
        } catch (Throwable e) {
            Log.errorWithThrowable("EffectPackItemMetadataDao", "[deleteByPackGuids] failed. packGuids=" + packGuids, e);
        }
        return false;
    }

    /** Return a collection of {@link EffectPackItemMetadata}. Retrieve by packGuid. */
    @NonNull
    @WorkerThread
    public List<EffectPackItemMetadata> getByPackGuids(@NonNull SQLiteDatabase db, @NonNull Iterable<String> packGuids) {
        ThreadChecks.assertWorkerThread();
        Objects.requireNonNull(packGuids);
        Cursor c = null;
        try {
            String where = "packGuid" + SqlClauses.toInClause(packGuids);
            // The true argument makes the query DISTINCT; the result comes from BaseDao.readAll,
            // or is an empty list when any step in the try throws.
            c = db.query(true, tableName, columns, where, null, null, null, null, null);
            return readAll(c);
        } catch (Throwable e) {
            Log.errorWithThrowable("EffectPackItemMetadataDao", "[getByPackGuids] failed. packGuids=" + packGuids, e);
            return Collections.emptyList();
        } finally {
            // Closes the cursor on both paths; c is still null if the query threw before
            // returning.
            IO.closeQuietly(c);
        }
    }

    @Override
    @NonNull
    public EffectPackItemMetadata readEntity(@NonNull Cursor c) {
        // The column names must match those written by toContentValues below; guid and packGuid
        // then pass through the builder's checkNotNull.
        return EffectPackItemMetadata.builder()
                .setGuid(getStringByColumn(c, "guid"))
                .setPackGuid(getStringByColumn(c, "packGuid"))
                .setTitle(getStringByColumn(c, "title"))
                .setDescription(getStringByColumn(c, "description"))
                .setNote(getStringByColumn(c, "note"))
                .setThumbnail(getStringByColumn(c, "thumbnail"))
                .build();
    }

    @Override
    @NonNull
    public ContentValues toContentValues(@NonNull EffectPackItemMetadata item) {
        // Writes all six fields, passing nulls through as given.
        ContentValues values = new ContentValues();
        values.put("guid", item.guid);
        values.put("packGuid", item.packGuid);
        values.put("title", item.title);
        values.put("description", item.description);
        values.put("note", item.note);
        values.put("thumbnail", item.thumbnail);
        return values;
    }
}
