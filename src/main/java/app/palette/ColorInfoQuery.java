package app.palette;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.pf.common.io.IO;
import com.pf.common.utility.Log;
import com.pf.ymk.template.Palette;
import com.pf.ymk.template.TemplateInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import app.multilayer.TableNames;
import color.ColorDao;
import pattern.palette.db.PatternPaletteInfo;
import pattern.palette.db.PatternPaletteInfoDao;

/**
 * Static data-access helpers for the PaletteInfo table (one row per palette, see
 * Contract.PaletteInfoColumns). A row reads into a Palette whose constructor takes the columns in the
 * order TemplateParser passes them: GUID, ColorSetGUID, ColorCount, Name, Thumbnail, Source, Version,
 * PaletteOrder, isNew, SkuGUID, then the palette's type (Ext1), color number (Ext2), subtype (Ext3) and
 * selected flag (Ext4). Every method catches Throwable and answers null, false or an empty list on
 * failure.
 */
public final class ColorInfoQuery {
    private static final String TAG = "ColorInfoQuery";
    private static final String TABLE = "PaletteInfo";
    private static final String[] COLUMNS = {
            "GUID", "ColorSetGUID", "ColorCount", "Name", "Thumbnail", "Source", "Version", "PaletteOrder", "isNew",
            "SkuGUID", "Ext1", "Ext2", "Ext3", "Ext4"
    };

    private ColorInfoQuery() {
    }

    private static int parseInt(String text) {
        try {
            return TextUtils.isEmpty(text) ? 0 : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Palette read(Cursor c) {
        return new Palette(c.getString(0), c.getString(1), parseInt(c.getString(2)), c.getString(3), c.getString(4),
                c.getString(5), c.getFloat(6), parseInt(c.getString(7)), c.getInt(8) != 0, c.getString(9),
                c.getString(10), c.getString(11), c.getString(12), Boolean.parseBoolean(c.getString(13)));
    }

    private static List<Palette> query(SQLiteDatabase db, String selection, String[] args) {
        final List<Palette> result = new ArrayList<>();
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
        return queryGuids(db, selection, args, 0, 0);
    }

    private static String placeholders(int count) {
        return TextUtils.join(",", Collections.nCopies(count, "?"));
    }

    /** The palette with the GUID, or null when none is stored. */
    @Nullable
    public static Palette getPalette(SQLiteDatabase db, String guid) {
        if (TextUtils.isEmpty(guid)) {
            return null;
        }
        final List<Palette> palettes = query(db, "GUID=?", new String[]{guid});
        return palettes.isEmpty() ? null : palettes.get(0);
    }

    public static boolean hasPalette(SQLiteDatabase db, String guid) {
        return getPalette(db, guid) != null;
    }

    /** The SKU a palette belongs to (its SkuGUID); "" when the palette isn't stored. */
    public static String getSkuName(SQLiteDatabase db, String guid) {
        final Palette palette = getPalette(db, guid);
        return palette == null ? "" : palette.getSkuGuid();
    }

    /** The number of palettes of a type (Ext1, the beauty mode's tag) from a source. */
    public static int countPalettes(SQLiteDatabase db, String tagName, String source) {
        return queryGuids(db, "Ext1=? AND Source=?", new String[]{tagName, source}).size();
    }

    /** The colors of the palette's color set (of the set with the palette's GUID when the palette isn't stored). */
    public static List<TemplateInfo> getColors(SQLiteDatabase db, String paletteGuid) {
        final Palette palette = getPalette(db, paletteGuid);
        return ColorDao.queryBySetId(db, palette != null ? palette.getUrl() : paletteGuid);
    }

    public static List<String> getPaletteIdsBySource(SQLiteDatabase db, String source) {
        return queryGuids(db, "Source=?", new String[]{source});
    }

    /** The GUIDs of the palettes made for any of the SKUs. */
    public static List<String> getPaletteIdsBySkuIds(SQLiteDatabase db, Collection<String> skuGuids) {
        if (skuGuids == null || skuGuids.isEmpty()) {
            return new ArrayList<>();
        }
        return queryGuids(db, "SkuGUID IN (" + placeholders(skuGuids.size()) + ")", skuGuids.toArray(new String[0]));
    }

    /** The palette's name in the current language (its Name column holds the localized JSON); "" when none. */
    private static String localizedName(@Nullable Palette palette) {
        if (palette == null || TextUtils.isEmpty(palette.getName())) {
            return "";
        }
        final String name = new com.pf.ymk.template.LocalizedString(palette.getName()).getLocalizedValue();
        return name == null ? "" : name;
    }

    /** The name of the palette stored under guid, else of the one under paletteGuid; "" when neither has one. */
    public static String getPaletteName(SQLiteDatabase db, String guid, String paletteGuid) {
        final String name = localizedName(getPalette(db, guid));
        return !name.isEmpty() ? name : localizedName(getPalette(db, paletteGuid));
    }

    /** The palette's name when the pattern uses that palette (a pattern-palette row links them); else "". */
    public static String getPaletteNameByPattern(SQLiteDatabase db, String patternGuid, String paletteGuid) {
        return PatternPaletteInfoDao.getPatternPalette(db, patternGuid, paletteGuid) == null
                ? "" : localizedName(getPalette(db, paletteGuid));
    }

    /** Writes the palette's enabled flag (Ext4, read back as Palette.getEnabledText()); false when no row changed. */
    public static boolean updateEnabledFlag(SQLiteDatabase db, String guid, String enabled) {
        try {
            final ContentValues values = new ContentValues();
            values.put("Ext4", enabled);
            return db.update(TableNames.getTableName(db, TABLE), values, "GUID=?", new String[]{guid}) > 0;
        } catch (Throwable t) {
            Log.errorWithThrowable(TAG, "updateEnabledFlag " + guid, t);
            return false;
        }
    }

    /** True when the palette stands and is an eye shadow palette (its type, Ext1, is the eye shadow tag). */
    public static boolean hasEyeShadowColor(SQLiteDatabase db, String guid) {
        final Palette palette = getPalette(db, guid);
        return palette != null && com.pf.ymk.template.TemplateConsts.toTagName(com.pf.ymk.model.BeautyMode.EYE_SHADOW).equals(palette.getTagName());
    }

    /** The GUIDs of every stored palette, in insertion order. */
    public static List<String> getPaletteIds(SQLiteDatabase db) {
        return queryGuids(db, null, null);
    }

    /** The GUIDs of the palettes of a type (Ext1) from a source that hold colorCount colours. */
    public static List<String> getPaletteIds(SQLiteDatabase db, String tagName, String source, int colorCount) {
        return queryGuids(db, "Ext1=? AND Source=? AND ColorCount=?", new String[]{tagName, source, String.valueOf(colorCount)});
    }

    /**
     * The palette at a position (PaletteOrder) of a type and source: several palettes may share a position, and
     * subItemIndex picks among them in insertion order; null when there is none.
     */
    @Nullable
    public static String getPaletteId(SQLiteDatabase db, String tagName, String source, int position, int subItemIndex) {
        final List<String> guids = queryGuids(db, "Ext1=? AND Source=? AND PaletteOrder=?",
                new String[]{tagName, source, String.valueOf(position)});
        return subItemIndex >= 0 && subItemIndex < guids.size() ? guids.get(subItemIndex) : null;
    }

    /** The highest position (PaletteOrder) among the palettes of a type and source; 0 when there are none. */
    public static int getLatestPaletteIndex(SQLiteDatabase db, String tagName, String source) {
        int latest = 0;
        for (Palette palette : query(db, "Ext1=? AND Source=?", new String[]{tagName, source})) {
            latest = Math.max(latest, palette.getOrder());
        }
        return latest;
    }

    /**
     * The GUIDs of the SKU's palettes whose sub type (Ext3) is one of subTypeIds; every palette of the SKU when
     * no sub type is given.
     */
    public static List<String> queryTemplateIdsForSku(SQLiteDatabase db, String skuGuid, List<String> subTypeIds) {
        if (subTypeIds == null || subTypeIds.isEmpty()) {
            return queryGuids(db, "SkuGUID=?", new String[]{skuGuid});
        }
        final List<String> args = new ArrayList<>();
        args.add(skuGuid);
        args.addAll(subTypeIds);
        return queryGuids(db, "SkuGUID=? AND Ext3 IN (" + placeholders(subTypeIds.size()) + ")", args.toArray(new String[0]));
    }

    /** The GUIDs of the palettes of a type (Ext1), any source. */
    public static List<String> getPaletteIdsByTag(SQLiteDatabase db, String tagName) {
        return queryGuids(db, "Ext1=?", new String[]{tagName});
    }

    /** The GUIDs of the palettes of a type (Ext1), any source, that hold colorCount colours. */
    public static List<String> getPaletteIdsByColorCount(SQLiteDatabase db, String tagName, int colorCount) {
        return queryGuids(db, "Ext1=? AND ColorCount=?", new String[]{tagName, String.valueOf(colorCount)});
    }

    /** The palette's stored Source; "" when the palette isn't stored (a deleted row is still read when includeDeleted). */
    public static String getSourceType(SQLiteDatabase db, String guid, boolean includeDeleted) {
        final Palette palette = getPalette(db, guid);
        return palette == null || palette.getSourceType() == null ? "" : palette.getSourceType();
    }

    /** Stores the palette, replacing the row of the same GUID. */
    public static boolean insert(SQLiteDatabase db, Palette palette) {
        try {
            final ContentValues values = new ContentValues();
            values.put("GUID", palette.getTitle());
            values.put("ColorSetGUID", palette.getUrl());
            values.put("ColorCount", String.valueOf(palette.getPages()));
            values.put("Name", palette.getDescription());
            values.put("Thumbnail", palette.getImageUrl());
            values.put("Source", palette.getIconUrl());
            values.put("Version", palette.getScale());
            values.put("PaletteOrder", String.valueOf(palette.getRating()));
            values.put("isNew", palette.isVisible() ? 1 : 0);
            values.put("SkuGUID", palette.getCategory());
            values.put("Ext1", palette.getAuthor());
            values.put("Ext2", palette.getLanguage());
            values.put("Ext3", palette.getSummary());
            values.put("Ext4", palette.getEnabledText());
            final String table = TableNames.getTableName(db, TABLE);
            db.delete(table, "GUID=?", new String[]{palette.getTitle()});
            return db.insert(table, null, values) >= 0;
        } catch (Throwable t) {
            Log.errorWithThrowable(TAG, "insert", t);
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

    /**
     * Stores the palette and its pattern links (PatternPaletteInfo rows); answers the palette, or
     * null when the palette row could not be written.
     */
    @Nullable
    public static Palette insertPalette(SQLiteDatabase db, Palette palette, List<PatternPaletteInfo> patternPalettes) {
        if (!insert(db, palette)) {
            return null;
        }
        for (PatternPaletteInfo patternPalette : patternPalettes) {
            PatternPaletteInfoDao.insertPatternPalette(db, patternPalette);
        }
        return palette;
    }

    // The names callers use for the members above.
    @Nullable
    public static Palette findPalette(SQLiteDatabase db, String guid) {
        return getPalette(db, guid);
    }

    public static boolean exists(SQLiteDatabase db, String guid) {
        return hasPalette(db, guid);
    }

    public static boolean deleteById(SQLiteDatabase db, String guid) {
        return delete(db, guid);
    }
    /** A page of the palettes of one type (Ext1), for a subscriber or not (see queryPaletteIds). */
    public static final class Query {
        public final String tagName;
        public final int limit;
        public final int offset;
        public final boolean subscribed;

        Query(Builder builder) {
            tagName = builder.tagName;
            limit = builder.limit;
            offset = builder.offset;
            subscribed = builder.subscribed;
        }

        public static final class Builder {
            private final String tagName;
            private int limit;
            private int offset;
            private boolean subscribed;

            public Builder(String tagName) {
                this.tagName = tagName;
            }

            /** At most this many palettes; 0 or less for all. */
            public Builder setLimit(int limit) {
                this.limit = limit;
                return this;
            }

            public Builder setOffset(int offset) {
                this.offset = offset;
                return this;
            }

            /** Whether the user holds a subscription (IAPInfo.isSubscribed). */
            public Builder setIapState(boolean subscribed) {
                this.subscribed = subscribed;
                return this;
            }

            public Query build() {
                return new Query(this);
            }
        }
    }

    /** The palettes of one type (Ext1) that hold a number of colours, from an offset, for a subscriber or not. */
    public static final class Filter {
        public final String tagName;
        public final int colorCount;
        public final int offset;
        public final boolean subscribed;
        public final String patternType;

        Filter(Builder builder) {
            tagName = builder.tagName;
            colorCount = builder.colorCount;
            offset = builder.offset;
            subscribed = builder.subscribed;
            patternType = builder.patternType;
        }

        public static final class Builder {
            private final String tagName;
            private int colorCount;
            private int offset;
            private boolean subscribed;
            private String patternType = "";

            public Builder(String tagName) {
                this.tagName = tagName;
            }

            public Builder colorCount(int colorCount) {
                this.colorCount = colorCount;
                return this;
            }

            public Builder offset(int offset) {
                this.offset = offset;
                return this;
            }

            public Builder subscribed(boolean subscribed) {
                this.subscribed = subscribed;
                return this;
            }

            /** The pattern type (a PeltaRelPatternType value) the caller keeps of the palettes' patterns. */
            public Builder patternType(String patternType) {
                this.patternType = patternType;
                return this;
            }

            public Filter build() {
                return new Filter(this);
            }
        }
    }

    /** The selection of a type's palettes: premium palettes (Source MAKEUP_PREMIUM) only for a subscriber. */
    private static String typeSelection(boolean subscribed, List<String> args, String tagName) {
        args.add(tagName);
        if (subscribed) {
            return "Ext1=?";
        }
        args.add("MAKEUP_PREMIUM");
        return "Ext1=? AND Source<>?";
    }

    private static List<String> queryGuids(SQLiteDatabase db, String selection, String[] args, int offset, int limit) {
        final List<String> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            final String page = limit > 0 ? Math.max(0, offset) + "," + limit
                    : (offset > 0 ? offset + "," + Integer.MAX_VALUE : null);
            cursor = db.query(TABLE, new String[]{"GUID"}, selection, args, null, null, "_id", page);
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

    /** The GUIDs of the query's page of palettes. */
    public static List<String> queryPaletteIds(SQLiteDatabase db, Query query) {
        final List<String> args = new ArrayList<>();
        final String selection = typeSelection(query.subscribed, args, query.tagName);
        return queryGuids(db, selection, args.toArray(new String[0]), query.offset, query.limit);
    }

    /** The GUIDs of the filter's palettes (the ones holding colorCount colours, when it is above 0). */
    public static List<String> queryPaletteIds(SQLiteDatabase db, Filter filter) {
        final List<String> args = new ArrayList<>();
        String selection = typeSelection(filter.subscribed, args, filter.tagName);
        if (filter.colorCount > 0) {
            selection += " AND ColorCount=?";
            args.add(String.valueOf(filter.colorCount));
        }
        return queryGuids(db, selection, args.toArray(new String[0]), filter.offset, 0);
    }

    /**
     * The lipstick palettes of a style (LipstickStyle.Style value) in a category. No column of the palette table
     * keeps a lipstick style, so no palette is filed under one: none.
     */
    public static List<String> getLipstickPaletteIds(SQLiteDatabase db, String style, boolean subscribed, int categoryIndex) {
        return new ArrayList<>();
    }

    /** The GUIDs of the palettes of a type (Ext1); premium palettes only for a subscriber. */
    public static List<String> getTemplateIdsForTag(SQLiteDatabase db, String tagName, boolean subscribed) {
        final List<String> args = new ArrayList<>();
        final String selection = typeSelection(subscribed, args, tagName);
        return queryGuids(db, selection, args.toArray(new String[0]));
    }

    /** The palette GUIDs of each SKU guid (SkuGUID), in the keys' order; an SKU with none maps to an empty list. */
    public static java.util.Map<String, List<String>> getPaletteGuidsByKey(SQLiteDatabase db, List<String> keys) {
        final java.util.Map<String, List<String>> result = new java.util.LinkedHashMap<>();
        for (String key : keys) {
            result.put(key, queryGuids(db, "SkuGUID=?", new String[]{key}));
        }
        return result;
    }
}
