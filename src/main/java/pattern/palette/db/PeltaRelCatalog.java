package pattern.palette.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.pf.common.io.IO;
import com.pf.common.utility.Log;
import com.pf.ymk.template.PatternInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.multilayer.TableNames;

/**
 * Static data-access helpers for the PatternInfo table (one row per pattern, see
 * Contract.PatternInfoColumns). A row reads into a PatternInfo whose constructor takes the columns in
 * the order TemplateParser passes them: GUID, PatternType, Name, ThumbPath, Source, SupportMode,
 * Version, IsNew, SkuGUID, ExtraData, ExtStr1 (default color), ExtStr2 (default color GUID),
 * TextureSupportedMode, HiddenInRoom, ExtInt1 (selected), Positions, is_premium. Like the other DAOs
 * here, every method catches Throwable and answers null, false or an empty list on failure.
 */
public final class PeltaRelCatalog {
    private static final String TAG = "PeltaRelCatalog";
    private static final String TABLE = "PatternInfo";
    private static final String[] COLUMNS = {
            "GUID", "PatternType", "Name", "ThumbPath", "Source", "SupportMode", "Version", "IsNew", "SkuGUID",
            "ExtraData", "ExtStr1", "ExtStr2", "TextureSupportedMode", "HiddenInRoom", "ExtInt1", "Positions",
            "is_premium"
    };

    private PeltaRelCatalog() {
    }

    private static PatternInfo read(Cursor c) {
        return new PatternInfo(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                c.getString(5), c.getFloat(6), c.getInt(7) != 0, c.getString(8), c.getString(9), c.getString(10),
                c.getString(11), c.getString(12), c.getString(13), c.getInt(14) != 0, c.getInt(15), c.getInt(16) != 0);
    }

    private static List<PatternInfo> query(SQLiteDatabase db, String selection, String[] args) {
        final List<PatternInfo> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE, COLUMNS, selection, args, null, null, "_id");
            while (cursor != null && cursor.moveToNext()) {
                result.add(read(cursor));
            }
        } catch (Throwable t) {
            Log.errorWithThrowable(TAG, "query " + selection, t);
        } finally {
            IO.closeQuietly(cursor);
        }
        return result;
    }

    private static List<String> queryGuids(SQLiteDatabase db, String selection, String[] args) {
        final List<String> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE, new String[]{"GUID"}, selection, args, null, null, "_id");
            while (cursor != null && cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
        } catch (Throwable t) {
            Log.errorWithThrowable(TAG, "query ids " + selection, t);
        } finally {
            IO.closeQuietly(cursor);
        }
        return result;
    }

    /** "?,?,?" for the given number of bound values. */
    private static String placeholders(int count) {
        return TextUtils.join(",", Collections.nCopies(count, "?"));
    }

    /** The pattern with the GUID, or null when none is stored. */
    @Nullable
    public static PatternInfo getPatternInfo(SQLiteDatabase db, String guid) {
        if (TextUtils.isEmpty(guid)) {
            return null;
        }
        final List<PatternInfo> patterns = query(db, "GUID=?", new String[]{guid});
        return patterns.isEmpty() ? null : patterns.get(0);
    }

    /** The stored patterns among the GUIDs, keyed by GUID; a GUID without a row has no entry. */
    public static Map<String, PatternInfo> getPatternInfos(SQLiteDatabase db, List<String> guids) {
        final Map<String, PatternInfo> result = new HashMap<>();
        if (guids == null || guids.isEmpty()) {
            return result;
        }
        for (PatternInfo pattern : query(db, "GUID IN (" + placeholders(guids.size()) + ")", guids.toArray(new String[0]))) {
            result.put(pattern.getTitle(), pattern);
        }
        return result;
    }

    public static boolean hasPattern(SQLiteDatabase db, String guid) {
        return getPatternInfo(db, guid) != null;
    }

    /** True when the pattern stands and is an eye shadow pattern (its PatternType is the eye shadow tag). */
    public static boolean hasEyeShadowPattern(SQLiteDatabase db, String guid) {
        final PatternInfo pattern = getPatternInfo(db, guid);
        return pattern != null && com.pf.ymk.template.TemplateConsts.toTagName(com.pf.ymk.model.BeautyMode.EYE_SHADOW).equals(pattern.getTypeTag());
    }

    /** The patterns made for the SKU. */
    public static List<PatternInfo> querySkuItems(SQLiteDatabase db, String skuGuid) {
        return query(db, "SkuGUID=?", new String[]{skuGuid});
    }

    /**
     * The GUIDs of the feature's patterns (PatternType is the feature's tag name), of the one source when
     * it is given; excludeEmpty leaves out the rows without a GUID.
     */
    public static List<String> getPatternIds(SQLiteDatabase db, String tagName, @Nullable String source, boolean excludeEmpty) {
        final StringBuilder selection = new StringBuilder("PatternType=?");
        final List<String> args = new ArrayList<>();
        args.add(tagName);
        if (source != null) {
            selection.append(" AND Source=?");
            args.add(source);
        }
        if (excludeEmpty) {
            selection.append(" AND GUID IS NOT NULL AND GUID<>''");
        }
        return queryGuids(db, selection.toString(), args.toArray(new String[0]));
    }

    public static List<String> getPatternIdsBySource(SQLiteDatabase db, String source) {
        return queryGuids(db, "Source=?", new String[]{source});
    }

    /** The GUIDs of the patterns made for any of the SKUs. */
    public static List<String> getIdsBySkuIds(SQLiteDatabase db, Collection<String> skuGuids) {
        if (skuGuids == null || skuGuids.isEmpty()) {
            return new ArrayList<>();
        }
        return queryGuids(db, "SkuGUID IN (" + placeholders(skuGuids.size()) + ")", skuGuids.toArray(new String[0]));
    }

    /** The pattern's thumbnail path, or null when the pattern is not stored. */
    @Nullable
    public static String getSkuImage(SQLiteDatabase db, String guid) {
        final PatternInfo pattern = getPatternInfo(db, guid);
        return pattern == null ? null : pattern.getAuthor();
    }

    /** Stores the pattern, replacing the row of the same GUID. */
    public static boolean insert(SQLiteDatabase db, PatternInfo pattern) {
        try {
            final ContentValues values = new ContentValues();
            values.put("GUID", pattern.getTitle());
            values.put("PatternType", pattern.getUrl());
            values.put("Name", pattern.getBody());
            values.put("ThumbPath", pattern.getAuthor());
            values.put("Source", pattern.getImageUrl());
            values.put("SupportMode", pattern.getIconUrl());
            values.put("Version", pattern.getRating());
            values.put("IsNew", pattern.isVisible() ? 1 : 0);
            values.put("SkuGUID", pattern.getCategory());
            values.put("ExtraData", pattern.getLanguage());
            values.put("ExtStr1", pattern.getSummary());
            values.put("ExtStr2", pattern.getTagline());
            values.put("TextureSupportedMode", pattern.getBrand());
            values.put("HiddenInRoom", pattern.getLabel());
            values.put("ExtInt1", Boolean.parseBoolean(pattern.getEnabledText()) ? 1 : 0);
            values.put("Positions", pattern.getPriority());
            values.put("is_premium", pattern.isActive() ? 1 : 0);
            final String table = TableNames.getTableName(db, TABLE);
            db.delete(table, "GUID=?", new String[]{pattern.getTitle()});
            return db.insert(table, null, values) >= 0;
        } catch (Throwable t) {
            Log.errorWithThrowable(TAG, "insert", t);
            return false;
        }
    }

    /** Stores the pattern and its palette links (as ColorInfoQuery.insertPalette does for a palette); null when the pattern row was not written. */
    @Nullable
    public static PatternInfo insertPattern(SQLiteDatabase db, PatternInfo pattern, List<PatternPaletteInfo> patternPalettes) {
        if (!insert(db, pattern)) {
            return null;
        }
        for (PatternPaletteInfo patternPalette : patternPalettes) {
            PatternPaletteInfoDao.insertPatternPalette(db, patternPalette);
        }
        return pattern;
    }

    /** Writes the pattern's enabled flag (ExtInt1, as insert stores getEnabledText: 1 for "true"); false when no row changed. */
    public static boolean updateEnabledFlag(SQLiteDatabase db, String guid, String enabled) {
        try {
            final ContentValues values = new ContentValues();
            values.put("ExtInt1", Boolean.parseBoolean(enabled) ? 1 : 0);
            return db.update(TableNames.getTableName(db, TABLE), values, "GUID=?", new String[]{guid}) > 0;
        } catch (Throwable t) {
            Log.errorWithThrowable(TAG, "updateEnabledFlag " + guid, t);
            return false;
        }
    }

    public static boolean delete(SQLiteDatabase db, String guid) {
        try {
            return db.delete(TableNames.getTableName(db, TABLE), "GUID=?", new String[]{guid}) > 0;
        } catch (Throwable t) {
            Log.errorWithThrowable(TAG, "delete", t);
            return false;
        }
    }

    public static boolean deleteByIds(SQLiteDatabase db, List<String> guids) {
        if (guids == null || guids.isEmpty()) {
            return false;
        }
        try {
            return db.delete(TableNames.getTableName(db, TABLE), "GUID IN (" + placeholders(guids.size()) + ")",
                    guids.toArray(new String[0])) > 0;
        } catch (Throwable t) {
            Log.errorWithThrowable(TAG, "delete by ids", t);
            return false;
        }
    }

    // The names callers use for the members above.

    public static boolean exists(SQLiteDatabase db, String guid) {
        return hasPattern(db, guid);
    }

    public static boolean deleteById(SQLiteDatabase db, String guid) {
        return delete(db, guid);
    }
}
