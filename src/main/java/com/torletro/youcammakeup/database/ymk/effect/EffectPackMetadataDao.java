/*
 * Persists EffectPackMetadata in the "EffectPackMetadata" table through BaseDao, with a shared
 * INSTANCE. Deletion and lookup both key on guid, assert a worker thread and build their WHERE
 * clause with SqlClauses.toInClause. Errors raised inside the database call are logged and
 * reported as false or an empty list. readEntity and toContentValues cover the same twelve
 * columns, writing usageType as its text and reading it back with EffectUsageType.fromText.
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

public final class EffectPackMetadataDao extends BaseDao<EffectPackMetadata> {
    public static final EffectPackMetadataDao INSTANCE = new EffectPackMetadataDao();

    public EffectPackMetadataDao() {
        super("EffectPackMetadataDao", "EffectPackMetadata", Contract.EffectPackMetadataColumns.columns);
    }

    @WorkerThread
    public boolean deleteByGuids(SQLiteDatabase db, @NonNull Collection<String> guids) {
        ThreadChecks.assertWorkerThread();
        // Placed before the try, so a null collection throws to the caller instead of being
        // logged.
        Objects.requireNonNull(guids);
        try {
            String where = "guid" + SqlClauses.toInClause(guids);
            db.delete(TableResolver.resolveTableName(db, tableName), where, null);
            return true;
        } catch (Throwable e) {
            Log.errorWithThrowable("EffectPackMetadataDao", "[deleteByGuids] failed. guids=" + guids, e);
        }
        return false;
    }

    @NonNull
    @WorkerThread
    public List<EffectPackMetadata> getByGuids(@NonNull SQLiteDatabase db, @NonNull Iterable<String> guids) {
        ThreadChecks.assertWorkerThread();
        Objects.requireNonNull(guids);
        Cursor c = null;
        try {
            String where = "guid" + SqlClauses.toInClause(guids);
            c = db.query(true, tableName, columns, where, null, null, null, null, null);
            return readAll(c);
        } catch (Throwable e) {
            Log.errorWithThrowable("EffectPackMetadataDao", "[getByGuids] failed. guids=" + guids, e);
            return Collections.emptyList();
        } finally {
            // Closes the cursor even when readAll throws; c is null here if query itself threw.
            IO.closeQuietly(c);
        }
    }

    @Override
    @NonNull
    public EffectPackMetadata readEntity(@NonNull Cursor c) {
        // usageType is rebuilt from its stored text by EffectUsageType.fromText; the int and long
        // columns use readers matching the types they were written with.
        return EffectPackMetadata.builder()
                .setGuid(getStringByColumn(c, "guid"))
                .setUsageType(EffectUsageType.fromText(getStringByColumn(c, "usageType")))
                .setSupportedTypes(getIntByColumn(c, "supportedTypes"))
                .setName(getStringByColumn(c, "name"))
                .setThumbnail(getStringByColumn(c, "thumbnail"))
                .setDownloadFileSize(getLongByColumn(c, "downloadFileSize"))
                .setDownloadUrl(getStringByColumn(c, "downloadUrl"))
                .setDownloadChecksum(getStringByColumn(c, "downloadChecksum"))
                .setPublishDate(getStringByColumn(c, "publishDate"))
                .setPromotionEndDate(getStringByColumn(c, "promotionEndDate"))
                .setExpiredDate(getStringByColumn(c, "expiredDate"))
                .setLastModified(getLongByColumn(c, "lastModified"))
                .build();
    }

    @Override
    @NonNull
    public ContentValues toContentValues(@NonNull EffectPackMetadata item) {
        ContentValues values = new ContentValues();
        values.put("guid", item.guid);
        // Reads usageType.text, so the record must carry a non-null usageType; the text stored
        // here is what fromText reads back in readEntity.
        values.put("usageType", item.usageType.text);
        values.put("supportedTypes", item.supportedTypes);
        values.put("name", item.name);
        values.put("thumbnail", item.thumbnail);
        values.put("downloadFileSize", item.downloadFileSize);
        values.put("downloadUrl", item.downloadUrl);
        values.put("downloadChecksum", item.downloadChecksum);
        values.put("publishDate", item.publishDate);
        values.put("promotionEndDate", item.promotionEndDate);
        values.put("expiredDate", item.expiredDate);
        values.put("lastModified", item.lastModified);
        return values;
    }
}
