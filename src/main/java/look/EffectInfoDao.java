package look;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pf.common.io.IO;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.template.EffectInfo;

import java.util.ArrayList;
import java.util.List;

import app.multilayer.DatabaseHelper;

/**
 * The EffectInfo table: one row per effect of a look (PresetGUID is the look's GUID). The row maps
 * onto EffectInfo as the template parser and ShareLookHelper build it: GUID = asset guid,
 * PresetGUID = asset name, PatternGUID = asset path, EffectType = tag (thumbnail path), ColorCount =
 * colour name, ColorSetGUID = colour guid, Intensity = intensities JSON, ListOrder = layer name,
 * ExtraData = extras JSON (mask path), Ext_1 = fallback name.
 */
public final class EffectInfoDao {
    private static final String TAG = "EffectInfoDao";
    private static final String TABLE = "EffectInfo";

    private EffectInfoDao() {
    }

    /** The effect GUIDs of the look in insertion order; empty on no rows or on error. */
    @NonNull
    public static List<String> getIdsByLookId(SQLiteDatabase db, String lookId) {
        Cursor c = null;
        List<String> ids = new ArrayList<>();
        try {
            c = db.query(TABLE, new String[]{"GUID"}, "PresetGUID=?", new String[]{lookId}, null, null, "_id ASC");
            while (c != null && c.moveToNext()) {
                ids.add(c.getString(0));
            }
        } catch (Throwable e) {
            Log.errorWithThrowable(TAG, "getIdsByLookId lookId: " + lookId, e);
        } finally {
            IO.closeQuietly(c);
        }
        return ids;
    }

    @NonNull
    public static List<String> getEffectIds(SQLiteDatabase db, String lookId) {
        return getIdsByLookId(db, lookId);
    }

    /** The effect with the GUID, or null when there is none or the query fails. */
    @Nullable
    public static EffectInfo get(SQLiteDatabase db, String effectId) {
        Cursor c = null;
        try {
            c = db.query(TABLE, null, "GUID=?", new String[]{effectId}, null, null, null, "1");
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            return new EffectInfo.EffectInfoBuilder(string(c, "GUID"), string(c, "PresetGUID"),
                    string(c, "PatternGUID"), string(c, "EffectType"))
                    .setColorNameAndGuid(string(c, "ColorSetGUID"), string(c, "ColorCount"))
                    .setIntensityMode(string(c, "Intensity"))
                    .setLayerName(string(c, "ListOrder"))
                    .setMaskPath(string(c, "ExtraData"))
                    .setFallbackName(string(c, "Ext_1"))
                    .build();
        } catch (Throwable e) {
            Log.errorWithThrowable(TAG, "get effectId: " + effectId, e);
            return null;
        } finally {
            IO.closeQuietly(c);
        }
    }

    /** Inserts the effect row; a failed insert returns false, an exception is rethrown. */
    public static boolean insert(SQLiteDatabase db, EffectInfo effect) {
        ContentValues values = new ContentValues();
        values.put("GUID", effect.getAssetGuid());
        values.put("PresetGUID", effect.getAssetName());
        values.put("PatternGUID", effect.getAssetPath());
        values.put("EffectType", effect.getThumbnailPath());
        values.put("ColorCount", effect.getColorName());
        values.put("ColorSetGUID", effect.getColorGuid());
        values.put("Intensity", effect.getIntensityMode());
        values.put("ListOrder", effect.getLayerName());
        values.put("ExtraData", effect.getMaskPath());
        values.put("Ext_1", effect.getFallbackName());
        try {
            long id = db.insert(DatabaseHelper.getTableName(db, TABLE), null, values);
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

    /** Deletes the look's effect rows and returns the GUIDs of the effects it removed. */
    @NonNull
    public static List<String> removeByLookId(SQLiteDatabase db, String lookId) {
        List<String> ids = getIdsByLookId(db, lookId);
        try {
            db.delete(DatabaseHelper.getTableName(db, TABLE), "PresetGUID=?", new String[]{lookId});
        } catch (Throwable e) {
            Log.errorWithThrowable(TAG, "removeByLookId lookId: " + lookId, e);
            return new ArrayList<>();
        }
        return ids;
    }

    private static String string(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }
}
