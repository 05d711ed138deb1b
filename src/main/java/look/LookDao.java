package look;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pf.common.io.IO;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import app.multilayer.DatabaseHelper;
import favoritelook.FavoriteLook;

/**
 * The LookInfo table: one row per look (GUID, names, images, source type, supported mode).
 */
public final class LookDao {
    private static final String TAG = "LookDao";
    private static final String TABLE = "LookInfo";

    private LookDao() {
    }

    /** The look with the GUID, or null when there is none or the query fails. */
    @Nullable
    public static FavoriteLook getByGuid(SQLiteDatabase db, String guid) {
        Cursor c = null;
        try {
            c = db.query(TABLE, null, "GUID=?", new String[]{guid}, null, null, null, "1");
            return c != null && c.moveToFirst() ? FavoriteLook.fromCursor(c) : null;
        } catch (Throwable e) {
            Log.errorWithThrowable(TAG, "getByGuid guid: " + guid, e);
            return null;
        } finally {
            IO.closeQuietly(c);
        }
    }

    public static boolean contains(SQLiteDatabase db, String guid) {
        return getByGuid(db, guid) != null;
    }

    /** The stored (JSON) names of the looks of the source type, in the union view's order (downloaded file, then built-in). */
    @NonNull
    public static List<String> getNamesBySourceType(SQLiteDatabase db, String sourceType) {
        Cursor c = null;
        List<String> names = new ArrayList<>();
        try {
            c = db.query(TABLE, new String[]{"Name"}, "Source=?", new String[]{sourceType}, null, null, null);
            while (c != null && c.moveToNext()) {
                names.add(c.getString(0));
            }
        } catch (Throwable e) {
            Log.errorWithThrowable(TAG, "getNamesBySourceType", e);
        } finally {
            IO.closeQuietly(c);
        }
        return names;
    }

    /** Inserts the look; a failed insert returns false, an exception is rethrown. */
    public static boolean insert(SQLiteDatabase db, FavoriteLook look) {
        try {
            long id = db.insert(DatabaseHelper.getTableName(db, TABLE), null, look.toContentValues());
            if (id < 0) {
                Log.warn(TAG, "db.insert failed. id: " + id);
                return false;
            }
            return true;
        } catch (Throwable e) {
            Log.error(TAG, "db.insert exception: " + e.getMessage());
            throw ExceptionUtils.wrap(e);
        }
    }

    /** Replaces the stored look's values; false when no row has the GUID. */
    public static boolean update(SQLiteDatabase db, String guid, FavoriteLook look) {
        return update(db, guid, look.toContentValues());
    }

    public static boolean updateSourceType(SQLiteDatabase db, String guid, String sourceType) {
        ContentValues values = new ContentValues();
        values.put("Source", sourceType);
        return update(db, guid, values);
    }

    /** The look's stored supported mode, or null when there is no such look. */
    @Nullable
    public static String getSupportMode(SQLiteDatabase db, String guid) {
        FavoriteLook look = getByGuid(db, guid);
        return look != null ? look.getSupportMode() : null;
    }

    public static boolean setSupportMode(SQLiteDatabase db, String guid, String supportMode) {
        ContentValues values = new ContentValues();
        values.put("SupportMode", supportMode);
        return update(db, guid, values);
    }

    private static boolean update(SQLiteDatabase db, String guid, ContentValues values) {
        try {
            return db.update(DatabaseHelper.getTableName(db, TABLE), values, "GUID=?", new String[]{guid}) > 0;
        } catch (Throwable e) {
            Log.errorWithThrowable(TAG, "update guid: " + guid, e);
            return false;
        }
    }

    public static boolean delete(SQLiteDatabase db, String guid) {
        return deleteByGuids(db, Arrays.asList(guid));
    }

    public static boolean deleteByGuids(SQLiteDatabase db, Collection<String> guids) {
        List<String> args = new ArrayList<>();
        try {
            return db.delete(DatabaseHelper.getTableName(db, TABLE), inClause("GUID", guids, args),
                    args.toArray(new String[0])) > 0;
        } catch (Throwable e) {
            Log.errorWithThrowable(TAG, "deleteByGuids", e);
            return false;
        }
    }

    /** GUIDs of the looks whose source type is one of sourceTypes, in insertion order. */
    @NonNull
    public static List<String> getLookIdsBySource(SQLiteDatabase db, String[] sourceTypes) {
        List<String> args = new ArrayList<>();
        return queryGuids(db, inClause("Source", Arrays.asList(sourceTypes), args), args);
    }

    /** GUIDs of the looks whose source type and supported mode are among the given names. */
    @NonNull
    public static List<String> queryGuidsByTypes(SQLiteDatabase db, Collection<String> sourceTypes,
                                                 Collection<String> supportModes) {
        List<String> args = new ArrayList<>();
        String where = inClause("Source", sourceTypes, args) + " AND " + inClause("SupportMode", supportModes, args);
        return queryGuids(db, where, args);
    }

    /**
     * (GUID, Source) of the looks among guids whose supported mode and source type are among the given names: the
     * downloaded file's looks before the built-in file's (the union view's order; their ids are each file's own).
     */
    @NonNull
    public static List<android.util.Pair<String, String>> queryPairs(SQLiteDatabase db, Collection<String> guids,
                                                                     List<String> supportModes, Collection<String> sourceTypes) {
        List<String> args = new ArrayList<>();
        String where = inClause("GUID", guids, args) + " AND " + inClause("SupportMode", supportModes, args)
                + " AND " + inClause("Source", sourceTypes, args);
        List<android.util.Pair<String, String>> pairs = new ArrayList<>();
        Cursor c = null;
        try {
            c = db.query(TABLE, new String[]{"GUID", "Source"}, where, args.toArray(new String[0]), null, null, null);
            while (c != null && c.moveToNext()) {
                pairs.add(android.util.Pair.create(c.getString(0), c.getString(1)));
            }
        } catch (Throwable e) {
            Log.errorWithThrowable(TAG, "queryPairs", e);
        } finally {
            IO.closeQuietly(c);
        }
        return pairs;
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
        List<String> guids = new ArrayList<>();
        try {
            // The union view's order: the downloaded file's rows, then the built-in file's (their ids are each file's own).
            c = db.query(TABLE, new String[]{"GUID"}, where, args.toArray(new String[0]), null, null, null);
            while (c != null && c.moveToNext()) {
                guids.add(c.getString(0));
            }
        } catch (Throwable e) {
            Log.errorWithThrowable(TAG, "queryGuids", e);
        } finally {
            IO.closeQuietly(c);
        }
        return guids;
    }
}
