package color;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.pf.common.io.IO;
import com.pf.common.utility.Log;
import com.pf.ymk.template.TemplateInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.multilayer.TableNames;

/**
 * Static data-access helpers for the ColorInfo table (the colors of a color set, see
 * Contract.ColorInfoColumns). A row reads into a TemplateInfo whose eight fields are the table's
 * columns in order, as TemplateParser builds them: Set_GUID (name), PatternType (title), Color
 * (filePath), Intensity (thumbnailPath), Source (description), ExtraData (author), Ext_1 = the color's
 * GUID (version), Ext_2 (downloadUrl). Every method catches Throwable and answers null, false or an
 * empty list on failure.
 */
public final class ColorDao {
    private static final String TAG = "ColorDao";
    private static final String TABLE = "ColorInfo";
    private static final String[] COLUMNS = {
            "Set_GUID", "PatternType", "Color", "Intensity", "Source", "ExtraData", "Ext_1", "Ext_2"
    };

    private ColorDao() {
    }

    private static List<TemplateInfo> query(SQLiteDatabase db, String selection, String[] args) {
        final List<TemplateInfo> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE, COLUMNS, selection, args, null, null, "_id");
            while (cursor != null && cursor.moveToNext()) {
                result.add(new TemplateInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
                        cursor.getString(7)));
            }
        } catch (Throwable t) {
            Log.errorWithThrowable(TAG, "query " + selection, t);
        } finally {
            IO.closeQuietly(cursor);
        }
        return result;
    }

    /** The colors of the color set, in the order they were stored. */
    public static List<TemplateInfo> queryBySetId(SQLiteDatabase db, String setId) {
        return query(db, "Set_GUID=?", new String[]{setId});
    }

    /** The colors of an effect's color GUID: that is its color set's GUID (EffectInfo's ColorSetGUID). */
    public static List<TemplateInfo> getTemplatesByColorGuid(SQLiteDatabase db, String colorGuid) {
        return queryBySetId(db, colorGuid);
    }

    /** The feature's colors (PatternType is the feature's tag name) of the given sources. */
    public static List<TemplateInfo> queryTemplatesByTags(SQLiteDatabase db, String tagName, String[] sources) {
        if (sources == null || sources.length == 0) {
            return new ArrayList<>();
        }
        final String[] args = new String[sources.length + 1];
        args[0] = tagName;
        System.arraycopy(sources, 0, args, 1, sources.length);
        return query(db, "PatternType=? AND Source IN (" + TextUtils.join(",", Collections.nCopies(sources.length, "?")) + ")", args);
    }

    /** Stores one color; answers the stored color, or null when the insert failed. */
    @Nullable
    public static TemplateInfo insert(SQLiteDatabase db, TemplateInfo color) {
        try {
            final ContentValues values = new ContentValues();
            values.put("Set_GUID", color.getName());
            values.put("PatternType", color.getTitle());
            values.put("Color", color.getFilePath());
            values.put("Intensity", color.getThumbnailPath());
            values.put("Source", color.getDescription());
            values.put("ExtraData", color.getAuthor());
            values.put("Ext_1", color.getVersion());
            values.put("Ext_2", color.getDownloadUrl());
            return db.insert(TableNames.getTableName(db, TABLE), null, values) >= 0 ? color : null;
        } catch (Throwable t) {
            Log.errorWithThrowable(TAG, "insert", t);
            return null;
        }
    }

    /** Deletes every color of the color set. */
    public static boolean deleteBySetId(SQLiteDatabase db, String setId) {
        return deleteWhere(db, "Set_GUID=?", setId);
    }

    public static boolean deleteBySource(SQLiteDatabase db, String source) {
        return deleteWhere(db, "Source=?", source);
    }

    private static boolean deleteWhere(SQLiteDatabase db, String where, String arg) {
        try {
            return db.delete(TableNames.getTableName(db, TABLE), where, new String[]{arg}) > 0;
        } catch (Throwable t) {
            Log.errorWithThrowable(TAG, "delete " + where, t);
            return false;
        }
    }
}
