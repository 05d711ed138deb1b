/*
 * Maps rows of the EffectPackTree table to EffectPackUsage entities and back, using base-class
 * helpers to read columns by name. readEntity turns a cursor row into an entity, and
 * toContentValues turns an entity into a row for writing. getBySupportedTypes runs a bitmask query
 * on a worker thread and reads its rows through readEntity, returning an empty list if anything
 * fails.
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
import threading.ThreadChecks;

import java.util.Collections;
import java.util.List;

public final class EffectPackTreeDao extends BaseDao<EffectPackUsage> {

    /**
     * Shared instance, though the public constructor still allows others.
     */
    public static final EffectPackTreeDao INSTANCE = new EffectPackTreeDao();

    public EffectPackTreeDao() {
        // Tag, table name and column set; the column set is what getBySupportedTypes selects.
        super("EffectPackTreeDao", "EffectPackTree", Contract.EffectPackTreeColumns.columns);
    }

    @NonNull
    @Override
    public EffectPackUsage readEntity(@NonNull Cursor cursor) {
        // Each field is read by column name, and the usageType text is turned back into an enum
        // through EffectUsageType.fromText.
        final String guid = getStringByColumn(cursor, "guid");
        final String typeText = getStringByColumn(cursor, "usageType");
        final int supportedTypes = getIntByColumn(cursor, "supportedTypes");
        final long lastModified = getLongByColumn(cursor, "lastModified");

        return EffectPackUsage.builder()
                .setGuid(guid)
                .setUsageType(EffectUsageType.fromText(typeText))
                .setSupportedTypes(supportedTypes)
                .setLastModified(lastModified)
                .build();
    }

    @WorkerThread
    @NonNull
    public List<EffectPackUsage> getBySupportedTypes(@NonNull SQLiteDatabase db, int supportedTypesFlag) {
        // Enforces the @WorkerThread contract before touching the database.
        ThreadChecks.assertWorkerThread();

        Cursor cursor = null;
        try {
            // Rows whose supportedTypes bitmask shares at least one bit with the flag
            final String selection = "(supportedTypes & " + supportedTypesFlag + ") > 0";
            // Distinct query, so identical rows come back once. Example: flag 0b0101 keeps a row
            // with 0b0100, since the AND is 0b0100, but drops 0b0010, since the AND is 0. A flag
            // of 0 matches no row.
            cursor = db.query(true, tableName, columns, selection, null, null, null, null, null);
            return readAll(cursor);
        } catch (Throwable e) {
            Log.errorWithThrowable("EffectPackTreeDao", "[getBySupportedTypes] failed. supportedTypes=0b" + Integer.toBinaryString(supportedTypesFlag), e);
            return Collections.emptyList();
        } finally {
            // Runs on success and failure alike; cursor is still null if the query itself threw.
            IO.closeQuietly(cursor);
        }
    }

    @NonNull
    @Override
    public ContentValues toContentValues(@NonNull EffectPackUsage entity) {
        final ContentValues values = new ContentValues();
        values.put("guid", entity.guid);
        // A missing usage type is stored as a null column rather than as text.
        values.put("usageType", entity.usageType != null ? entity.usageType.text : null);
        values.put("supportedTypes", entity.supportedTypes);
        values.put("lastModified", entity.lastModified);
        return values;
    }
}
