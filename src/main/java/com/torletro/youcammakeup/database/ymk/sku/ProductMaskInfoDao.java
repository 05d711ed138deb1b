/*
 * Reads and writes ProductMaskList rows, one per product mask entry with productGuid, lastModified
 * and featureType, and converts them to and from ProductMaskInfo. Full records go through BaseDao
 * helpers along with readEntity and toContentValues, while the GUID-only queries read just the
 * productGuid column. Each hand-written query runs on a worker thread. On failure it logs and
 * falls back to an empty list or absent, and it hands its cursor to IO.closeQuietly on every path.
 */
package com.torletro.youcammakeup.database.ymk.sku;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.database.ymk.BaseDao;
import com.torletro.youcammakeup.database.ymk.Contract;
import com.google.common.base.Optional;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.launcher3.CursorUtils;
import threading.ThreadChecks;

public final class ProductMaskInfoDao extends BaseDao<ProductMaskInfo> {
    public static final ProductMaskInfoDao INSTANCE = new ProductMaskInfoDao();

    public ProductMaskInfoDao() {
        super("ProductMaskInfoDao", "ProductMaskList", Contract.ProductMaskListColumns.columns);
    }

    @WorkerThread
    public void deleteByProductGuid(@NonNull SQLiteDatabase db, @NonNull String productGuid) {
        deleteByTextColumn(db, "productGuid", productGuid);
    }

    @NonNull
    @WorkerThread
    public List<ProductMaskInfo> getByFeatureType(@NonNull SQLiteDatabase db, @NonNull String featureType) {
        // Looks up whole records by featureType through the BaseDao text-column helper.
        return getByTextColumn(db, "featureType", featureType);
    }

    /**
     * @return the matching productGuid, or absent if there is none
     */
    @NonNull
    @WorkerThread
    public Optional<String> getProductIdByGuid(@NonNull SQLiteDatabase db, @NonNull String productGuid) {
        ThreadChecks.assertWorkerThread();
        Cursor cursor = null;
        try {
            String[] columns = new String[]{"productGuid"};
            String where = "productGuid=?";
            String[] whereArgs = new String[]{productGuid};
            // The GUID is bound as a selection argument rather than written into the where text.
            cursor = db.query(true, tableName, columns, where, whereArgs, null, null, null, null);
            if (CursorUtils.moveToFirst(cursor)) {
                int index = cursor.getColumnIndex("productGuid");
                String id = cursor.getString(index);
                // Returns the stored GUID, which matches the one asked for, so a present result
                // mainly confirms that the row exists; a NULL column value comes back absent
                // through fromNullable.
                return Optional.fromNullable(id);
            }
            return Optional.absent();
        } catch (Throwable e) {
            Log.errorWithThrowable("ProductMaskInfoDao", "getProductIdsByGuid", e);
            // Errors also give absent, the same answer as no matching row.
            return Optional.absent();
        } finally {
            IO.closeQuietly(cursor);
        }

    }

    @NonNull
    @WorkerThread
    public List<String> getProductIdsByFeatureType(@NonNull SQLiteDatabase db, @NonNull String featureType) {
        ThreadChecks.assertWorkerThread();
        Cursor cursor = null;
        try {
            List<String> result = new ArrayList<>();
            String[] columns = new String[]{"productGuid"};
            String where = "featureType=?";
            String[] whereArgs = new String[]{featureType};
            // Distinct on the single productGuid column, so a GUID stored more than once under
            // this feature type is listed once.
            cursor = db.query(true, tableName, columns, where, whereArgs, null, null, null, null);
            if (CursorUtils.moveToFirst(cursor)) {
                do {
                    result.add(cursor.getString(cursor.getColumnIndex("productGuid")));
                } while (cursor.moveToNext());
            }
            return result;
        } catch (Throwable e) {
            Log.errorWithThrowable("ProductMaskInfoDao", "getProductIdsByFeatureType", e);
            return Collections.emptyList();
        } finally {
            IO.closeQuietly(cursor);
        }
    }

    @NonNull
    @WorkerThread
    public List<String> getProductIdsByGuids(@NonNull SQLiteDatabase db, @NonNull Iterable<String> productGuids) {
        ThreadChecks.assertWorkerThread();
        Cursor cursor = null;
        try {
            List<String> result = new ArrayList<>();
            String[] columns = new String[]{"productGuid"};
            // No bind arguments are passed, so the inClause fragment must hold the GUID values
            // itself.
            String where = "productGuid" + CursorUtils.inClause(productGuids);
            // Distinct without grouping: the result is the subset of the given GUIDs that have a
            // row here, each listed once. Example: asked for x, y and z with rows only for x and
            // z, it gives x and z.
            cursor = db.query(true, tableName, columns, where, null, null, null, null, null);
            if (CursorUtils.moveToFirst(cursor)) {
                do {
                    result.add(cursor.getString(cursor.getColumnIndex("productGuid")));
                } while (cursor.moveToNext());
            }

            return result;
        } catch (Throwable e) {
            Log.errorWithThrowable("ProductMaskInfoDao", "getProductIdsByGuids", e);
            return Collections.emptyList();
        } finally {
            IO.closeQuietly(cursor);
        }
    }

    @Override
    @NonNull
    public ProductMaskInfo readEntity(@NonNull Cursor cursor) {
        // An empty productGuid or featureType in the row makes build() throw
        // IllegalArgumentException, so such rows can't be turned into records.
        String productGuid = cursor.getString(cursor.getColumnIndex("productGuid"));
        long lastModified = cursor.getLong(cursor.getColumnIndex("lastModified"));
        String featureType = cursor.getString(cursor.getColumnIndex("featureType"));
        return ProductMaskInfo.builder()
                .setProductGuid(productGuid)
                .setLastModified(lastModified)
                .setFeatureType(featureType)
                .build();
    }

    @Override
    @NonNull
    public ContentValues toContentValues(@NonNull ProductMaskInfo productMaskInfo) {
        ContentValues cv = new ContentValues();
        // Writes the same three columns readEntity reads, so a record survives a round trip.
        cv.put("productGuid", productMaskInfo.getProductGuid());
        cv.put("lastModified", productMaskInfo.getLastModified());
        cv.put("featureType", productMaskInfo.getFeatureType());
        return cv;
    }
}
