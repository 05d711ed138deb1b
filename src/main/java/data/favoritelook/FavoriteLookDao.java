/*
 * Static helpers keep a FavoriteLook table of look GUIDs and read it back against a LookInfo
 * table. insert calls exists and then delete before writing, so an existing row for the same GUID
 * is replaced rather than duplicated. Queries join FavoriteLook to LookInfo on GUID, so a
 * favourite with no matching LookInfo row is not reported. Read methods catch every Throwable, log
 * it and answer false or an empty list, while an insert exception is logged and rethrown wrapped.
 */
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
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;

import app.multilayer.DatabaseHelper;

import app.launcher3.CursorUtils;

public class FavoriteLookDao {

    /**
     * Returns true only when exactly one row matched. Zero rows (unknown GUID) logs a warning and
     * returns false. Several rows with the same GUID also return false, although all of them have
     * already been removed.
     */
    public static boolean delete(SQLiteDatabase db, String lookId) {
        final String whereClause =
                "GUID = ?";
        final String[] whereArgs = {lookId};
        final int rowsAffected =
                db.delete(DatabaseHelper.getTableName(db, "FavoriteLook"), whereClause, whereArgs);

        if(rowsAffected != 1) {
            Log.warn("FavoriteLookInfoDao", "[delete]  delete id: " + lookId +
                ", rowsAffected != 1, rowsAffected: " + rowsAffected);
            return false;
        }
        return true;
    }

    /**
     * True when at least one FavoriteLook row has this GUID. Any query error is logged and treated
     * as not existing, and the finally block closes the cursor on every path.
     */
    public static boolean exists(SQLiteDatabase db, String lookId) {
        Cursor c = null;
        try {
            c = db.query(
                    "FavoriteLook",
                    new String[]{"GUID"},
                    "GUID" + "=?",
                    new String[]{lookId},
                    null,
                    null,
                    null,
                    null);
            return c != null && c.moveToFirst();
        } catch (Throwable e) {
            Log.errorWithThrowable("FavoriteLookInfoDao", e.getMessage(), e);
        } finally {
            IO.closeQuietly(c);
        }
        return false;
    }

    /**
     * Returns GUIDs in the order their FavoriteLook rows were added (ascending _id), limited to
     * looks whose LookInfo SupportMode matches any of the given modes. On failure the error is
     * logged and an empty immutable list is returned, not the partly filled one.
     */
    @NonNull
    public static Collection<String> queryGuids(SQLiteDatabase db, @NonNull Iterable<PanelDataCenter.SupportMode> supportModes) {
        Cursor c = null;
        try {
            final String sql = "SELECT DISTINCT B.GUID FROM LookInfo A " +
                    "INNER JOIN FavoriteLook B " +
                    "ON A.GUID = B.GUID " +
                    "WHERE " +
                    buildSupportModeClause(supportModes) +
                    " ORDER BY B._id ASC";

            final Collection<String> guids = new ArrayList<>();
            c = db.rawQuery(sql, new String[0]);
            // An empty result returns the still empty list here, because the do-while below would
            // read a row before checking that one exists.
            if (!CursorUtils.moveToFirst(c)) {
                return guids;
            }
            do {
                final int guidColumnIndex = c.getColumnIndex("GUID");
                String guid = c.getString(guidColumnIndex);
                guids.add(guid);
            } while (c.moveToNext());

            return guids;
        } catch (Throwable e) {
            Log.errorWithThrowable("FavoriteLookInfoDao", "", e);
        } finally {
            IO.closeQuietly(c); //always close Cursor
        }
        return Collections.emptyList();
    }

    /**
     * Builds an OR chain of equality tests: two modes whose XML names are "a" and "b" give
     * A.SupportMode = 'A' OR A.SupportMode = 'B'. Upper-casing with Locale.US keeps the text
     * independent of the device locale. An empty iterable yields an empty builder.
     */
    public static StringBuilder buildSupportModeClause(@NonNull Iterable<PanelDataCenter.SupportMode> supportModes) {
        final StringBuilder conditionBuilder = new StringBuilder();

        for (PanelDataCenter.SupportMode supportMode : supportModes) {
            if (conditionBuilder.length() != 0) {
                conditionBuilder.append(" OR ");
            }

            conditionBuilder.append("A.SupportMode = '")
                    .append(supportMode.getXml().toUpperCase(Locale.US))
                    .append("'");
        }

        return conditionBuilder;
    }

    /**
     * Returns the object passed in when the row is written, null when insert reports a negative
     * row id, and throws a wrapped exception if insert itself throws.
     */
    public static FavoriteLookInfo insert(SQLiteDatabase db, FavoriteLookInfo favoriteLookInfo) {
        if (exists(db, favoriteLookInfo.getGuid())) {
            delete(db, favoriteLookInfo.getGuid());
        }
        final ContentValues contentValues = favoriteLookInfo.toContentValues();

        try {
            long id = db.insert(DatabaseHelper.getTableName(db, "FavoriteLook"), null, contentValues);
            if(id < 0) {
                Log.warn("FavoriteLookInfoDao", "db.insert failed. id: " + id);
                return null;
            }
        } catch (Throwable e) {
            Log.error("FavoriteLookInfoDao", "db.insert exception: " + e.getMessage());
            throw ExceptionUtils.wrap(e);
        }
        return favoriteLookInfo;
    }

    public static FavoriteLookInfo insertGuid(SQLiteDatabase db, String guid) {
        final FavoriteLookInfo.Builder builder = new FavoriteLookInfo.Builder(guid);
        return insert(db, builder.build());
    }

    /**
     * When includeDeprecated is false, a look whose LookInfo ExtStr1 column equals 'true' is
     * excluded, so it reads as not favourite.
     */
    public static boolean isFavorite(SQLiteDatabase db, String guid, boolean includeDeprecated) {
        Cursor c = null;
        try {
            String raw = "SELECT B.GUID FROM LookInfo A " +
                    "INNER JOIN FavoriteLook B " +
                    "ON A.GUID = B.GUID " +
                    "WHERE B.GUID = ?";

            if (!includeDeprecated) {
                raw += " AND A.ExtStr1 != 'true'";
            }
            c = db.rawQuery(raw, new String[]{guid});
            return c != null && c.moveToFirst();
        } catch (Throwable e) {
            Log.errorWithThrowable("FavoriteLookInfoDao", e.getMessage(), e);
        } finally {
            IO.closeQuietly(c); //always close Cursor
        }
        return false;
    }
}
