/*
 * Static helpers read and write rows of the SkuMetadata table, which are looked up by SkuGuid and
 * language and hold the SKU's JSON next to its type, dates, deleted flag and source type. Writers
 * go through buildContentValues, so inserts and updates fill the same column set. Readers run
 * DISTINCT queries and rebuild SkuMetadata or SkuItem objects from the JsonString, IsDeleted and
 * sourceType columns. Database access is wrapped in catch-Throwable blocks, so failures come back
 * as false, an empty list, null or nothing rather than as an exception.
 */
package com.torletro.youcammakeup.database.ymk.sku;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.multilayer.DatabaseHelper;
import app.launcher3.CursorUtils;

import com.torletro.youcammakeup.database.ymk.sku.SkuItem;
import com.google.common.collect.Lists;
import com.pf.common.utility.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class SkuMetadataDao {
    /**
     * Matches on SkuGuid alone, so rows for that guid in every language are removed; true means
     * the statement ran, not that any row was deleted.
     */
    public static boolean deleteSkuByGuid(SQLiteDatabase db, String skuGuid) {
        try {
            String tableName = DatabaseHelper.getTableName(db, "SkuMetadata");
            String whereClause = "SkuGuid=?";
            String[] whereArgs = new String[]{skuGuid};
            db.delete(tableName, whereClause, whereArgs);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Keeps only MAKEUP_COLLECTION rows, with one exception: under SQL's NULL rules a NULL
     * sourceType makes sourceType!=? unknown rather than true, so such rows are kept as well.
     */
    public static boolean deleteNonMakeupCollectionSkus(SQLiteDatabase db) {
        try {
            String tableName = DatabaseHelper.getTableName(db, "SkuMetadata");
            String whereClause = "sourceType!=?";
            String[] whereArgs = new String[]{"MAKEUP_COLLECTION"};
            db.delete(tableName, whereClause, whereArgs);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * @return List<Pair<String, String>> if failed, an empty list is return. key is SkuType, value
     * is SkuGuid
     */
    public static List<Pair<String, String>> getSkuTypesByLanguage(SQLiteDatabase db, String language) {
        // DISTINCT applies to the selected pair, so a guid stored twice with the same type yields
        // one entry, while the same guid stored under two types yields two.
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setDistinct(true);
        queryBuilder.setTables("SkuMetadata");
        String selection = "language=?";
        String[] selectionArgs = new String[]{language};
        try (
                Cursor cursor = queryBuilder.query(db,
                        new String[]{
                                "SkuGuid",
                                "SkuType"
                        },
                        selection, selectionArgs, null, null, null, null)
        ) {

            // The loop body runs once before any row check, so on an empty result getString is
            // called with no current row; that throws, and the catch returns an empty list.
            cursor.moveToFirst();

            List<Pair<String, String>> ret = new ArrayList<>();

            do {
                int cidx = cursor.getColumnIndex("SkuGuid");
                String skuId = cursor.getString(cidx);

                cidx = cursor.getColumnIndex("SkuType");
                String skuType = cursor.getString(cidx);
                ret.add(Pair.create(skuType, skuId));

            } while (cursor.moveToNext());

            return ret;

        } catch (Throwable e) {
            return Collections.emptyList();
        }
    }

    /**
     * The caller supplies the WHERE clause and its ? arguments. DISTINCT over JsonString,
     * IsDeleted and sourceType collapses rows that differ only in other columns, for example the
     * same JSON stored under two languages.
     */
    public static List<SkuMetadata> querySkuMetadata(SQLiteDatabase db, String selection, String[] selectionArgs) {
        String[] projection = {
                "JsonString",
                "IsDeleted",
                "sourceType"
        };

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setDistinct(true);
        queryBuilder.setTables("SkuMetadata");

        List<SkuMetadata> ret = new ArrayList<>();
        try (Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, null)) {
            cursor.moveToFirst();
            do {
                String jsonString = cursor.getString(cursor.getColumnIndex("JsonString"));
                // IsDeleted is written as a Boolean, which SQLite stores as 1 or 0, so comparing
                // with 1 restores it; any other stored value reads as false.
                boolean isDeleted = (cursor.getInt(cursor.getColumnIndex("IsDeleted")) == 1);
                String sourceType = cursor.getString(cursor.getColumnIndex("sourceType"));

                ret.add(SkuMetadata.fromJson(jsonString, isDeleted, sourceType));
            } while (cursor.moveToNext());
        } catch (Throwable e) {
            // Any failure, including an empty cursor or one unparsable row, discards the rows
            // already collected and returns an empty list.
            return Collections.emptyList();
        }
        return ret;
    }

    /**
     * Filters querySkuMetadata by language; the single argument is copied from a list into the
     * array form the query takes.
     */
    @NonNull
    public static Collection<SkuMetadata> getSkuMetadataByLanguage(SQLiteDatabase db, String language) {
        String selection = "language=?";
        List<String> selectionArgsList = Lists.newArrayList(language);
        String[] selectionArgs = new String[selectionArgsList.size()];
        selectionArgsList.toArray(selectionArgs);

        return querySkuMetadata(db, selection, selectionArgs);
    }

    /**
     * Returns the first row for the guid and language, or null when none matched or the query
     * failed; if several distinct rows match, the rest are ignored.
     */
    @Nullable
    public static SkuItem getSkuItem(SQLiteDatabase db, String skuGuid, String language) {
        String selection = "SkuGuid=? and language=?";
        String[] selectionArgs = {skuGuid, language};
        List<SkuItem> list = querySkuItems(db, selection, selectionArgs);
        return CollectionUtils.isCollectionEmpty(list) ? null : list.get(0);
    }

    /**
     * Runs the same query as querySkuMetadata, but each row's JsonString is parsed twice, once
     * into a JSONObject and once through SkuMetadata.fromJson, and both go into the SkuItem.
     */
    public static List<SkuItem> querySkuItems(SQLiteDatabase db, String selection, String[] selectionArgs) {
        String[] projection = {
                "JsonString",
                "IsDeleted",
                "sourceType"
        };

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setDistinct(true);
        queryBuilder.setTables("SkuMetadata");


        List<SkuItem> ret = new ArrayList<>();
        try (Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, null)) {
            cursor.moveToFirst();
            do {
                String jsonString = cursor.getString(cursor.getColumnIndex("JsonString"));
                boolean isDeleted = (cursor.getInt(cursor.getColumnIndex("IsDeleted")) == 1);
                String sourceType = cursor.getString(cursor.getColumnIndex("sourceType"));

                // A JsonString that is not a valid JSON object throws here, and the catch then
                // drops the whole result, not just this row.
                JSONObject json = new JSONObject(jsonString);

                ret.add(new SkuItem(json, SkuMetadata.fromJson(jsonString, isDeleted, sourceType)));
            } while (cursor.moveToNext());
        } catch (Throwable e) {
            return Collections.emptyList();
        }
        return ret;
    }

    /**
     * Stores the row with sourceType DOWNLOAD; insertSku swallows exceptions, so the caller gets
     * no signal of failure.
     */
    public static void insertDownloadedSku(SQLiteDatabase db, SkuMetadata metadata, String language, JSONObject json) {
        insertSku(db, metadata, language, json, "DOWNLOAD");
    }

    public static void insertSku(SQLiteDatabase db, SkuMetadata metadata, String language, JSONObject json, @SkuMetadata.SOURCE_TYPE String sourceType) {
        try {
            ContentValues values = buildContentValues(metadata, language, json, sourceType);
            String tableName = DatabaseHelper.getTableName(db, "SkuMetadata");
            db.insert(tableName, null, values);
        } catch (Throwable e) {
            // do nothing
        }
    }

    /**
     * Sets IsDeleted to 1 for every row whose SkuGuid is in the list, in all languages;
     * CursorUtils.joinForInClause splices the guids into the SQL text instead of binding them as
     * arguments.
     */
    public static boolean markSkusDeleted(SQLiteDatabase db, List<String> skuGuids) {
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("UPDATE ");
            sql.append(DatabaseHelper.getTableName(db, "SkuMetadata"));
            sql.append(" SET ");
            sql.append("IsDeleted").append(" = 1");
            sql.append(" WHERE ");
            sql.append("SkuGuid").append(" IN (");
            sql.append(CursorUtils.joinForInClause(skuGuids));
            sql.append(")");

            db.execSQL(sql.toString());
        } catch (Throwable e) {
            return false;
        }
        return true;
    }

    /**
     * Builds the column set shared by insertSku and updateSkuRow. SkuType, the dates and IsDeleted
     * come from metadata while JsonString comes from json, so getSkuTypesByLanguage and
     * querySkuMetadata agree only when both describe the same SKU.
     */
    public static ContentValues buildContentValues(SkuMetadata metadata, String language, JSONObject json, @SkuMetadata.SOURCE_TYPE String sourceType) {
        ContentValues values = new ContentValues();
        values.put("SkuGuid", metadata.getSkuGuid());
        values.put("language", language);
        values.put("SkuType", metadata.getSkuType());
        values.put("SkuStartDate", metadata.getStartDate());
        values.put("SkuEndDate", metadata.getEndDate());
        // Stored as 1 or 0; readers treat only 1 as deleted.
        values.put("IsDeleted", metadata.isDeleted());
        values.put("JsonString", json.toString());
        values.put("sourceType", sourceType);
        return values;
    }

    /**
     * Inverse of markSkusDeleted: the guid list is handled the same way, and IsDeleted is set back
     * to 0.
     */
    public static boolean unmarkSkusDeleted(SQLiteDatabase db, List<String> skuGuids) {
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("UPDATE ");
            sql.append(DatabaseHelper.getTableName(db, "SkuMetadata"));
            sql.append(" SET ");
            sql.append("IsDeleted").append(" = 0");
            sql.append(" WHERE ");
            sql.append("SkuGuid").append(" IN (");
            sql.append(CursorUtils.joinForInClause(skuGuids));
            sql.append(")");

            db.execSQL(sql.toString());

        } catch (Throwable e) {
            return false;
        }
        return true;
    }

    /**
     * Rewrites the row for this guid and language with freshly built values; the WHERE guid comes
     * from skuMetadata, so it matches the SkuGuid written back.
     */
    public static boolean updateSku(
            SQLiteDatabase db,
            SkuMetadata skuMetadata,
            String language,
            JSONObject json,
            @SkuMetadata.SOURCE_TYPE String sourceType) {

        String where = "SkuGuid=? and language=?";
        String[] whereArgs = {skuMetadata.getSkuGuid(), language};
        return updateSkuRow(db, where, whereArgs, skuMetadata, language, json, sourceType);
    }

    /**
     * Every column, including SkuGuid and language, is overwritten for each row matching where, so
     * a broad clause can leave several rows identical.
     */
    public static boolean updateSkuRow(
            SQLiteDatabase db,
            String where,
            String[] whereArgs,
            SkuMetadata skuMetadata,
            String language,
            JSONObject json,
            @SkuMetadata.SOURCE_TYPE String sourceType) {

        try {
            ContentValues values = buildContentValues(skuMetadata, language, json, sourceType);
            String tableName = DatabaseHelper.getTableName(db, "SkuMetadata");
            long rowCount = db.update(tableName, values, where, whereArgs);
            // update returns the affected-row count, so zero matches still returns true. Only a
            // negative count becomes an exception, and the catch turns that into false.
            if (rowCount < 0) {
                throw new RuntimeException("update failed");
            }
        } catch (Throwable e) {
            return false;
        }
        return true;
    }

}
