/*
 * Looks up the style a palette is drawn with in one query by palette GUID. The three number
 * columns are read as text and turned into ints, so a stored "50.0" still reads as 50.
 */
package palette;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.pf.common.io.IO;
import com.pf.common.utility.Log;

/** Reads the PaletteStyleInfo table (see PaletteStyle); a failed read is logged and answers null. */
public final class PaletteStyleDao {
    private static final String TAG = "PaletteStyleDao";
    private static final String[] COLUMNS = {"palette_guid", "style_guid", "inner_ratio", "feather_strength", "intensity"};

    private PaletteStyleDao() {
    }

    /** The style row of the palette (the first one), or null. */
    @Nullable
    public static PaletteStyle getStyle(SQLiteDatabase db, String paletteGuid) {
        // An empty or null GUID answers null without querying.
        if (TextUtils.isEmpty(paletteGuid)) {
            return null;
        }
        Cursor c = null;
        try {
            // Ordering by _id means that when a palette has several rows, the earliest stored one
            // is taken.
            c = db.query("PaletteStyleInfo", COLUMNS, "palette_guid=?", new String[]{paletteGuid}, null, null, "_id");
            return c != null && c.moveToFirst() ? new PaletteStyle(c.getString(0), c.getString(1), parseInt(c.getString(2)),
                    parseInt(c.getString(3)), parseInt(c.getString(4))) : null;
        } catch (Throwable t) {
            Log.errorWithThrowable(TAG, "getStyle " + paletteGuid, t);
            return null;
        } finally {
            // The cursor is closed on every path, including the returns inside try.
            IO.closeQuietly(c);
        }
    }

    /**
     * Converts text to an int by way of float, truncating toward zero: "12.7" gives 12 and "-3.9"
     * gives -3. Empty, null or non-numeric text gives 0.
     */
    private static int parseInt(String text) {
        try {
            return TextUtils.isEmpty(text) ? 0 : (int) Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
