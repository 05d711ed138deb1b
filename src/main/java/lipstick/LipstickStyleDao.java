package lipstick;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import app.multilayer.DatabaseHelper;

/** Reads and writes lipstick styles in the StyleInfo table (see LipstickStyleInfo); a failed read answers null. */
public final class LipstickStyleDao {
    private static final String TAG = "LipstickStyleDao";
    private static final String[] COLUMNS = {"GUID", "ExtraData", "Ext1", "Ext2"};

    private LipstickStyleDao() {
    }

    @Nullable
    public static LipstickStyleInfo get(SQLiteDatabase db, String guid) {
        if (TextUtils.isEmpty(guid)) {
            return null;
        }
        Cursor c = null;
        try {
            c = db.query(DatabaseHelper.getTableName(db, "StyleInfo"), COLUMNS, "GUID=?", new String[]{guid}, null, null, "_id");
            return c != null && c.moveToFirst()
                    ? new LipstickStyleInfo(c.getString(0), c.getString(1), c.getString(2), c.getString(3)) : null;
        } catch (Throwable t) {
            Log.errorWithThrowable(TAG, "get " + guid, t);
            return null;
        } finally {
            IO.closeQuietly(c);
        }
    }

    /** Adds the style's row; false when the insert fails. */
    public static boolean insert(SQLiteDatabase db, LipstickStyleInfo style) {
        return db.insert(DatabaseHelper.getTableName(db, "StyleInfo"), null, style.toContentValues()) >= 0;
    }
}
