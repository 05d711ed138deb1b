/*
 * Reads and writes ProductMaskDetail rows, each holding a productGuid, skuGuid, lastModified and
 * featureType, and maps them to LogoRecord objects. readEntity and toContentValues carry the same
 * four columns, so a record that is written and read back keeps them. The multi-GUID queries run
 * on a worker thread. When one fails it logs the error and returns an empty list instead of
 * throwing, and it hands its cursor to IO.closeQuietly on every path.
 */
package com.torletro.youcammakeup.database.ymk.sku;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.database.ymk.BaseDao;
import com.torletro.youcammakeup.database.ymk.Contract;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.launcher3.CursorUtils;
import threading.ThreadChecks;

public final class ProductMaskDetailDao extends BaseDao<LogoRecord> {
    public static final ProductMaskDetailDao INSTANCE = new ProductMaskDetailDao();

    public ProductMaskDetailDao() {
        super("ProductMaskDetailDao", "ProductMaskDetail", Contract.ProductMaskDetailColumns.columns);
    }

    @WorkerThread
    public void deleteByProductGuid(@NonNull SQLiteDatabase db, @NonNull String productGuid) {
        // Removes the rows for one product through the BaseDao helper, keyed on the productGuid
        // text column.
        deleteByTextColumn(db, "productGuid", productGuid);
    }

    @NonNull
    @WorkerThread
    public List<LogoRecord> getByProductGuid(@NonNull SQLiteDatabase db, @NonNull String productGuid) {
        return getByTextColumn(db, "productGuid", productGuid);
    }

    @NonNull
    @WorkerThread
    public List<LogoRecord> getByProductGuids(@NonNull SQLiteDatabase db, @NonNull Iterable<String> productGuids) {
        ThreadChecks.assertWorkerThread();
        Cursor cursor = null;
        try {
            // No selection arguments are passed, so the fragment from CursorUtils.inClause must
            // carry the GUID values itself; it is appended straight after the column name.
            String where = "productGuid" + CursorUtils.inClause(productGuids);
            // The first argument asks for distinct rows, so rows identical in every column come
            // back once; no ordering is requested.
            cursor = db.query(true, tableName, columns, where, null, null, null, null, null);
            return readAll(cursor);
        } catch (Throwable e) {
            Log.errorWithThrowable("ProductMaskDetailDao", "getByProductGuids", e);
            // Any failure, including one thrown while reading rows, gives an empty list, the same
            // answer as no matches.
            return Collections.emptyList();
        } finally {
            IO.closeQuietly(cursor);
        }
    }

    @WorkerThread
    public List<String> getProductGuidsWithMask(@NonNull SQLiteDatabase db, @NonNull Iterable<String> productGuids) {
        ThreadChecks.assertWorkerThread();
        Cursor cursor = null;
        try {
            List<String> result = new ArrayList<>();
            String[] columns = new String[]{"productGuid"};
            String where = "productGuid" + CursorUtils.inClause(productGuids);
            // Distinct plus grouping on productGuid leaves one row per GUID, so a product with
            // several detail rows appears once. Example: asked for a, b and c, with two rows for a
            // and one for c, the result is a and c in no set order, and b is simply left out.
            cursor = db.query(true, tableName, columns, where, null, "productGuid", null, null, null);
            // The do-while starts only after moveToFirst reports a first row, so an empty result
            // never reads a column.
            if (CursorUtils.moveToFirst(cursor)) {
                do {
                    String productGuid = cursor.getString(cursor.getColumnIndex("productGuid"));
                    result.add(productGuid);
                } while (cursor.moveToNext());
            }
            return result;
        } catch (Throwable e) {
            Log.errorWithThrowable("ProductMaskDetailDao", "getHasMaskDetailProductGuids", e);
            return Collections.emptyList();
        } finally {
            IO.closeQuietly(cursor);
        }
    }

    @Override
    @NonNull
    public LogoRecord readEntity(@NonNull Cursor cursor) {
        // Columns are found by name, so any cursor that includes these four works, whatever their
        // order.
        String productGuid = cursor.getString(cursor.getColumnIndex("productGuid"));
        String skuGuid = cursor.getString(cursor.getColumnIndex("skuGuid"));
        long lastModified = cursor.getLong(cursor.getColumnIndex("lastModified"));
        String featureType = cursor.getString(cursor.getColumnIndex("featureType"));

        return LogoRecord.builder()
                .setProductGuid(productGuid)
                .setSkuGuid(skuGuid)
                .setLastModified(lastModified)
                .setFeatureType(featureType)
                .build();
    }

    @Override
    @NonNull
    public ContentValues toContentValues(@NonNull LogoRecord logoRecord) {
        ContentValues cv = new ContentValues();
        // Keys match the column names readEntity reads back.
        cv.put("productGuid", logoRecord.getProductGuid());
        cv.put("skuGuid", logoRecord.getSkuGuid());
        cv.put("lastModified", logoRecord.getLastModified());
        cv.put("featureType", logoRecord.getFeatureType());
        return cv;
    }
}
