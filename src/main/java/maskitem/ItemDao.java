package maskitem;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pf.common.io.IO;
import com.pf.common.utility.Log;
import com.pf.ymk.template.MaskItem;

import java.util.ArrayList;
import java.util.List;

/** Reads the MaskInfo table (see MaskItem); a failed read is logged and answers what was read. */
public final class ItemDao {
    private static final String TAG = "ItemDao";
    private static final String[] COLUMNS = {"PatternId", "MaskOrder", "MaskPath", "ExtraData", "Ext_1", "Ext_2",
            "ObbPath", "OccluderPath", "HairWarpingStrength"};

    private ItemDao() {
    }

    /** The masks of a pattern, in the order they were stored. */
    public static List<MaskItem> listByGuid(SQLiteDatabase db, String patternGuid) {
        final List<MaskItem> result = new ArrayList<>();
        Cursor c = null;
        try {
            c = db.query("MaskInfo", COLUMNS, "PatternId=?", new String[]{patternGuid}, null, null, "_id");
            while (c != null && c.moveToNext()) {
                result.add(new MaskItem(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                        c.getString(5), c.getString(6), c.getString(7), c.getInt(8)));
            }
        } catch (Throwable t) {
            Log.errorWithThrowable(TAG, "listByGuid " + patternGuid, t);
        } finally {
            IO.closeQuietly(c);
        }
        return result;
    }
}
