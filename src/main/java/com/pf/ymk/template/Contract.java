/*
 * Describes an Android SQLite schema as string data. Nested column classes give their table's
 * column names in the same order as its CREATE TABLE text, leaving out the _id key that most
 * tables add, and some of them also carry prebuilt CREATE INDEX statements. The DatabaseTable enum
 * pairs each table name with its full CREATE TABLE statement and the index statements to run after
 * it. Nothing here opens a database: a caller reads the three fields of each constant and executes
 * the table statement before its indexes. Column lists and DDL strings are kept in step by hand,
 * so a column added to one must be added to the other at the same position.
 */
package com.pf.ymk.template;

import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Contract class is for class that represents the schema of an SQLite database.
 */
public final class Contract {

    /**
     * Shared by every DatabaseTable constant that has no index. Collections.emptyList() is
     * immutable, so iterating it is fine but adding to it throws UnsupportedOperationException.
     * Because one instance is shared, a table cannot be given indexes by mutating this list.
     */
    private static final List<String> emptyIndexCommands = Collections.emptyList();

    /**
     * Builds one CREATE INDEX statement by plain concatenation, with no escaping and no IF NOT
     * EXISTS. It must therefore run on a database that already holds the table and lacks an index
     * of that name; running it a second time fails because the index exists. targetColumns is
     * pasted verbatim, so a comma-separated list yields a composite index. Example:
     * ("index_look_guid", "LookInfo", "GUID") gives CREATE INDEX 'index_look_guid' ON
     * LookInfo(GUID).
     */
    private static String createIndexCommand(final String indexName, final String tableName, final String targetColumns) {
        return "CREATE INDEX '" + indexName + "' ON " + tableName + "(" + targetColumns + ")";
    }

    /* Inner class that defines the table contents */
    public static abstract class TemplateMetadataCacheColumns implements BaseColumns {
        /**
         * Builds the array on the first call, stores it in cachedColumns, and returns that same
         * instance on every later call. A caller that writes into the returned array therefore
         * changes what all later callers receive. The three names Tid, JsonString and IsNew follow
         * the TemplateMetadataCache DDL order after _id.
         */
        public static String[] getColumns() {
            if (cachedColumns != null) {
                return cachedColumns;
            }
            ArrayList<String> result = new ArrayList<>();
            result.add("Tid");
            result.add("JsonString");
            result.add("IsNew");
            cachedColumns = result.toArray(new String[result.size()]);
            return cachedColumns;
        }

        /**
         * Lazily filled cache for getColumns; it stays null until the first call and is only
         * assigned inside getColumns.
         */
        private static String[] cachedColumns = null;
    }

    /* Inner class that defines the table contents */
    public static abstract class FilmMetadataCacheColumns implements BaseColumns {
        /**
         * Uses the same build-once pattern: the first call fixes the five names Cid, Findex,
         * JsonString, Ext_1 and Ext_2 in FILM_METADATA_CACHE's DDL order after _id. Later calls
         * hand back that one shared array.
         */
        public static String[] getColumns() {
            if (cachedColumns != null) {
                return cachedColumns;
            }
            ArrayList<String> result = new ArrayList<>();
            result.add("Cid");
            result.add("Findex");
            result.add("JsonString");
            result.add("Ext_1");
            result.add("Ext_2");
            cachedColumns = result.toArray(new String[result.size()]);
            return cachedColumns;
        }

        /**
         * Holds the shared array once getColumns has built it; it is never reset afterwards.
         */
        private static String[] cachedColumns = null;
    }

    /* Inner class that defines the table contents */
    public static abstract class CategoryMetadataCacheColumns implements BaseColumns {
        /**
         * Returns the four CategoryMetadataCache columns with BCid first, cached after the first
         * call. In the DDL, BCid is a BIGINT while both Ext columns are TEXT.
         */
        public static String[] getColumns() {
            if (cachedColumns != null) {
                return cachedColumns;
            }
            ArrayList<String> result = new ArrayList<>();
            result.add("BCid");
            result.add("JsonString");
            result.add("Ext_1");
            result.add("Ext_2");
            cachedColumns = result.toArray(new String[result.size()]);
            return cachedColumns;
        }

        /**
         * Null until the first getColumns call, then reused for every later call.
         */
        private static String[] cachedColumns = null;
    }

    public static class PatternPaletteInfoColumns implements BaseColumns {
        /**
         * Unlike the cached variants, this returns a newly allocated array on every call, so a
         * caller may modify its copy without affecting others. The ten names match the
         * PatternPaletteInfo DDL after _id; ColorCount is the only Integer column.
         */
        public static String[] getColumns() {
            return new String[]{
                    "PatternGUID",                      // String
                    "PaletteGUID",                      // String
                    "PaletteColorIndex",                // String
                    "Source",                           // String
                    "Type",                             // String
                    "ColorCount",                       // Integer
                    "ColorIntensities",                 // String
                    "Radius",                           // String
                    "HiddenIntensity",                  // String
                    "extra",                            // String
            };
        }

        /**
         * Creates three single-column indexes on PatternPaletteInfo, one each for PatternGUID,
         * PaletteGUID and PaletteColorIndex. PATTERN_PALETTE_INFO passes this list, so these run
         * after its CREATE TABLE. Arrays.asList gives a fixed-size list, so add or remove throws.
         * The field is package-private, so code outside the package reaches it only through
         * DatabaseTable.
         */
        static final List<String> indexCommands = Arrays.asList(
                createIndexCommand("index_pattern_palette_pattern_guid", "PatternPaletteInfo", "PatternGUID"),
                createIndexCommand("index_pattern_palette_palette_guid", "PatternPaletteInfo", "PaletteGUID"),
                createIndexCommand("index_pattern_palette_palette_color_index", "PatternPaletteInfo", "PaletteColorIndex")
        );
    }

    public static abstract class PatternInfoColumns implements BaseColumns {
        /**
         * Returns a fresh 22-name array on each call, in DDL order after _id. Version is stored as
         * REAL. is_premium defaults to 0 when an insert leaves it out, so rows written without it
         * read back as 0, not null.
         */
        public static String[] getColumns() {
            return new String[]{
                    "GUID",                         // String
                    "PatternType",                  // String
                    "Name",                         // String
                    "ThumbPath",                    // String
                    "Source",                       // String
                    "SupportMode",                  // String
                    "Version",                      // Double
                    "ColorImagePath",               // String
                    "ToolImagePath",                // String
                    "IsNew",                        // Integer
                    "SkuGUID",                      // String
                    "ExtraData",                    // String
                    "ExtStr1",                      // String
                    "ExtStr2",                      // String
                    "ExtStr3",                      // String
                    "ExtInt1",                      // Integer
                    "ExtInt2",                      // Integer
                    "ExtInt3",                      // Integer
                    "TextureSupportedMode",         // String
                    "HiddenInRoom",                 // String
                    "Positions",                    // Integer
                    "is_premium"                    // Integer
            };
        }

        /**
         * The first element evaluates to CREATE INDEX 'index_pattern_guid' ON PatternInfo(GUID).
         * The other two index PatternType and SkuGUID. GUID has no UNIQUE constraint in the DDL,
         * so the index speeds up lookups without preventing duplicate GUIDs.
         */
        static final List<String> indexCommands = Arrays.asList(
                createIndexCommand("index_pattern_guid", "PatternInfo", "GUID"),
                createIndexCommand("index_pattern_type", "PatternInfo", "PatternType"),
                createIndexCommand("index_pattern_sku_guid", "PatternInfo", "SkuGUID")
        );
    }

    public static abstract class EffectInfoColumns implements BaseColumns {
        /**
         * Returns eleven names, all TEXT in the DDL. Because ListOrder is TEXT, sorting on it
         * compares strings: "10" sorts before "9" unless the query casts it to a number.
         */
        public static String[] getColumns() {
            return new String[]{
                    "GUID",                         // String
                    "PresetGUID",                   // String
                    "PatternGUID",                  // String
                    "EffectType",                   // String
                    "ColorCount",                   // String
                    "ColorSetGUID",                 // String
                    "Intensity",                    // String
                    "ListOrder",                    // String
                    "ExtraData",                    // String
                    "Ext_1",                        // String
                    "Ext_2"                         // String
            };
        }

        /**
         * Indexes PresetGUID and PatternGUID, not the row's own GUID column, so lookups by GUID on
         * EffectInfo scan the table.
         */
        static final List<String> indexCommands = Arrays.asList(
                createIndexCommand("index_effect_preset_guid", "EffectInfo", "PresetGUID"),
                createIndexCommand("index_effect_pattern_guid", "EffectInfo", "PatternGUID")
        );
    }

    public static abstract class PelneVelInfoColumns implements BaseColumns {
        /**
         * Lists the seven PelneVelInfo columns. The table, created by LOOK_CATEGORY_INFO, has no
         * _id column and no key or unique constraint, so inserting an identical row twice stores
         * two rows.
         */
        public static String[] getColumns() {
            return new String[]{
                    "GUID",                         // String
                    "Type",                         // String
                    "Category",                     // String
                    "ExtStr1",                      // String
                    "ExtStr2",                      // String
                    "ExtInt1",                      // Integer
                    "ExtInt2"                       // Integer
            };
        }
    }

    public static abstract class LookInfoColumns implements BaseColumns {
        /**
         * Returns sixteen names in LookInfo DDL order after _id. Version is REAL, and IsNew plus
         * the three ExtInt columns are INTEGER.
         */
        public static String[] getColumns() {
            return new String[]{
                    "GUID",                         // String
                    "Version",                      // Double
                    "Name",                         // String
                    "Description",                  // String
                    "ThumbImage",                   // String
                    "PreviewImage",                 // String
                    "Source",                       // String
                    "SupportMode",                  // String
                    "IsNew",                        // Integer
                    "ExtraData",                    // String
                    "ExtStr1",                      // String
                    "ExtStr2",                      // String
                    "ExtStr3",                      // String
                    "ExtInt1",                      // Integer
                    "ExtInt2",                      // Integer
                    "ExtInt3"                       // Integer
            };
        }

        /**
         * Collections.singletonList is immutable, so this table keeps exactly one index, on GUID.
         * Like PatternInfo, GUID is not declared UNIQUE, so duplicates remain possible.
         */
        static final List<String> indexCommands = Collections.singletonList(
                createIndexCommand("index_look_guid", "LookInfo", "GUID")
        );
    }

    public static abstract class ColorInfoColumns implements BaseColumns {
        /**
         * Returns eight names; Set_GUID leads and is the only indexed column. Color and Intensity
         * are stored as TEXT.
         */
        public static String[] getColumns() {
            return new String[]{
                    "Set_GUID",                     // String
                    "PatternType",                  // String
                    "Color",                        // String
                    "Intensity",                    // String
                    "Source",                       // String
                    "ExtraData",                    // String
                    "Ext_1",                        // String
                    "Ext_2"                         // String
            };
        }

        /**
         * Yields CREATE INDEX 'index_color_set_guid' ON ColorInfo(Set_GUID), which serves queries
         * that filter rows by Set_GUID.
         */
        static final List<String> indexCommands = Collections.singletonList(
                createIndexCommand("index_color_set_guid", "ColorInfo", "Set_GUID")
        );
    }

    public static abstract class TattooMaskInfoColumns implements BaseColumns {
        /**
         * Lists the names as spelled in the DDL, including TattoMaskPath. SQLite resolves columns
         * by exact name, so a different spelling here would not match the table. TATTOO_MASK_INFO
         * defines no indexes.
         */
        public static String[] getColumns() {
            return new String[]{
                    "PatternId",                   // String
                    "TattooMaskOrder",             // String
                    "TattoMaskPath",               // String
                    "ExtraData",                   // String
                    "Ext_1",                       // String
                    "Ext_2"                        // String
            };
        }
    }

    public static abstract class MaskInfoColumns implements BaseColumns {
        /**
         * Returns nine names. ObbPath, OccluderPath and HairWarpingStrength follow the Ext columns
         * in the same order as the MaskInfo DDL, where HairWarpingStrength is INTEGER.
         */
        public static String[] getColumns() {
            return new String[]{
                    "PatternId",                   // String
                    "MaskOrder",                   // String
                    "MaskPath",                    // String
                    "ExtraData",                   // String
                    "Ext_1",                       // String
                    "Ext_2",                       // String
                    "ObbPath",                     // String
                    "OccluderPath",                // String
                    "HairWarpingStrength"          // integer
            };
        }

        /**
         * Adds a single index on PatternId, the column this table is filtered by when masks are
         * looked up for a pattern id.
         */
        static final List<String> indexCommands = Collections.singletonList(
                createIndexCommand("index_mask_pattern_id", "MaskInfo", "PatternId")
        );
    }

    public static abstract class PaletteInfoColumns implements BaseColumns {
        /**
         * Returns sixteen names. The new-flag column is spelled isNew here, matching PaletteInfo's
         * DDL; SQLite matches identifiers case-insensitively, so IsNew would resolve to the same
         * column.
         */
        public static String[] getColumns() {
            return new String[]{
                    "GUID",                         // String
                    "ColorSetGUID",                 // String
                    "ColorCount",                   // String
                    "Name",                         // String
                    "Thumbnail",                    // String
                    "Source",                       // String
                    "Version",                      // Double
                    "PaletteOrder",                 // String
                    "isNew",                        // Integer
                    "SkuGUID",                      // String
                    "ExtraData",                    // String
                    "Ext1",                         // String
                    "Ext2",                         // String
                    "Ext3",                         // String
                    "Ext4",                         // String
                    "Ext5"                          // String
            };
        }

        /**
         * The second index is named index_palette_type but covers Ext1, so it speeds up queries
         * that filter on Ext1. The other two cover GUID and SkuGUID.
         */
        static final List<String> indexCommands = Arrays.asList(
                createIndexCommand("index_palette_guid", "PaletteInfo", "GUID"),
                createIndexCommand("index_palette_type", "PaletteInfo", "Ext1"),
                createIndexCommand("index_palette_sku_guid", "PaletteInfo", "SkuGUID")
        );
    }

    public static abstract class SkuMetadataIndexes implements BaseColumns {
        /**
         * Builds one composite index: CREATE INDEX 'SkuMetadataTable_index_guid' ON
         * SkuMetadata(SkuGuid, language). As with any SQLite B-tree index, it serves filters on
         * SkuGuid alone or on both columns, but not on language alone. This holder has no
         * getColumns and is public, unlike the column classes' index lists.
         */
        public static final List<String> indexCommands = Arrays.asList(
                createIndexCommand("SkuMetadataTable_index_guid", "SkuMetadata", "SkuGuid, language")
        );
    }

    public static abstract class SkuUpdateDaoIndexes implements BaseColumns {
        /**
         * Builds a single-column index on SkuGuid for the SkuUpdateDao table, which
         * SKU_UPDATE_TABLE creates. That table also declares UNIQUE (SkuGuid, language).
         */
        public static final List<String> indexCommands = Arrays.asList(
                createIndexCommand("SkuUpdateTable_index_guid", "SkuUpdateDao", "SkuGuid")
        );
    }

    public static abstract class EventTemplateColumns implements BaseColumns {
        /**
         * Returns the two EventTemplate columns. The table has no unique constraint on them, so
         * the same EventId and TemplateGUID pair can be stored more than once.
         */
        public static String[] getColumns() {
            return new String[]{
                    "EventId", // String
                    "TemplateGUID" // String
            };
        }
    }

    public static abstract class ContestCacheColumns implements BaseColumns {
        /**
         * Builds the six names once and then reuses them. ContestId and ContestEndDate are BIGINT
         * in the DDL, while ContestGUID and JsonString are TEXT.
         */
        public static String[] getColumns() {
            if (cachedColumns != null) {
                return cachedColumns;
            }
            ArrayList<String> result = new ArrayList<>();
            result.add("ContestId");
            result.add("ContestGUID");
            result.add("ContestEndDate");
            result.add("JsonString");
            result.add("Ext_1");
            result.add("Ext_2");
            cachedColumns = result.toArray(new String[result.size()]);
            return cachedColumns;
        }

        /**
         * Null until the first getColumns call fills it.
         */
        private static String[] cachedColumns = null;
    }

    public static abstract class StyleInfoColumns implements BaseColumns {
        /**
         * The trailing comma after Ext5 adds no empty element, so the array has exactly seven
         * entries, matching StyleInfo's seven columns after _id.
         */
        public static String[] getColumns() {
            return new String[]{
                    "GUID",                     // String
                    "ExtraData",                // String
                    "Ext1",                     // String
                    "Ext2",                     // String
                    "Ext3",                     // String
                    "Ext4",                     // String
                    "Ext5",                     // String
            };
        }
    }

    public static abstract class PaletteStyleInfoColumns implements BaseColumns {
        /**
         * Returns five names, all TEXT in the DDL. The trailing comma again adds no element.
         */
        public static String[] getColumns() {
            return new String[]{
                    "palette_guid",             // String
                    "style_guid",               // String
                    "inner_ratio",              // String
                    "feather_strength",         // String
                    "intensity",                // String
            };
        }
    }

    public static abstract class LocalizationInfoColumns implements BaseColumns {
        /**
         * LocalizationInfo has no _id and declares UNIQUE (Lang, Name) ON CONFLICT REPLACE.
         * Inserting ("en", "title", "A") and then ("en", "title", "B") leaves one row, whose Value
         * is "B".
         */
        public static String[] getColumns() {
            return new String[]{
                    "Lang",                         // String
                    "Name",                         // String
                    "Value",                        // String
                    "ExtStr1",                      // String
                    "ExtStr2",                      // String
                    "ExtInt1",                      // Integer
                    "ExtInt2",                      // Integer
            };
        }
    }

    public static abstract class MakeupTemplateFileInfoColumns implements BaseColumns{
        /**
         * Wraps getColumnDefinitions in a CREATE TABLE statement. MAKEUP_TEMPLATE_FILE_INFO calls
         * it while the enum initializes and keeps the result in createTableCommand.
         */
        public static String getCreateTableCommand() {
            return "CREATE TABLE MakeupTemplateFileInfo (" + getColumnDefinitions() + ");";
        }

        /**
         * Caches the twelve names that follow _id in getColumnDefinitions, copied by hand. Editing
         * one list without the other makes reads by column name fail or pick the wrong column.
         */
        public static String[] getColumns() {
            if (cachedColumns != null) {
                return cachedColumns;
            }
            ArrayList<String> result = new ArrayList<>();
            result.add("Tid");
            result.add("GUID");
            result.add("Stamp");
            result.add("FolderPath");
            result.add("TemplateType");
            result.add("PublishDate");
            result.add("ExpiredDate");
            result.add("IsNew");
            result.add("Ext_1");
            result.add("Ext_2");
            result.add("Ext_3");
            result.add("Ext_4");
            cachedColumns = result.toArray(new String[result.size()]);
            return cachedColumns;
        }

        private static String getColumnDefinitions() {
            // Comma-separated definitions with no spaces. _id autoincrements, Ext_1 and Ext_2 are
            // TEXT, and Ext_3 and Ext_4 are INT, so the Ext columns are not interchangeable.
            return "_id INTEGER PRIMARY KEY AUTOINCREMENT,Tid BIGINT,GUID TEXT,Stamp BIGINT,FolderPath TEXT,TemplateType INT,PublishDate BIGINT,ExpiredDate BIGINT,IsNew INT,Ext_1 TEXT,Ext_2 TEXT,Ext_3 INT,Ext_4 INT";
        }

        /**
         * Null until getColumns first runs, then shared by every caller.
         */
        private static String[] cachedColumns = null;
    }

    public static abstract class MakeupItemCacheColumns implements BaseColumns {
        /**
         * Builds MIid, Cid, JsonString, Ext_1 and Ext_2 once. MIid and Cid are BIGINT in
         * MakeupItemCache.
         */
        public static String[] getColumns() {
            if (cachedColumns != null) {
                return cachedColumns;
            }
            ArrayList<String> result = new ArrayList<>();
            result.add("MIid");
            result.add("Cid");
            result.add("JsonString");
            result.add("Ext_1");
            result.add("Ext_2");
            cachedColumns = result.toArray(new String[result.size()]);
            return cachedColumns;
        }

        /**
         * Null until the first getColumns call fills it.
         */
        private static String[] cachedColumns = null;
    }

    public static abstract class MakeupCategoryCacheColumns implements BaseColumns {
        /**
         * Builds the four MakeupCategoryCache names once and caches them like the other lazily
         * built lists.
         */
        public static String[] getColumns() {
            if (cachedColumns != null) {
                return cachedColumns;
            }
            ArrayList<String> result = new ArrayList<>();
            result.add("MCid");
            result.add("JsonString");
            result.add("Ext_1");
            result.add("Ext_2");
            cachedColumns = result.toArray(new String[result.size()]);
            return cachedColumns;
        }

        /**
         * Null until the first getColumns call fills it.
         */
        private static String[] cachedColumns = null;
    }

    public static abstract class SkuCacheColumns implements BaseColumns {
        /**
         * Lists the eight SkuCache columns, with IsDeleted placed between Ext_1 and Ext_2 as in
         * the DDL, where it defaults to 0. SKU_METADATA_CACHE creates this SkuCache table.
         */
        public static String[] getColumns() {
            if (cachedColumns != null) {
                return cachedColumns;
            }
            ArrayList<String> result = new ArrayList<>();
            result.add("Skuid");
            result.add("SkuType");
            result.add("SkuStartDate");
            result.add("SkuEndDate");
            result.add("JsonString");
            result.add("Ext_1");
            result.add("IsDeleted");
            result.add("Ext_2");
            cachedColumns = result.toArray(new String[result.size()]);
            return cachedColumns;
        }

        /**
         * Null until the first getColumns call fills it.
         */
        private static String[] cachedColumns = null;
    }

    public static abstract class SkuUpdateCacheColumns implements BaseColumns {
        /**
         * Returns the five SkuUpdateCache columns. SkuGuid is that table's primary key and there
         * is no _id column, so rows are identified by SkuGuid.
         */
        public static String[] getColumns() {
            if (cachedColumns != null) {
                return cachedColumns;
            }
            ArrayList<String> result = new ArrayList<>();
            result.add("SkuGuid");
            result.add("SkuType");
            result.add("SkuStartDate");
            result.add("SkuEndDate");
            result.add("JsonString");
            cachedColumns = result.toArray(new String[result.size()]);
            return cachedColumns;
        }

        /**
         * Null until the first getColumns call fills it.
         */
        private static String[] cachedColumns = null;
    }

    public static abstract class MakeupCollectionColumns implements BaseColumns {
        /**
         * CollectionGUID is a NOT NULL primary key, so inserting an existing GUID without a
         * conflict clause fails. CollectionMeta defaults to an empty string and is_read to 0.
         */
        public static String[] getColumns() {
            return new String[]{
                    "CollectionGUID",               // String
                    "CollectionMeta",               // String
                    "is_read",
            };
        }
    }

    public static abstract class MakeupCollectionSubItemColumns implements BaseColumns {
        /**
         * Only CollectionGUID is NOT NULL; every other column defaults to an empty string. There
         * is no unique constraint, so an identical sub item can be stored twice.
         */
        public static String[] getColumns() {
            return new String[]{
                    "CollectionGUID",               // String
                    "ApiType",                      // String
                    "Type",                         // String
                    "GUID",                         // String
                    "SkuGUID",                      // String
                    "SkuItemGUID",                  // String
                    "CollectionSubItemMeta",        // String
            };
        }
    }

    public static abstract class SkuSetColumns implements BaseColumns {
        /**
         * SkuSetID is a NOT NULL primary key. LastModified has no default and stays NULL when
         * omitted, while MakeupVersion and IsDeleted default to 0.
         */
        public static String[] getColumns() {
            return new String[]{
                    "SkuSetID",                     // String
                    "Type",                         // String
                    "Vendor",                       // String
                    "CustomerId",                   // String
                    "LastModified",                 // Long
                    "MakeupVersion",                // Integer
                    "Metadata",                     // String
                    "IsDeleted",                    // Integer
            };
        }
    }

    public static abstract class SkuSetItemColumns implements BaseColumns {
        /**
         * The table declares UNIQUE (SkuSetId, SkuGuid, ItemGuid) ON CONFLICT REPLACE, so a second
         * insert with the same three values replaces the earlier row, Metadata included.
         */
        public static String[] getColumns() {
            return new String[]{
                    "SkuSetId",                     // String
                    "SkuGuid",                      // String
                    "ItemGuid",                     // String
                    "Metadata",                     // String
            };
        }
    }

    public static abstract class SkuSetPatternColumns implements BaseColumns {
        /**
         * UNIQUE (SkuSetId, PatternGuid) ON CONFLICT REPLACE keeps one row per set and pattern
         * pair; reinserting the pair overwrites its Metadata.
         */
        public static String[] getColumns() {
            return new String[]{
                    "SkuSetId",                     // String
                    "PatternGuid",                  // String
                    "Metadata",                     // String
            };
        }
    }

    /**
     * Each constant bundles a table name, its CREATE TABLE text and the index statements to run
     * after it. values() returns constants in declaration order, so iterating it creates tables in
     * the order written here.
     */
    public enum DatabaseTable {
        TEMPLATE_METADATA_CACHE(
                "TemplateMetadataCache",
                "CREATE TABLE TemplateMetadataCache (_id INTEGER PRIMARY KEY AUTOINCREMENT,Tid BIGINT,JsonString TEXT,IsNew INT);",
                emptyIndexCommands
        ),
        /**
         * NoticeCache has no column class in this file; its columns Nindex and JsonString appear
         * only in this DDL.
         */
        NOTICE_CACHE(
                "NoticeCache",
                "CREATE TABLE NoticeCache (_id INTEGER PRIMARY KEY AUTOINCREMENT,Nindex BIGINT,JsonString TEXT);",
                emptyIndexCommands
        ),
        /**
         * Under the ON CONFLICT REPLACE unique key, inserting a row whose PatternGUID,
         * PaletteGUID, PaletteColorIndex and Source all match an existing row deletes that row and
         * inserts the new one with a new _id. NULLs count as distinct in SQLite unique
         * constraints, so a row with a null in any of the four never conflicts.
         */
        PATTERN_PALETTE_INFO(
                "PatternPaletteInfo",
                "CREATE TABLE PatternPaletteInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,PatternGUID TEXT,PaletteGUID TEXT,PaletteColorIndex TEXT,Source TEXT,Type TEXT,ColorCount Integer,ColorIntensities TEXT,Radius TEXT,HiddenIntensity TEXT,extra TEXT, UNIQUE (PatternGUID, PaletteGUID, PaletteColorIndex, Source) ON CONFLICT REPLACE);",
                PatternPaletteInfoColumns.indexCommands
        ),
        /**
         * This DDL is the only place giving is_premium its default of 0; PatternInfoColumns lists
         * the name only.
         */
        PATTERN_INFO(
                "PatternInfo",
                "CREATE TABLE PatternInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,GUID TEXT,PatternType TEXT,Name TEXT,ThumbPath TEXT,Source TEXT,SupportMode TEXT,Version REAL,ColorImagePath TEXT,ToolImagePath TEXT,IsNew INTEGER,SkuGUID TEXT,ExtraData TEXT,ExtStr1 TEXT,ExtStr2 TEXT,ExtStr3 TEXT,ExtInt1 INTEGER,ExtInt2 INTEGER,ExtInt3 INTEGER,TextureSupportedMode TEXT,HiddenInRoom TEXT,Positions INTEGER,is_premium INTEGER DEFAULT 0);",
                PatternInfoColumns.indexCommands
        ),
        PALETTE_INFO(
                "PaletteInfo",
                "CREATE TABLE PaletteInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,GUID TEXT,ColorSetGUID TEXT,ColorCount TEXT,Name TEXT,Thumbnail TEXT,Source TEXT,Version REAL,PaletteOrder TEXT,isNew INTEGER,SkuGUID TEXT,ExtraData TEXT,Ext1 TEXT,Ext2 TEXT,Ext3 TEXT,Ext4 TEXT,Ext5 TEXT);",
                PaletteInfoColumns.indexCommands
        ),
        MASK_INFO(
                "MaskInfo",
                "CREATE TABLE MaskInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,PatternId TEXT,MaskOrder TEXT,MaskPath TEXT,ExtraData TEXT,Ext_1 TEXT,Ext_2 TEXT,ObbPath TEXT,OccluderPath TEXT, HairWarpingStrength INTEGER);",
                MaskInfoColumns.indexCommands
        ),
        /**
         * Passes the shared empty list, so TattooMaskInfo gets no index.
         */
        TATTOO_MASK_INFO(
                "TattooMaskInfo",
                "CREATE TABLE TattooMaskInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,PatternId TEXT,TattooMaskOrder TEXT,TattoMaskPath TEXT,ExtraData TEXT,Ext_1 TEXT,Ext_2 TEXT);",
                emptyIndexCommands
        ),
        COLOR_INFO(
                "ColorInfo",
                "CREATE TABLE ColorInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,Set_GUID TEXT,PatternType TEXT,Color TEXT,Intensity TEXT,Source TEXT,ExtraData TEXT,Ext_1 TEXT,Ext_2 TEXT);",
                ColorInfoColumns.indexCommands
        ),
        LOOK_INFO(
                "LookInfo",
                "CREATE TABLE LookInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,GUID TEXT,Version REAL,Name TEXT,Description TEXT,ThumbImage TEXT,PreviewImage TEXT,Source TEXT,SupportMode TEXT,IsNew INTEGER,ExtraData TEXT,ExtStr1 TEXT,ExtStr2 TEXT,ExtStr3 TEXT,ExtInt1 INTEGER,ExtInt2 INTEGER,ExtInt3 INTEGER);",
                LookInfoColumns.indexCommands
        ),
        EFFECT_INFO(
                "EffectInfo",
                "CREATE TABLE EffectInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,GUID TEXT,PresetGUID TEXT,PatternGUID TEXT,EffectType TEXT,ColorCount TEXT,ColorSetGUID TEXT,Intensity TEXT,ListOrder TEXT,ExtraData TEXT,Ext_1 TEXT,Ext_2 TEXT);",
                EffectInfoColumns.indexCommands
        ),
        CATEGORY_METADATA_CACHE(
                "CategoryMetadataCache",
                "CREATE TABLE CategoryMetadataCache (_id INTEGER PRIMARY KEY AUTOINCREMENT,BCid BIGINT,JsonString TEXT,Ext_1 TEXT,Ext_2 TEXT);",
                emptyIndexCommands
        ),
        FILM_METADATA_CACHE(
                "FilmMetadataCache",
                "CREATE TABLE FilmMetadataCache (_id INTEGER PRIMARY KEY AUTOINCREMENT,Cid BIGINT,Findex BIGINT,JsonString TEXT,Ext_1 TEXT,Ext_2 TEXT);",
                emptyIndexCommands
        ),
        /**
         * Gets its DDL from MakeupTemplateFileInfoColumns, which initializes that nested class
         * while the enum itself is initializing.
         */
        MAKEUP_TEMPLATE_FILE_INFO(
                "MakeupTemplateFileInfo",
                MakeupTemplateFileInfoColumns.getCreateTableCommand(),
                emptyIndexCommands
        ),
        MAKEUP_CATEGORY_CACHE(
                "MakeupCategoryCache",
                "CREATE TABLE MakeupCategoryCache (_id INTEGER PRIMARY KEY AUTOINCREMENT,MCid BIGINT,JsonString TEXT,Ext_1 TEXT,Ext_2 TEXT);",
                emptyIndexCommands
        ),
        MAKEUP_ITEM_CACHE(
                "MakeupItemCache",
                "CREATE TABLE MakeupItemCache (_id INTEGER PRIMARY KEY AUTOINCREMENT,MIid BIGINT,Cid BIGINT,JsonString TEXT,Ext_1 TEXT,Ext_2 TEXT);",
                emptyIndexCommands
        ),
        /**
         * Despite the constant's name, this creates the SkuCache table; the SkuMetadata table
         * comes from SKU_METADATA_TABLE.
         */
        SKU_METADATA_CACHE(
                "SkuCache",
                "CREATE TABLE SkuCache (_id INTEGER PRIMARY KEY AUTOINCREMENT,Skuid BIGINT,SkuType TEXT,SkuStartDate BIGINT,SkuEndDate BIGINT,JsonString TEXT,Ext_1 TEXT,IsDeleted INTEGER DEFAULT 0,Ext_2 TEXT);",
                emptyIndexCommands
        ),
        /**
         * The constant is named LOOK_CATEGORY_INFO, but the table it creates is PelneVelInfo,
         * whose columns PelneVelInfoColumns lists.
         */
        LOOK_CATEGORY_INFO(
                "PelneVelInfo",
                "CREATE TABLE PelneVelInfo (GUID TEXT,Type TEXT,Category TEXT,ExtStr1 TEXT,ExtStr2 TEXT,ExtInt1 INTEGER,ExtInt2 INTEGER);",
                emptyIndexCommands
        ),
        LOCALIZATION_INFO(
                "LocalizationInfo",
                "CREATE TABLE LocalizationInfo (Lang TEXT,Name TEXT,Value TEXT,ExtStr1 TEXT,ExtStr2 TEXT,ExtInt1 INTEGER,ExtInt2 INTEGER, UNIQUE (Lang, Name) ON CONFLICT REPLACE);",
                emptyIndexCommands
        ),
        STYLE_INFO(
                "StyleInfo",
                "CREATE TABLE StyleInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,GUID TEXT,ExtraData TEXT,Ext1 TEXT,Ext2 TEXT,Ext3 TEXT,Ext4 TEXT,Ext5 TEXT);",
                emptyIndexCommands
        ),
        PALETTE_STYLE_INFO(
                "PaletteStyleInfo",
                "CREATE TABLE PaletteStyleInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,palette_guid TEXT,style_guid TEXT,inner_ratio TEXT,feather_strength TEXT,intensity TEXT);",
                emptyIndexCommands
        ),
        CONTEST_CACHE(
                "ContestCache",
                "CREATE TABLE ContestCache (_id INTEGER PRIMARY KEY AUTOINCREMENT,ContestId BIGINT,ContestGUID TEXT,ContestEndDate BIGINT,JsonString TEXT,Ext_1 TEXT,Ext_2 TEXT);",
                emptyIndexCommands
        ),
        EVENT_TEMPLATE(
                "EventTemplate",
                "CREATE TABLE EventTemplate (_id INTEGER PRIMARY KEY AUTOINCREMENT,EventId TEXT,TemplateGUID TEXT);",
                emptyIndexCommands
        ),
        /**
         * SkuGuid is declared as the TEXT primary key, so a plain insert of an existing SkuGuid
         * fails.
         */
        SKU_UPDATE_CACHE(
                "SkuUpdateCache",
                "CREATE TABLE SkuUpdateCache (SkuGuid TEXT PRIMARY KEY,SkuType TEXT,SkuStartDate BIGINT,SkuEndDate BIGINT,JsonString TEXT);",
                emptyIndexCommands
        ),
        /**
         * UNIQUE (SkuGuid, language) has no ON CONFLICT clause, so SQLite's default ABORT applies.
         * Inserting a duplicate pair fails unless the statement supplies its own conflict
         * handling, such as INSERT OR REPLACE.
         */
        SKU_METADATA_TABLE(
                "SkuMetadata",
                "CREATE TABLE SkuMetadata (_id INTEGER PRIMARY KEY AUTOINCREMENT,SkuGuid TEXT,language TEXT,SkuType TEXT,SkuStartDate BIGINT,SkuEndDate BIGINT,IsDeleted INTEGER DEFAULT 0,JsonString TEXT,sourceType TEXT, UNIQUE (SkuGuid, language));",
                SkuMetadataIndexes.indexCommands
        ),
        /**
         * Same unique pair and abort-on-duplicate rule as SkuMetadata, plus the single SkuGuid
         * index from SkuUpdateDaoIndexes.
         */
        SKU_UPDATE_TABLE(
                "SkuUpdateDao",
                "CREATE TABLE SkuUpdateDao (_id INTEGER PRIMARY KEY AUTOINCREMENT,SkuGuid TEXT,language TEXT,JsonString TEXT, UNIQUE (SkuGuid, language));",
                SkuUpdateDaoIndexes.indexCommands
        ),
        /**
         * FavoriteLook stores only a GUID with no unique constraint, so the same GUID can be saved
         * more than once.
         */
        FAVORITE_LOOK_TABLE(
                "FavoriteLook",
                "CREATE TABLE FavoriteLook (_id INTEGER PRIMARY KEY AUTOINCREMENT,GUID TEXT);",
                emptyIndexCommands
        ),
        /**
         * No index statements; the primary key on CollectionGUID already gives lookups by that
         * column an index.
         */
        MAKEUP_COLLECTION(
                "MakeupCollection",
                "CREATE TABLE MakeupCollection (CollectionGUID TEXT NOT NULL PRIMARY KEY,CollectionMeta TEXT DEFAULT '',is_read INTEGER DEFAULT 0);",
                emptyIndexCommands
        ),
        MAKEUP_COLLECTION_SUB_ITEM(
                "MakeupCollectionSubItem",
                "CREATE TABLE MakeupCollectionSubItem (_id INTEGER PRIMARY KEY AUTOINCREMENT,CollectionGUID TEXT NOT NULL,ApiType TEXT DEFAULT '',Type TEXT DEFAULT '',GUID TEXT DEFAULT '',SkuGUID TEXT DEFAULT '',SkuItemGUID TEXT DEFAULT '',CollectionSubItemMeta TEXT DEFAULT '');",
                emptyIndexCommands
        ),
        SKU_SET(
                "SkuSet",
                "CREATE TABLE SkuSet (SkuSetID TEXT NOT NULL PRIMARY KEY,Type TEXT DEFAULT '',Vendor TEXT DEFAULT '',CustomerId TEXT DEFAULT '',LastModified BIGINT,MakeupVersion INTEGER DEFAULT 0,Metadata TEXT DEFAULT '',IsDeleted INTEGER DEFAULT 0);",
                emptyIndexCommands
        ),
        /**
         * Reinserting the same SkuSetId, SkuGuid and ItemGuid replaces the existing row instead of
         * failing.
         */
        SKU_SET_ITEM(
                "SkuSetItem",
                "CREATE TABLE SkuSetItem (SkuSetId TEXT NOT NULL,SkuGuid TEXT DEFAULT '',ItemGuid TEXT DEFAULT '',Metadata TEXT DEFAULT '', UNIQUE (SkuSetId, SkuGuid, ItemGuid) ON CONFLICT REPLACE);",
                emptyIndexCommands
        ),
        /**
         * Has the same replace-on-duplicate behaviour as SkuSetItem, keyed on SkuSetId and
         * PatternGuid.
         */
        SKU_SET_SUPPORTED_PATTERN(
                "SkuSetSupportedPattern",
                "CREATE TABLE SkuSetSupportedPattern (SkuSetId TEXT NOT NULL,PatternGuid TEXT DEFAULT '',Metadata TEXT DEFAULT '', UNIQUE (SkuSetId, PatternGuid) ON CONFLICT REPLACE);",
                emptyIndexCommands
        );
        /**
         * Stores the given references directly; the index collection is not copied, so it is the
         * same shared list held by the column class or emptyIndexCommands.
         */
        DatabaseTable(String tableName, String createTableCommand, Collection<String> createIndexCommand) {
            this.tableName = tableName;
            this.createTableCommand = createTableCommand;
            this.createIndexCommand = createIndexCommand;
        }

        /**
         * Name used by callers in queries; it can differ from the constant's name, as with
         * LOOK_CATEGORY_INFO.
         */
        public final String tableName;
        /**
         * Complete CREATE TABLE statement; it must be executed before any statement in
         * createIndexCommand, since an index needs its table.
         */
        public final String createTableCommand;
        /**
         * Holds zero to three CREATE INDEX statements. Every list passed here is immutable or
         * fixed-size, so callers can only read it.
         */
        public final Collection<String> createIndexCommand;
    }
}
