/*
 * Static SQLite helpers for the FavoritePalette table, keyed by GUID: an existence check, a list
 * of GUIDs for one effect type, delete and insert. insert keeps one row per GUID by deleting any
 * match first, so adding an existing favorite again replaces it. The two query methods log errors
 * and return false or an empty list, while insert logs and rethrows its errors wrapped.
 */
package app.palette;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pf.common.io.IO;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.launcher3.CursorUtils;
import app.multilayer.DatabaseHelper;

public class FavoritePaletteDao {

    /**
     * Returns true only when exactly one row was removed; zero matches, or several rows with the
     * same GUID, log a warning and return false, although in the second case all of those rows are
     * still deleted.
     */
    public static boolean deleteByGuid(SQLiteDatabase db, String guid) {
        String strWhere = "GUID = ?";
        String[] whereArgs = new String[]{guid};
        String tableName = DatabaseHelper.getTableName(db, "FavoritePalette");
        int rowsAffected = db.delete(tableName, strWhere, whereArgs);
        if (rowsAffected != 1) {
            Log.warn("FavoritePaletteInfoDao", "[delete]  delete id: " + guid + ", rowsAffected != 1, rowsAffected: " + rowsAffected);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns true when the query yields at least one row; any exception is logged and reported as
     * false, and the cursor is closed in every case.
     */
    public static boolean existsByGuid(SQLiteDatabase db, String guid) {
        Cursor c = null;

        try {
            c = db.query("FavoritePalette", new String[]{"GUID"}, "GUID=?", new String[]{guid}, null, null, null, null);
            return c != null && c.moveToFirst();
        } catch (Throwable e) {
            Log.errorWithThrowable("FavoritePaletteInfoDao", e.getMessage(), e);
            return false;
        } finally {
            IO.closeQuietly(c);
        }
    }

    /**
     * No ORDER BY is given, so the GUIDs come back in whatever order SQLite returns them; no match
     * gives an empty ArrayList, while an error gives the immutable Collections.emptyList, which
     * callers must not modify.
     */
    public static List<String> getGuidsByEffectType(SQLiteDatabase db, String effectType) {
        Cursor c = null;

        try {
            c = db.query("FavoritePalette", new String[]{"GUID"}, "EffectType=?", new String[]{effectType}, null, null, null, null);
            List<String> guids = new ArrayList<>();
            if (CursorUtils.moveToFirst(c)) {
                do {
                    guids.add(c.getString(c.getColumnIndex("GUID")));
                } while(c.moveToNext());
            }

            return guids;
        } catch (Throwable e) {
            Log.errorWithThrowable("FavoritePaletteInfoDao", e.getMessage(), e);
            return Collections.emptyList();
        } finally {
            IO.closeQuietly(c);
        }
    }

    /**
     * Returns the same object on success and null when db.insert reports a negative row id; an
     * exception during insert is logged and rethrown through ExceptionUtils.wrap.
     */
    public static FavoritePalette insert(SQLiteDatabase db, FavoritePalette favoritePalette) {
        // The result of the delete is ignored, so the insert goes ahead even if the delete
        // returned false.
        if (existsByGuid(db, favoritePalette.getGuid())) {
            deleteByGuid(db, favoritePalette.getGuid());
        }

        ContentValues values = favoritePalette.toContentValues();

        try {
            String mTableName = DatabaseHelper.getTableName(db, "FavoritePalette");
            long id = db.insert(mTableName, null, values);
            if (id < 0L) {
                Log.warn("FavoritePaletteInfoDao", "db.insert failed. id: " + id);
                return null;
            } else {
                return favoritePalette;
            }
        } catch (Throwable e) {
            Log.error("FavoritePaletteInfoDao", "db.insert exception: " + e.getMessage());
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Shortcut that builds a FavoritePalette from the two values and passes it to insert, with the
     * same return and error rules.
     */
    public static FavoritePalette createAndInsert(SQLiteDatabase db, String guid, String effectType) {
        return insert(db, (new FavoritePalette.Builder(guid, effectType)).build());
    }
}
