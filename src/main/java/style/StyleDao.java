/*
 * Looks up one style by GUID, mapping the seven queried columns in order onto StyleInfo's
 * constructor, and adds a row from StyleInfo.toContentValues. Reads query the literal "StyleInfo"
 * table, while inserts resolve the table name for the connection through TableNames.
 */
package style;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import app.multilayer.TableNames;

/** Reads the StyleInfo table (see StyleInfo); a failed read is logged and answers null. */
public final class StyleDao {
    private static final String TAG = "StyleDao";
    /**
     * The order here must match the getString(0..6) indexes in getStyle, so reordering it shifts
     * every field.
     */
    private static final String[] COLUMNS = {"GUID", "ExtraData", "Ext1", "Ext2", "Ext3", "Ext4", "Ext5"};

    private StyleDao() {
    }

    @Nullable
    public static StyleInfo getStyle(SQLiteDatabase db, String guid) {
        if (TextUtils.isEmpty(guid)) {
            return null;
        }
        Cursor c = null;
        try {
            // With several rows for one GUID, the _id ordering makes the lowest _id the one
            // returned.
            c = db.query("StyleInfo", COLUMNS, "GUID=?", new String[]{guid}, null, null, "_id");
            return c != null && c.moveToFirst() ? new StyleInfo(c.getString(0), c.getString(1), c.getString(2),
                    c.getString(3), c.getString(4), c.getString(5), c.getString(6)) : null;
        } catch (Throwable t) {
            Log.errorWithThrowable(TAG, "getStyle " + guid, t);
            return null;
        } finally {
            IO.closeQuietly(c);
        }
    }

    /** Adds the style's row; false when the insert fails. */
    public static boolean insert(SQLiteDatabase db, StyleInfo style) {
        // SQLiteDatabase.insert returns -1 on failure, so any row id of zero or more counts as
        // success.
        return db.insert(TableNames.getTableName(db, "StyleInfo"), null, style.toContentValues()) >= 0;
    }
}
