package favoritelook;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the looks' effect rows (the EffectInfo table, see look.EffectInfoDao) by effect type: each
 * row gives the look's GUID (PresetGUID) with the effect's extras JSON (ExtraData).
 */
public final class FavoriteLookCatalog {
    private static final String TAG = "FavoriteLookCatalog";

    private FavoriteLookCatalog() {
    }

    /** (look GUID, extras JSON) of every effect of that type, in insertion order; empty on error. */
    @NonNull
    public static List<Pair<String, String>> queryExtras(SQLiteDatabase db, String effectType) {
        List<Pair<String, String>> rows = new ArrayList<>();
        Cursor c = null;
        try {
            c = db.query("EffectInfo", new String[]{"PresetGUID", "ExtraData"}, "EffectType=?",
                    new String[]{effectType}, null, null, "_id ASC");
            while (c != null && c.moveToNext()) {
                rows.add(Pair.create(c.getString(0), c.getString(1)));
            }
        } catch (Throwable e) {
            Log.errorWithThrowable(TAG, "queryExtras " + effectType, e);
        } finally {
            IO.closeQuietly(c);
        }
        return rows;
    }
}
