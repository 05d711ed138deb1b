package data.favoritelook;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.template.PanelDataCenter;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;
import com.pf.common.utility.ExceptionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.multilayer.DatabaseHelper;

/**
 * Queries of the PelneVelInfo table (a look's type key and category), alone or joined with LookInfo
 * (source and supported mode of the look).
 */
public final class LookQueries {
    private static final String TAG = "LookQueries";
    private static final String TABLE = "PelneVelInfo";

    private LookQueries() {
    }

    /** Inserts the record; a failed insert returns null, an exception is rethrown. */
    public static LookRecord insert(SQLiteDatabase db, LookRecord record) {
        try {
            long id = db.insert(DatabaseHelper.getTableName(db, TABLE), null, record.toContentValues());
            if (id < 0) {
                Log.warn(TAG, "db.insert failed. id: " + id);
                return null;
            }
            return record;
        } catch (Throwable e) {
            Log.error(TAG, "db.insert exception: " + e.getMessage());
            throw ExceptionUtils.wrap(e);
        }
    }

    /** Every record of the look, in insertion order; empty on no rows or on error. */
    @NonNull
    public static Collection<LookRecord> findRecords(SQLiteDatabase db, String guid) {
        Cursor c = null;
        List<LookRecord> records = new ArrayList<>();
        try {
            c = db.query(TABLE, null, "GUID=?", new String[]{guid}, null, null, null);
            while (c != null && c.moveToNext()) {
                records.add(LookRecord.fromCursor(c));
            }
        } catch (Throwable e) {
            Log.errorWithThrowable(TAG, "findRecords guid: " + guid, e);
        } finally {
            IO.closeQuietly(c);
        }
        return records;
    }

    /** The look's type key, or null when the look has no record. */
    public static String getLookTypeKey(SQLiteDatabase db, String guid) {
        Collection<LookRecord> records = findRecords(db, guid);
        return records.isEmpty() ? null : records.iterator().next().getType();
    }

    public static String getTemplateType(SQLiteDatabase db, String guid) {
        return getLookTypeKey(db, guid);
    }

    public static boolean updateLookType(SQLiteDatabase db, String guid, String typeKey) {
        ContentValues values = new ContentValues();
        values.put("Type", typeKey);
        try {
            return db.update(DatabaseHelper.getTableName(db, TABLE), values, "GUID=?", new String[]{guid}) > 0;
        } catch (Throwable e) {
            Log.errorWithThrowable(TAG, "updateLookType guid: " + guid, e);
            return false;
        }
    }

    /** Looks listed under the category (compared lower-cased) whose LookInfo source is sourceType. */
    @NonNull
    public static Collection<String> getLooksByCategoryName(SQLiteDatabase db, String categoryName, String sourceType) {
        return queryGuids(db, "LOWER(A.Category)=LOWER(?) AND B.Source=?", Arrays.asList(categoryName, sourceType));
    }

    /**
     * Looks of the given source whose guid is among lookGuids or whose category is among
     * categoryNames, and whose supported mode is among supportModes.
     */
    @NonNull
    public static List<String> getDownloadedLooks(SQLiteDatabase db, Collection<String> lookGuids,
                                                  Collection<String> categoryNames,
                                                  Collection<String> supportModes, String sourceType) {
        List<String> args = new ArrayList<>();
        String where = "(" + inClause("A.GUID", lookGuids, args) + " OR " + inClause("LOWER(A.Category)", categoryNames, args)
                + ") AND " + inClause("B.SupportMode", supportModes, args) + " AND B.Source=?";
        args.add(sourceType);
        return queryGuids(db, where, args);
    }

    /** Looks of the BCDownload type whose supported mode is among supportModes. */
    @NonNull
    public static Collection<String> getBcDownloadLooks(SQLiteDatabase db, Collection<String> supportModes) {
        List<String> args = new ArrayList<>();
        args.add(PanelDataCenter.LookType.BC_DOWNLOAD.getKey());
        return queryGuids(db, "A.Type=? AND " + inClause("B.SupportMode", supportModes, args), args);
    }

    /** Looks of one of the type keys whose LookInfo source is sourceType and supported mode is among supportModes. */
    @NonNull
    public static List<String> getLooksByTypes(SQLiteDatabase db, Collection<String> typeKeys,
                                               Collection<String> supportModes, String sourceType) {
        List<String> args = new ArrayList<>();
        String where = inClause("A.Type", typeKeys, args) + " AND " + inClause("B.SupportMode", supportModes, args)
                + " AND B.Source=?";
        args.add(sourceType);
        return queryGuids(db, where, args);
    }

    /** Looks among lookGuids or listed under one of categories, whose source is one of sourceTypes. */
    @NonNull
    public static List<String> queryValidGuids(SQLiteDatabase db, Collection<String> lookGuids,
                                               Collection<String> categories, String[] sourceTypes) {
        List<String> args = new ArrayList<>();
        String where = "(" + inClause("A.GUID", lookGuids, args) + " OR " + inClause("A.Category", categories, args)
                + ") AND " + inClause("B.Source", Arrays.asList(sourceTypes), args);
        return queryGuids(db, where, args);
    }

    /** "column IN (?,?..)" with the values added to args; an empty collection matches nothing. */
    private static String inClause(String column, Collection<String> values, List<String> args) {
        if (values == null || values.isEmpty()) {
            return "0";
        }
        StringBuilder sb = new StringBuilder(column).append(" IN (");
        for (String value : values) {
            sb.append(sb.charAt(sb.length() - 1) == '(' ? "?" : ",?");
            args.add(value);
        }
        return sb.append(")").toString();
    }

    @NonNull
    private static List<String> queryGuids(SQLiteDatabase db, String where, List<String> args) {
        Cursor c = null;
        Set<String> guids = new LinkedHashSet<>();
        try {
            c = db.rawQuery("SELECT A.GUID FROM " + TABLE + " A INNER JOIN LookInfo B ON A.GUID = B.GUID WHERE "
                    + where + " ORDER BY A.rowid ASC", args.toArray(new String[0]));
            while (c != null && c.moveToNext()) {
                guids.add(c.getString(0));
            }
        } catch (Throwable e) {
            Log.errorWithThrowable(TAG, "queryGuids", e);
            return Collections.emptyList();
        } finally {
            IO.closeQuietly(c);
        }
        return new ArrayList<>(guids);
    }
}
