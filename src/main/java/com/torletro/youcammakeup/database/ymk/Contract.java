/*
 * Defines the SQLite schema of the makeup database as constants. Each DatabaseTable constant pairs
 * a table name with its CREATE TABLE statement and a collection of CREATE INDEX statements, and
 * the nested column and table classes supply those index lists plus arrays of column names. Index
 * statements come either from createIndexSql and buildCreateIndex, which produce a plain CREATE
 * INDEX under a quoted name, or from createIndexIfNotExists, which produces a rerunnable statement
 * named after the table and its columns. The enum constants read the nested classes' static
 * fields, so those lists are built once, when their holder class is first initialized. A table's
 * CREATE TABLE must run before its index statements, because CREATE INDEX fails on a missing
 * table.
 */
package com.torletro.youcammakeup.database.ymk;

import android.provider.BaseColumns;

import com.google.common.base.Joiner;
import com.google.common.collect.FluentIterable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Holds only static members: SQL strings, index lists, column-name arrays, and the lazily filled
 * cachedColumns fields of some nested classes.
 */
public final class Contract {

    /**
     * Shared immutable empty list that many tables use when they have no extra index statements.
     * Collections.emptyList() rejects changes, so calling add on it throws
     * UnsupportedOperationException instead of altering other tables' index lists.
     */
    public static final List<String> emptyIndexes = Collections.emptyList();

    /**
     * Returns the shared instance itself, not a copy.
     */
    public static List<String> getEmptyIndexes() {
        return emptyIndexes;
    }

    /**
     * Passes straight through to buildCreateIndex, so every index list built with it holds plain
     * CREATE INDEX statements. For example, ("index_look_guid", "LookInfo", "GUID") gives CREATE
     * INDEX 'index_look_guid' ON LookInfo(GUID).
     */
    public static String createIndexSql(String dbName, String tableName, String columnsSql) {
        return buildCreateIndex(dbName, tableName, columnsSql);
    }

    /**
     * Returns the very array it is given. Java passes an existing String[] to a varargs parameter
     * as is, so the caller and the result share one array.
     */
    public static String[] toColumnArray(String[] columns) {
        return asColumnArray(columns);
    }

    /** e.g. "CREATE INDEX IF NOT EXISTS 'indexing_tableName(columns)' ON tableName(columns)" */
    public static String createIndexIfNotExists(String tableName, String... columns) {
        // The index name is derived from the table and the joined column list, so ("T", "a", "b")
        // gives T(a,b) and the statement CREATE INDEX IF NOT EXISTS 'indexing_T(a,b)' ON T(a,b).
        // The single quotes let the parentheses and comma sit inside the name. The same arguments
        // always give the same name, so IF NOT EXISTS makes a second run a no-op. With no columns
        // the text becomes T(), which SQLite's grammar rejects. Guava's Joiner throws
        // NullPointerException on a null column.
        String tableNameAndColumns = tableName + "(" + Joiner.on(",").join(columns) + ")";
        return "CREATE INDEX IF NOT EXISTS 'indexing_" + tableNameAndColumns + "' " +
                "ON " + tableNameAndColumns;
    }

    /** e.g. "CREATE INDEX 'dbName' ON tableName(columns)" */
    public static String buildCreateIndex(String dbName, String tableName, String columnsSql) {
        // There is no IF NOT EXISTS, so running this again on a database that already holds an
        // index of that name fails. The first argument becomes the quoted index name. columnsSql
        // is copied verbatim between the parentheses, which is how callers pass composite keys
        // such as "skuGuid, language".
        return "CREATE INDEX '" + dbName + "' ON " + tableName+ "(" + columnsSql + ")";
    }

    /**
     * Returns the array that the compiler builds from the listed names, without copying it. The
     * column classes below use it to declare their public columns arrays, so a write to an element
     * of one of those arrays is seen by every reader.
     */
    public static String[] asColumnArray(String... columns) {
        return columns;
    }

    /**
     * One constant per table. Each stores the name used in SQL, the full CREATE TABLE statement,
     * and the CREATE INDEX statements to run after it. The table name is written twice, once as
     * tableName and once inside the statement text, and nothing checks that the two agree.
     */
    public enum DatabaseTable {

        /**
         * Most statements are literal column lists closed by the concatenated ");". In tables with
         * an _id INTEGER PRIMARY KEY AUTOINCREMENT column, SQLite assigns ids that are never
         * reused, even after rows are deleted.
         */
        TEMPLATE_METADATA_CACHE("TemplateMetadataCache",
                "CREATE TABLE TemplateMetadataCache (_id INTEGER PRIMARY KEY AUTOINCREMENT,Tid BIGINT,JsonString TEXT,IsNew INT" + ");", emptyIndexes),
        NOTICE_CACHE("NoticeCache",
                "CREATE TABLE NoticeCache (_id INTEGER PRIMARY KEY AUTOINCREMENT,Nindex BIGINT,JsonString TEXT" + ");", emptyIndexes),
        /**
         * The UNIQUE clause with ON CONFLICT REPLACE means that inserting a row whose PatternGUID,
         * PaletteGUID, PaletteColorIndex and Source all match an existing row deletes the old row
         * and stores the new one, which gets a fresh _id. Two rows that differ only in Source both
         * remain.
         */
        PATTERN_PALETTE_INFO("PatternPaletteInfo",
                "CREATE TABLE PatternPaletteInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,PatternGUID TEXT,PaletteGUID TEXT,PaletteColorIndex TEXT,Source TEXT,Type TEXT,ColorCount Integer,ColorIntensities TEXT,Radius TEXT,HiddenIntensity TEXT,extra TEXT,Version REAL, UNIQUE (PatternGUID, PaletteGUID, PaletteColorIndex, Source) ON CONFLICT REPLACE" + ");", PatternPaletteInfoColumns.indexes),
        /**
         * is_premium and is_nft default to 0, so inserts that omit them store 0. The other columns
         * have no defaults and store NULL when omitted.
         */
        PATTERN_INFO("PatternInfo",
                "CREATE TABLE PatternInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,GUID TEXT,PatternType TEXT,Name TEXT,ThumbPath TEXT,Source TEXT,SupportMode TEXT,Version REAL,ColorImagePath TEXT,ToolImagePath TEXT,IsNew INTEGER,SkuGUID TEXT,ExtraData TEXT,ExtStr1 TEXT,ExtStr2 TEXT,ExtStr3 TEXT,ExtInt1 INTEGER,ExtInt2 INTEGER,ExtInt3 INTEGER,TextureSupportedMode TEXT,HiddenInRoom TEXT,Positions INTEGER,is_premium INTEGER DEFAULT 0,is_nft INTEGER DEFAULT 0" + ");", PatternInfoColumns.indexes),
        PALETTE_INFO("PaletteInfo",
                "CREATE TABLE PaletteInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,GUID TEXT,ColorSetGUID TEXT,ColorCount TEXT,Name TEXT,Thumbnail TEXT,Source TEXT,Version REAL,PaletteOrder TEXT,isNew INTEGER,SkuGUID TEXT,ExtraData TEXT,Ext1 TEXT,Ext2 TEXT,Ext3 TEXT,Ext4 TEXT,Ext5 TEXT" + ");", PaletteInfoColumns.indexes),
        MASK_INFO("MaskInfo",
                "CREATE TABLE MaskInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,PatternId TEXT,MaskOrder TEXT,MaskPath TEXT,ExtraData TEXT,Ext_1 TEXT,Ext_2 TEXT,ObbPath TEXT,OccluderPath TEXT, HairWarpingStrength INTEGER" + ");", MaskInfoColumns.indexes),
        TATTOO_MASK_INFO("TattooMaskInfo",
                "CREATE TABLE TattooMaskInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,PatternId TEXT,TattooMaskOrder TEXT,TattoMaskPath TEXT,ExtraData TEXT,Ext_1 TEXT,Ext_2 TEXT" + ");", emptyIndexes),
        COLOR_INFO("ColorInfo",
                "CREATE TABLE ColorInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,Set_GUID TEXT,PatternType TEXT,Color TEXT,Intensity TEXT,Source TEXT,ExtraData TEXT,Ext_1 TEXT,Ext_2 TEXT" + ");", ColorInfoColumns.indexes),
        LOOK_INFO("LookInfo",
                "CREATE TABLE LookInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,GUID TEXT,Version REAL,Name TEXT,Description TEXT,ThumbImage TEXT,PreviewImage TEXT,Source TEXT,SupportMode TEXT,IsNew INTEGER,ExtraData TEXT,ExtStr1 TEXT,ExtStr2 TEXT,ExtStr3 TEXT,ExtInt1 INTEGER,ExtInt2 INTEGER,ExtInt3 INTEGER" + ");", LookInfoColumns.indexes),
        EFFECT_INFO("EffectInfo",
                "CREATE TABLE EffectInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,GUID TEXT,PresetGUID TEXT,PatternGUID TEXT,EffectType TEXT,ColorCount TEXT,ColorSetGUID TEXT,Intensity TEXT,ListOrder TEXT,ExtraData TEXT,Ext_1 TEXT,Ext_2 TEXT" + ");", EffectInfoColumns.indexes),
        CATEGORY_METADATA_CACHE("CategoryMetadataCache",
                "CREATE TABLE CategoryMetadataCache (_id INTEGER PRIMARY KEY AUTOINCREMENT,BCid BIGINT,JsonString TEXT,Ext_1 TEXT,Ext_2 TEXT" + ");", emptyIndexes),
        FILM_METADATA_CACHE("FilmMetadataCache",
                "CREATE TABLE FilmMetadataCache (_id INTEGER PRIMARY KEY AUTOINCREMENT,Cid BIGINT,Findex BIGINT,JsonString TEXT,Ext_1 TEXT,Ext_2 TEXT" + ");", emptyIndexes),

        /**
         * The CREATE TABLE text comes from MakeupTemplateFileInfoColumns.createTableSql, so
         * building this constant initializes that class.
         */
        MAKEUP_TEMPLATE_FILE_INFO("MakeupTemplateFileInfo",
                MakeupTemplateFileInfoColumns.createTableSql(), emptyIndexes),
        MAKEUP_CATEGORY_CACHE("MakeupCategoryCache",
                "CREATE TABLE MakeupCategoryCache (_id INTEGER PRIMARY KEY AUTOINCREMENT,MCid BIGINT,JsonString TEXT,Ext_1 TEXT,Ext_2 TEXT" + ");", emptyIndexes),
        MAKEUP_ITEM_CACHE("MakeupItemCache",
                "CREATE TABLE MakeupItemCache (_id INTEGER PRIMARY KEY AUTOINCREMENT,MIid BIGINT,Cid BIGINT,JsonString TEXT,Ext_1 TEXT,Ext_2 TEXT" + ");", emptyIndexes),
        /**
         * IsDeleted defaults to 0 when an insert leaves it out. Skuid has no uniqueness
         * constraint, so repeated inserts add rows.
         */
        SKU_METADATA_CACHE("SkuCache",
        "CREATE TABLE SkuCache (_id INTEGER PRIMARY KEY AUTOINCREMENT,Skuid BIGINT,SkuType TEXT,SkuStartDate BIGINT,SkuEndDate BIGINT,JsonString TEXT,Ext_1 TEXT,IsDeleted INTEGER DEFAULT 0,Ext_2 TEXT" + ");",
                emptyIndexes),
        /**
         * The constant's name and its table name differ: both the SQL and the tableName field use
         * "PelneVelInfo". This table has no _id column, so its rows are identified only by
         * SQLite's implicit rowid.
         */
        LOOK_CATEGORY_INFO("PelneVelInfo",
                "CREATE TABLE PelneVelInfo (GUID TEXT,Type TEXT,Category TEXT,ExtStr1 TEXT,ExtStr2 TEXT,ExtInt1 INTEGER,ExtInt2 INTEGER" + ");", emptyIndexes),
        /**
         * UNIQUE (Lang, Name) ON CONFLICT REPLACE keeps one Value per language and name. Writing
         * ("en", "title", "B") over an existing ("en", "title", "A") replaces that row instead of
         * adding a second one.
         */
        LOCALIZATION_INFO("LocalizationInfo",
                "CREATE TABLE LocalizationInfo (Lang TEXT,Name TEXT,Value TEXT,ExtStr1 TEXT,ExtStr2 TEXT,ExtInt1 INTEGER,ExtInt2 INTEGER, UNIQUE (Lang, Name) ON CONFLICT REPLACE" + ");", emptyIndexes),
        STYLE_INFO("StyleInfo",
                "CREATE TABLE StyleInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,GUID TEXT,ExtraData TEXT,Ext1 TEXT,Ext2 TEXT,Ext3 TEXT,Ext4 TEXT,Ext5 TEXT" + ");", emptyIndexes),
        PALETTE_STYLE_INFO("PaletteStyleInfo",
                "CREATE TABLE PaletteStyleInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,palette_guid TEXT,style_guid TEXT,inner_ratio TEXT,feather_strength TEXT,intensity TEXT" + ");", emptyIndexes),
        CONTEST_CACHE("ContestCache",
                "CREATE TABLE ContestCache (_id INTEGER PRIMARY KEY AUTOINCREMENT,ContestId BIGINT,ContestGUID TEXT,ContestEndDate BIGINT,JsonString TEXT,Ext_1 TEXT,Ext_2 TEXT" + ");", emptyIndexes),
        EVENT_TEMPLATE("EventTemplate",
                "CREATE TABLE EventTemplate (_id INTEGER PRIMARY KEY AUTOINCREMENT,EventId TEXT,TemplateGUID TEXT" + ");", emptyIndexes),

        /**
         * SkuGuid is a TEXT PRIMARY KEY with no conflict clause. Inserting a second row with an
         * existing SkuGuid therefore fails with a constraint error, unless the statement itself
         * chooses REPLACE or IGNORE.
         */
        SKU_UPDATE_CACHE("SkuUpdateCache",
                "CREATE TABLE SkuUpdateCache (SkuGuid TEXT PRIMARY KEY,SkuType TEXT,SkuStartDate BIGINT,SkuEndDate BIGINT,JsonString TEXT" + ");", emptyIndexes),
        /**
         * UNIQUE (SkuGuid, language) has no ON CONFLICT clause, so SQLite's default ABORT applies:
         * a duplicate pair makes the insert fail rather than replace the row. The same SkuGuid may
         * appear once per language.
         */
        SKU_METADATA_TABLE("SkuMetadata",
                "CREATE TABLE SkuMetadata (_id INTEGER PRIMARY KEY AUTOINCREMENT,SkuGuid TEXT,language TEXT,SkuType TEXT,SkuStartDate BIGINT,SkuEndDate BIGINT,IsDeleted INTEGER DEFAULT 0,JsonString TEXT,sourceType TEXT, UNIQUE (SkuGuid, language)" + ");", SkuMetadataColumns.indexes),
        /**
         * Same uniqueness rule as SkuMetadata: one row per SkuGuid and language, and duplicates
         * are rejected.
         */
        SKU_UPDATE_TABLE("SkuUpdateDao",
                "CREATE TABLE SkuUpdateDao (_id INTEGER PRIMARY KEY AUTOINCREMENT,SkuGuid TEXT,language TEXT,JsonString TEXT, UNIQUE (SkuGuid, language)" + ");", SkuUpdateDaoColumns.indexes),
        
        // Favorite
        FAVORITE_LOOK_TABLE("FavoriteLook",
        "CREATE TABLE FavoriteLook (_id INTEGER PRIMARY KEY AUTOINCREMENT,GUID TEXT" + ");", emptyIndexes),
        /**
         * GUID and EffectType carry no uniqueness constraint, so the same pair can be stored more
         * than once.
         */
        FAVORITE_PALETTE_TABLE("FavoritePalette",
        "CREATE TABLE FavoritePalette (_id INTEGER PRIMARY KEY AUTOINCREMENT,GUID TEXT,EffectType TEXT" + ");", emptyIndexes),
                
        // Collection and SkuSet
        MAKEUP_COLLECTION("MakeupCollection",
                "CREATE TABLE MakeupCollection (CollectionGUID TEXT NOT NULL PRIMARY KEY,CollectionMeta TEXT DEFAULT '',is_read INTEGER DEFAULT 0,CollectionSummaryMeta TEXT DEFAULT ''" + ");", emptyIndexes),
        /**
         * CollectionGUID must be non-null, but no FOREIGN KEY ties it to MakeupCollection rows.
         * The text columns default to '', so omitted values read back as empty strings, not NULL.
         */
        MAKEUP_COLLECTION_SUB_ITEM("MakeupCollectionSubItem",
                "CREATE TABLE MakeupCollectionSubItem (_id INTEGER PRIMARY KEY AUTOINCREMENT,CollectionGUID TEXT NOT NULL,ApiType TEXT DEFAULT '',Type TEXT DEFAULT '',GUID TEXT DEFAULT '',SkuGUID TEXT DEFAULT '',SkuItemGUID TEXT DEFAULT '',CollectionSubItemMeta TEXT DEFAULT ''" + ");", emptyIndexes),
        /**
         * SkuSetID is the TEXT NOT NULL primary key, so each set is one row and a repeated id
         * fails to insert. LastModified has no default and is NULL when omitted.
         */
        SKU_SET("SkuSet",
                "CREATE TABLE SkuSet (SkuSetID TEXT NOT NULL PRIMARY KEY,Type TEXT DEFAULT '',Vendor TEXT DEFAULT '',CustomerId TEXT DEFAULT '',LastModified BIGINT,MakeupVersion INTEGER DEFAULT 0,Metadata TEXT DEFAULT '',IsDeleted INTEGER DEFAULT 0"+ ");", emptyIndexes),
        /**
         * Rows are keyed by the triple SkuSetId, SkuGuid, ItemGuid with REPLACE, so re-inserting
         * the same triple overwrites Metadata. SkuGuid and ItemGuid default to '', so rows that
         * omit them collide on the empty string and replace one another.
         */
        SKU_SET_ITEM("SkuSetItem",
                "CREATE TABLE SkuSetItem (SkuSetId TEXT NOT NULL,SkuGuid TEXT DEFAULT '',ItemGuid TEXT DEFAULT '',Metadata TEXT DEFAULT ''," +
                        " UNIQUE (SkuSetId, SkuGuid, ItemGuid) ON CONFLICT REPLACE" + ");", emptyIndexes),
        /**
         * Same replace-on-duplicate rule, keyed by SkuSetId and PatternGuid.
         */
        SKU_SET_SUPPORTED_PATTERN("SkuSetSupportedPattern",
                "CREATE TABLE SkuSetSupportedPattern (SkuSetId TEXT NOT NULL,PatternGuid TEXT DEFAULT '',Metadata TEXT DEFAULT ''," +
                        " UNIQUE (SkuSetId, PatternGuid) ON CONFLICT REPLACE" + ");", emptyIndexes),

        // Sku/item
        SKU("Sku", "CREATE TABLE Sku (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "skuId BIGINT DEFAULT -1," +
                "skuGuid TEXT NOT NULL," +
                "name TEXT," +
                "longName TEXT," +
                "isDefault INTEGER DEFAULT 0," +
                "vendor TEXT," +
                "startDate BIGINT," +
                "endDate BIGINT," +
                "featureType TEXT," +
                "featureSubtype TEXT," +
                "lastModified INTEGER DEFAULT -1," +
                "info TEXT," +
                "customerId BIGINT DEFAULT -1," +
                "isDeleted INTEGER DEFAULT 0," +
                "extraInfo TEXT," +
                "subItems TEXT," +
                "hide INTEGER DEFAULT 0," +
                "sourceCustomerId TEXT," +
                "sourceVendor TEXT," +
                "language TEXT," +
                "sourceType TEXT," +
                "supportMode INTEGER DEFAULT 1," +
                "UNIQUE (skuGuid,language) ON CONFLICT REPLACE" + ");", SkuColumns.indexes),
        /**
         * Five TEXT NOT NULL columns have no defaults: itemThumbnailPath,
         * itemThumbnailIndexedPath, displayColorList, itemName and itemLongName. An insert that
         * omits any of them, or passes null, fails. UNIQUE (skuGuid, itemGuid, language) has no
         * conflict clause, so duplicates are rejected, whereas the Sku table's (skuGuid, language)
         * key replaces the existing row.
         */
        SKU_ITEM("SkuItem", "CREATE TABLE SkuItem (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "itemGuid TEXT," +
                "skuGuid TEXT," +
                "isHot INTEGER DEFAULT 0," +
                "freeSampleUrl TEXT," +
                "shoppingUrl TEXT," +
                "moreInfoUrl TEXT," +
                "shadeId TEXT," +
                "isDeleted INTEGER DEFAULT 0," +
                "language TEXT," +
                "sourceType TEXT," +
                "itemThumbnailPath TEXT NOT NULL," +
                "itemThumbnailIndexedPath TEXT NOT NULL," +
                "displayColorList TEXT NOT NULL," +
                "itemName TEXT NOT NULL," +
                "itemLongName TEXT NOT NULL," +
                "isIntensitySliderHidden INTEGER DEFAULT 0," +
                "isRadiusSliderHidden INTEGER DEFAULT 0," +
                "isHiddenIntensitySliderHidden INTEGER DEFAULT 0," +
                "isShineIntensitySliderHidden TEXT," +
                "isOmbreLineOffsetSliderHidden TEXT," +
                "isOmbreRangeSliderHidden TEXT," +
                "UNIQUE (skuGuid,itemGuid,language)" + ");", SkuItemColumns.indexes),

        /**
         * One row per productGuid: a new row for a known productGuid replaces the old one and gets
         * a new _id.
         */
        PRODUCT_MASK_LIST("ProductMaskList",
                "CREATE TABLE ProductMaskList (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "productGuid TEXT," +
                        "lastModified INTEGER," +
                        "featureType TEXT," +
                        "UNIQUE (productGuid) ON CONFLICT REPLACE" + ");", ProductMaskListColumns.indexes),
        /**
         * Keyed by productGuid and skuGuid together, so a product can hold one row per skuGuid.
         */
        PRODUCT_MASK_DETAILS("ProductMaskDetail",
                "CREATE TABLE ProductMaskDetail (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "productGuid TEXT," +
                        "skuGuid TEXT," +
                        "lastModified INTEGER," +
                        "featureType TEXT," +
                        "UNIQUE (productGuid,skuGuid) ON CONFLICT REPLACE" + ");", ProductMaskDetailColumns.indexes),

        // Look Tree
        LOOK_TREE_CATEGORY("CydaTroCategory", CydaTroCategoryTable.createTableStatement, CydaTroCategoryTable.indexes),
        /**
         * The statement and index list come from CydaTroLookTable, whose static fields are
         * computed by the shared CydaTroLookColumns builders when this constant is initialized.
         */
        LOOK_TREE_LOOK("CydaTroLook", CydaTroLookTable.createTableStatement, CydaTroLookTable.indexes),
        /**
         * The mapping table pairs a categoryId with a lookId; its builders are shared with the Nft
         * variant below.
         */
        LOOK_TREE_MAPPING("CydaTroMapping", CydaTroMappingTable.createTableStatement, CydaTroMappingTable.indexes),

        // nft CydaTro
        NFT_LOOK_TREE_CATEGORY("NftCydaTroCategory",NftCydaTroCategoryTable.createTableStatement, NftCydaTroCategoryTable.indexes),
        /**
         * Same schema as CydaTroLook under another table name. Its index name carries the nft_
         * prefix, because SQLite index names must be unique across the whole database.
         */
        NFT_LOOK_TREE_LOOK("NftCydaTroLook",NftCydaTroLookTable.createTableStatement,NftCydaTroLookTable.indexes),
        /**
         * Same mapping schema as CydaTroMapping, with the nft_-prefixed index name.
         */
        NFT_LOOK_TREE_MAPPING("NftCydaTroMapping",NftCydaTroMappingTable.createTableStatement,NftCydaTroMappingTable.indexes),

        // Effect Pack
        EFFECT_PACK_TREE("EffectPackTree",
                "CREATE TABLE EffectPackTree (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "guid TEXT NOT NULL," +
                        "usageType TEXT," +
                        "supportedTypes INTEGER," +
                        "lastModified INTEGER," +
                        "UNIQUE (guid) ON CONFLICT REPLACE" + ");",
                EffectPackTreeColumns.indexes),
        /**
         * The guid index comes from createIndexIfNotExists, so that statement can run again
         * without error. guid is NOT NULL and unique with replace.
         */
        EFFECT_PACK_METADATA("EffectPackMetadata",
                "CREATE TABLE EffectPackMetadata (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "guid TEXT NOT NULL," +
                        "usageType TEXT," +
                        "supportedTypes INTEGER," +
                        "name TEXT," +
                        "thumbnail TEXT," +
                        "downloadFileSize INTEGER," +
                        "downloadUrl TEXT," +
                        "downloadChecksum TEXT," +
                        "publishDate TEXT," +
                        "promotionEndDate TEXT," +
                        "expiredDate TEXT," +
                        "lastModified INTEGER," +
                        "UNIQUE (guid) ON CONFLICT REPLACE" + ");",
                EffectPackMetadataColumns.indexes),
        /**
         * Items are unique per (guid, packGuid) pair with replace, so the same item guid can exist
         * under different packs.
         */
        EFFECT_PACK_ITEM_METADATA("EffectPackItemMetadata",
                "CREATE TABLE EffectPackItemMetadata (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "guid TEXT NOT NULL," +
                        "packGuid TEXT NOT NULL," +
                        "title TEXT," +
                        "description TEXT," +
                        "note TEXT," +
                        "thumbnail TEXT," +
                        "UNIQUE (guid,packGuid) ON CONFLICT REPLACE" + ");",
                EffectPackItemMetadataColumns.indexes),
        /**
         * rootFolder is TEXT NOT NULL with no default, so every insert must supply it. isDeleted
         * has no default and stays NULL when omitted.
         */
        EFFECT_PACK_INFO("EffectPackInfo",
                "CREATE TABLE EffectPackInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "guid TEXT NOT NULL," +
                        "usageType TEXT," +
                        "supportedTypes INTEGER," +
                        "publishDate TEXT," +
                        "promotionEndDate TEXT," +
                        "expiredDate TEXT," +
                        "rootFolder TEXT NOT NULL," +
                        "uiData TEXT," +
                        "isDeleted INTEGER," +
                        "UNIQUE (guid) ON CONFLICT REPLACE" + ");",
                EffectPackInfoColumns.indexes),
        /**
         * Same rootFolder rule as EffectPackInfo, and the same (guid, packGuid) replace key as
         * EffectPackItemMetadata.
         */
        EFFECT_PACK_ITEM_INFO("EffectPackItemInfo",
                "CREATE TABLE EffectPackItemInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "guid TEXT NOT NULL," +
                        "packGuid TEXT NOT NULL," +
                        "rootFolder TEXT NOT NULL," +
                        "uiData TEXT," +
                        "engineData TEXT," +
                        "templateFormat INTEGER," +
                        "UNIQUE (guid,packGuid) ON CONFLICT REPLACE" + ");",
                EffectPackItemInfoColumns.indexes),
        /**
         * There is no UNIQUE clause, so inserting the same packGuid and lang twice leaves two
         * rows. Both columns must be non-null.
         */
        EFFECT_PACK_I18N_INFO("EffectPackI18nInfo",
                "CREATE TABLE EffectPackI18nInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "packGuid TEXT NOT NULL," +
                        "lang TEXT NOT NULL," +
                        "name TEXT" + ");",
                EffectPackI18nInfoColumns.indexes),
        /**
         * Also has no UNIQUE clause; guid, packGuid and lang are all NOT NULL.
         */
        EFFECT_PACK_ITEM_I18N_INFO("EffectPackItemI18nInfo",
                "CREATE TABLE EffectPackItemI18nInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "guid TEXT NOT NULL," +
                        "packGuid TEXT NOT NULL," +
                        "lang TEXT NOT NULL," +
                        "title TEXT," +
                        "description TEXT" + ");",
                EffectPackItemI18nInfoColumns.indexes),

        /**
         * The same name string serves as tableName and appears inside the statement, so code that
         * finds this table through tableName matches what was created. guid is unique with
         * replace, and rootFolder must be supplied.
         */
        BACKGROUND_INFO("BackgruondInfo",
                "CREATE TABLE BackgruondInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "guid TEXT NOT NULL," +
                        "usageType TEXT," +
                        "expiredDate TEXT," +
                        "rootFolder TEXT NOT NULL," +
                        "version INT," +
                        "data TEXT," +
                        "isDeleted INTEGER," +
                        "UNIQUE (guid) ON CONFLICT REPLACE" + ");",
                BackgroundInfoColumns.indexes),
        /**
         * Like EffectPackMetadata: guid is NOT NULL and unique with replace, and its index is
         * created with IF NOT EXISTS.
         */
        BACKGROUND_METADATA("BackgroundMetadata",
        "CREATE TABLE BackgroundMetadata (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "guid TEXT NOT NULL," +
                "usageType TEXT," +
                "name TEXT," +
                "thumbnail TEXT," +
                "downloadFileSize INTEGER," +
                "downloadUrl TEXT," +
                "downloadChecksum TEXT," +
                "publishDate TEXT," +
                "expiredDate TEXT," +
                "lastModified INTEGER," +
                "UNIQUE (guid) ON CONFLICT REPLACE" + ");",
        BackgroundMetadataColumns.indexes),

        /**
         * Guid has no UNIQUE constraint here, so repeated inserts with the same Guid add rows.
         */
        ANIMATED_CATEGORY("AnimatedCategory",
                "CREATE TABLE AnimatedCategory (_id INTEGER PRIMARY KEY AUTOINCREMENT,Guid TEXT,JsonString TEXT,isNew INT,LastModified INTEGER" + ");", AnimatedCategoryColumns.indexes),
        /**
         * This literal matches exactly what
         * AnimatedCategoryTemplateColumns.createTableSql("AnimatedCategoryTemplate") returns.
         * Editing one without the other lets them diverge.
         */
        ANIMATED_CATEGORY_TEMPLATE("AnimatedCategoryTemplate",
                "CREATE TABLE AnimatedCategoryTemplate (_id INTEGER PRIMARY KEY AUTOINCREMENT,CategoryGuid TEXT,TemplateGuid TEXT,TemplateLayout TEXT" + ");", AnimatedCategoryTemplateColumns.indexes),
        /**
         * The constant ANIMATED_TEMPLATE_METADATA maps to the table QuaviRioMetadata; its column
         * names live in QuaviRioMetadataColumns.
         */
        ANIMATED_TEMPLATE_METADATA("QuaviRioMetadata",
                "CREATE TABLE QuaviRioMetadata (_id INTEGER PRIMARY KEY AUTOINCREMENT,Tid BIGINT,JsonString TEXT,IsNew INT,Guid TEXT" + ");", QuaviRioMetadataColumns.indexes),
        /**
         * The columns of QuaviRioFileInfo are listed, in the same order, in
         * QuaviRioFileInfoColumns.
         */
        ANIMATED_TEMPLATE_FILE_INFO("QuaviRioFileInfo",
                "CREATE TABLE QuaviRioFileInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,Tid BIGINT,Guid TEXT,Stamp BIGINT,FolderPath TEXT,TemplateType TEXT,CollageType TEXT,CollageLayout TEXT,CollageSourceAmount INT" + ");", QuaviRioFileInfoColumns.indexes),

        //Look sharing for looks created by user
        LOOK_SHARED_INFO("SharedUserCreatedLookInfo",
                "CREATE TABLE SharedUserCreatedLookInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,LookGuid TEXT,LookUrl TEXT,ThumbnailUrl TEXT,AuthorUserId INTEGER,PostId INTEGER" + ");", SharedLookInfoColumns.indexes),
        /**
         * This lone semicolon ends the constant list, which Java requires before the enum's fields
         * and methods.
         */
        ;

        /**
         * The name used in SQL for this table. Read this field rather than the constant's name,
         * which can differ: LOOK_CATEGORY_INFO maps to "PelneVelInfo".
         */
        public final String tableName;
        /**
         * The complete CREATE TABLE statement, including the closing ");". It has no IF NOT
         * EXISTS, so running it on a database that already holds the table fails.
         */
        public final String createTableCommand;

        /**
         * Package-private CREATE INDEX statements for this table, one full statement per element;
         * the collection may be empty. They require the table to exist, so they must run after
         * createTableCommand. Several constants share the same emptyIndexes instance.
         */
        final Collection<String> createIndexCommand;

        /**
         * Stores the given references as they are: the index collections are the lists owned by
         * the column classes, not copies.
         */
        DatabaseTable(String tableName, String createCommand, Collection<String> createIndexCommand) {
            this.tableName = tableName;
            this.createTableCommand = createCommand;
            this.createIndexCommand = createIndexCommand;
        }

        /**
         * Returns a new array on each call, holding every constant in declaration order, so a
         * caller may reorder or overwrite it without affecting anyone else. The list is written
         * out by hand, so a new constant must also be added here to be included.
         */
        public static DatabaseTable[] allTables() {
            return new DatabaseTable[]{
                    TEMPLATE_METADATA_CACHE,
                    NOTICE_CACHE,
                    PATTERN_PALETTE_INFO,
                    PATTERN_INFO,
                    PALETTE_INFO,
                    MASK_INFO,
                    TATTOO_MASK_INFO,
                    COLOR_INFO,
                    LOOK_INFO,
                    EFFECT_INFO,
                    CATEGORY_METADATA_CACHE,
                    FILM_METADATA_CACHE,
                    MAKEUP_TEMPLATE_FILE_INFO,
                    MAKEUP_CATEGORY_CACHE,
                    MAKEUP_ITEM_CACHE,
                    SKU_METADATA_CACHE,
                    LOOK_CATEGORY_INFO,
                    LOCALIZATION_INFO,
                    STYLE_INFO,
                    PALETTE_STYLE_INFO,
                    CONTEST_CACHE,
                    EVENT_TEMPLATE,
                    SKU_UPDATE_CACHE,
                    SKU_METADATA_TABLE,
                    SKU_UPDATE_TABLE,
                    FAVORITE_LOOK_TABLE,
                    FAVORITE_PALETTE_TABLE,
                    MAKEUP_COLLECTION,
                    MAKEUP_COLLECTION_SUB_ITEM,
                    SKU_SET,
                    SKU_SET_ITEM,
                    SKU_SET_SUPPORTED_PATTERN,
                    SKU,
                    SKU_ITEM,
                    PRODUCT_MASK_LIST,
                    PRODUCT_MASK_DETAILS,
                    LOOK_TREE_CATEGORY,
                    LOOK_TREE_LOOK,
                    LOOK_TREE_MAPPING,
                    NFT_LOOK_TREE_CATEGORY,
                    NFT_LOOK_TREE_LOOK,
                    NFT_LOOK_TREE_MAPPING,
                    EFFECT_PACK_TREE,
                    EFFECT_PACK_METADATA,
                    EFFECT_PACK_ITEM_METADATA,
                    EFFECT_PACK_INFO,
                    EFFECT_PACK_ITEM_INFO,
                    EFFECT_PACK_I18N_INFO,
                    EFFECT_PACK_ITEM_I18N_INFO,
                    BACKGROUND_INFO,
                    BACKGROUND_METADATA,
                    ANIMATED_CATEGORY,
                    ANIMATED_CATEGORY_TEMPLATE,
                    ANIMATED_TEMPLATE_METADATA,
                    ANIMATED_TEMPLATE_FILE_INFO,
                    LOOK_SHARED_INFO,
            };
        }

    }


    /* Table Column */

    public abstract static class MakeupTemplateFileInfoColumns implements BaseColumns {
        /**
         * Stays null until columnNames first runs, then holds the array that call returned. The
         * field is public and not final, so any code that assigns it changes what later calls
         * return.
         */
        public static String[] cachedColumns;

        /**
         * Starts with BaseColumns._ID, which is "_id", as the autoincrementing key. createTableSql
         * wraps this text, and columnNames lists the same columns without _id, in the same order.
         */
        public static String columnDefinitions() {
            return  _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "Tid BIGINT," +
                    "GUID TEXT," +
                    "Stamp BIGINT," +
                    "FolderPath TEXT," +
                    "TemplateType INT," +
                    "PublishDate BIGINT," +
                    "ExpiredDate BIGINT," +
                    "IsNew INT," +
                    "Ext_1 TEXT," +
                    "Ext_2 TEXT," +
                    "Ext_3 INT," +
                    "Ext_4 INT";
        }

        /**
         * Yields "CREATE TABLE MakeupTemplateFileInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,Tid
         * BIGINT,...,Ext_4 INT);", the statement that MAKEUP_TEMPLATE_FILE_INFO stores.
         */
        public static String createTableSql() {
            return "CREATE TABLE MakeupTemplateFileInfo (" + columnDefinitions() + ");";
        }

        // Built once and cached
        public static String[] columnNames() {
            // Reads the field once into a local, so the null test and the return use the same
            // value. The first call falls through and builds the list.
            String[] columns = cachedColumns;
            if (columns != null) {
                return columns;
            }
            ArrayList<String> list = new ArrayList<>();
            list.add("Tid");
            list.add("GUID");
            list.add("Stamp");
            list.add("FolderPath");
            list.add("TemplateType");
            list.add("PublishDate");
            list.add("ExpiredDate");
            list.add("IsNew");
            list.add("Ext_1");
            list.add("Ext_2");
            list.add("Ext_3");
            list.add("Ext_4");
            // The assignment both fills the cache and yields the array, so later calls return this
            // same instance. A caller that modifies it changes it for every later caller.
            return cachedColumns = list.toArray(new String[list.size()]);
        }
    }

    /**
     * Same lazy-cache pattern for the FilmMetadataCache columns, without _id.
     */
    public abstract static class FilmMetadataCacheColumns implements BaseColumns {
        public static String[] cachedColumns;

        public static String[] columnNames() {
            String[] columns = cachedColumns;
            if (columns != null) {
                return columns;
            }
            ArrayList<String> list = new ArrayList<>();
            list.add("Cid");
            list.add("Findex");
            list.add("JsonString");
            list.add("Ext_1");
            list.add("Ext_2");
            return cachedColumns = list.toArray(new String[list.size()]);
        }
    }

    /**
     * Same lazy-cache pattern, listing the CategoryMetadataCache columns in table order.
     */
    public abstract static class CategoryMetadataCacheColumns implements BaseColumns {
        public static String[] cachedColumns;

        public static String[] columnNames() {
            String[] columns = cachedColumns;
            if (columns != null) {
                return columns;
            }
            ArrayList<String> list = new ArrayList<>();
            list.add("BCid");
            list.add("JsonString");
            list.add("Ext_1");
            list.add("Ext_2");
            return cachedColumns = list.toArray(new String[list.size()]);
        }
    }

    /**
     * Same lazy-cache pattern for the three non-_id columns of TemplateMetadataCache.
     */
    public abstract static class TemplateMetadataCacheColumns implements BaseColumns {
        public static String[] cachedColumns;

        public static String[] columnNames() {
            String[] columns = cachedColumns;
            if (columns != null) {
                return columns;
            }
            ArrayList<String> list = new ArrayList<>();
            list.add("Tid");
            list.add("JsonString");
            list.add("IsNew");
            return cachedColumns = list.toArray(new String[list.size()]);
        }
    }

    /**
     * Index statements for PatternPaletteInfo, built when this class is initialized, which happens
     * as the PATTERN_PALETTE_INFO constant is created. Arrays.asList gives a fixed-size list: add
     * and remove throw, while set would change the shared list.
     */
    public static class PatternPaletteInfoColumns implements BaseColumns {
        public static final List<String> indexes = Arrays.asList(
                createIndexSql("index_pattern_palette_pattern_guid", "PatternPaletteInfo", "PatternGUID"),
                createIndexSql("index_pattern_palette_palette_guid", "PatternPaletteInfo", "PaletteGUID"),
                createIndexSql("index_pattern_palette_palette_color_index", "PatternPaletteInfo", "PaletteColorIndex")
        );

        /**
         * Unlike the cached variants, builds a new array on each call, so callers can modify the
         * result freely.
         */
        public static String[] columnNames() {
            return new String[]{
                    "PatternGUID",
                    "PaletteGUID",
                    "PaletteColorIndex",
                    "Source",
                    "Type",
                    "ColorCount",
                    "ColorIntensities",
                    "Radius",
                    "HiddenIntensity",
                    "extra",
                    "Version"
            };
        }
    }

    /**
     * Three single-column indexes, on GUID, PatternType and SkuGUID. Each is a plain CREATE INDEX,
     * which fails if it is run again on an existing database.
     */
    public abstract static class PatternInfoColumns implements BaseColumns {
        public static final List<String> indexes = Arrays.asList(
                createIndexSql("index_pattern_guid", "PatternInfo", "GUID"),
                createIndexSql("index_pattern_type", "PatternInfo", "PatternType"),
                createIndexSql("index_pattern_sku_guid", "PatternInfo", "SkuGUID")
        );

        public static String[] columnNames() {
            return new String[]{
                    "GUID",
                    "PatternType",
                    "Name",
                    "ThumbPath",
                    "Source",
                    "SupportMode",
                    "Version",
                    "ColorImagePath",
                    "ToolImagePath",
                    "IsNew",
                    "SkuGUID",
                    "ExtraData",
                    "ExtStr1",
                    "ExtStr2",
                    "ExtStr3",
                    "ExtInt1",
                    "ExtInt2",
                    "ExtInt3",
                    "TextureSupportedMode",
                    "HiddenInRoom",
                    "Positions",
                    "is_premium",
                    "is_nft"
            };
        }
    }

    /**
     * The indexes cover PresetGUID and PatternGUID; no index here covers GUID.
     */
    public abstract static class EffectInfoColumns implements BaseColumns {
        public static final List<String> indexes = Arrays.asList(
                createIndexSql("index_effect_preset_guid", "EffectInfo", "PresetGUID"),
                createIndexSql("index_effect_pattern_guid", "EffectInfo", "PatternGUID")
        );

        public static String[] columnNames() {
            return new String[]{
                    "GUID",
                    "PresetGUID",
                    "PatternGUID",
                    "EffectType",
                    "ColorCount",
                    "ColorSetGUID",
                    "Intensity",
                    "ListOrder",
                    "ExtraData",
                    "Ext_1",
                    "Ext_2"
            };
        }
    }

    /**
     * Collections.singletonList gives an immutable one-element list holding the LookInfo GUID
     * index.
     */
    public abstract static class LookInfoColumns implements BaseColumns {
        public static final List<String> indexes =
                Collections.singletonList(createIndexSql("index_look_guid", "LookInfo", "GUID"));

        public static String[] columnNames() {
            return new String[]{
                    "GUID",
                    "Version",
                    "Name",
                    "Description",
                    "ThumbImage",
                    "PreviewImage",
                    "Source",
                    "SupportMode",
                    "IsNew",
                    "ExtraData",
                    "ExtStr1",
                    "ExtStr2",
                    "ExtStr3",
                    "ExtInt1",
                    "ExtInt2",
                    "ExtInt3"
            };
        }
    }

    /**
     * A single immutable index entry, on Set_GUID.
     */
    public abstract static class ColorInfoColumns implements BaseColumns {
        public static final List<String> indexes =
                Collections.singletonList(createIndexSql("index_color_set_guid", "ColorInfo", "Set_GUID"));

        public static String[] columnNames() {
            return new String[]{
                    "Set_GUID",
                    "PatternType",
                    "Color",
                    "Intensity",
                    "Source",
                    "ExtraData",
                    "Ext_1",
                    "Ext_2"
            };
        }
    }

    /**
     * There is no indexes field here: TATTOO_MASK_INFO passes the shared emptyIndexes instead. The
     * names must match the CREATE TABLE text character for character.
     */
    public abstract static class TattooMaskInfoColumns implements BaseColumns {
        public static String[] columnNames() {
            return new String[]{
                    "PatternId",
                    "TattooMaskOrder",
                    "TattoMaskPath",
                    "ExtraData",
                    "Ext_1",
                    "Ext_2"
            };
        }
    }

    /**
     * A single index, on PatternId.
     */
    public abstract static class MaskInfoColumns implements BaseColumns {
        public static final List<String> indexes =
                Collections.singletonList(createIndexSql("index_mask_pattern_id", "MaskInfo", "PatternId"));

        public static String[] columnNames() {
            return new String[]{
                    "PatternId",
                    "MaskOrder",
                    "MaskPath",
                    "ExtraData",
                    "Ext_1",
                    "Ext_2",
                    "ObbPath",
                    "OccluderPath",
                    "HairWarpingStrength"
            };
        }
    }

    /**
     * The index named index_palette_type is built on the Ext1 column. The name and the column are
     * independent strings, so the index covers Ext1 whatever its name says.
     */
    public abstract static class PaletteInfoColumns implements BaseColumns {
        public static final List<String> indexes = Arrays.asList(
                createIndexSql("index_palette_guid", "PaletteInfo", "GUID"),
                createIndexSql("index_palette_type", "PaletteInfo", "Ext1"),
                createIndexSql("index_palette_sku_guid", "PaletteInfo", "SkuGUID")
        );

        public static String[] columnNames() {
            return new String[]{
                    "GUID",
                    "ColorSetGUID",
                    "ColorCount",
                    "Name",
                    "Thumbnail",
                    "Source",
                    "Version",
                    "PaletteOrder",
                    "isNew",
                    "SkuGUID",
                    "ExtraData",
                    "Ext1",
                    "Ext2",
                    "Ext3",
                    "Ext4",
                    "Ext5"
            };
        }
    }

    /**
     * PelneVelInfo has no _id, so this list covers every column of the table.
     */
    public abstract static class PelneVelInfoColumns implements BaseColumns {
        public static String[] columnNames() {
            return new String[]{
                    "GUID",
                    "Type",
                    "Category",
                    "ExtStr1",
                    "ExtStr2",
                    "ExtInt1",
                    "ExtInt2"
            };
        }
    }

    /**
     * Also covers every LocalizationInfo column. The trailing comma after ExtInt2 is allowed in a
     * Java array initializer and adds no element.
     */
    public abstract static class LocalizationInfoColumns implements BaseColumns {
        public static String[] columnNames() {
            return new String[]{
                    "Lang",
                    "Name",
                    "Value",
                    "ExtStr1",
                    "ExtStr2",
                    "ExtInt1",
                    "ExtInt2",
            };
        }
    }

    /**
     * Lists StyleInfo's columns after _id, in table order.
     */
    public abstract static class StyleInfoColumns implements BaseColumns {
        public static String[] columnNames() {
            return new String[]{
                    "GUID",
                    "ExtraData",
                    "Ext1",
                    "Ext2",
                    "Ext3",
                    "Ext4",
                    "Ext5"
            };
        }
    }

    /**
     * These names are lowercase with underscores, exactly as in PaletteStyleInfo's SQL; SQLite
     * itself compares column names case-insensitively.
     */
    public abstract static class PaletteStyleInfoColumns implements BaseColumns {
        public static String[] columnNames() {
            return new String[]{
                    "palette_guid",
                    "style_guid",
                    "inner_ratio",
                    "feather_strength",
                    "intensity"
            };
        }
    }

    /**
     * Lists every column of SkuUpdateCache, starting with its primary key SkuGuid; this table has
     * no _id.
     */
    public abstract static class SkuUpdateCacheColumns implements BaseColumns {
        public static String[] cachedColumns;

        public static String[] columnNames() {
            String[] columns = cachedColumns;
            if (columns != null) {
                return columns;
            }
            ArrayList<String> list = new ArrayList<>();
            list.add("SkuGuid");
            list.add("SkuType");
            list.add("SkuStartDate");
            list.add("SkuEndDate");
            list.add("JsonString");
            return cachedColumns = list.toArray(new String[list.size()]);
        }
    }

    /**
     * The order follows the table, so IsDeleted sits between Ext_1 and Ext_2.
     */
    public abstract static class SkuCacheColumns implements BaseColumns {
        public static String[] cachedColumns;

        public static String[] columnNames() {
            String[] columns = cachedColumns;
            if (columns != null) {
                return columns;
            }
            ArrayList<String> list = new ArrayList<>();
            list.add("Skuid");
            list.add("SkuType");
            list.add("SkuStartDate");
            list.add("SkuEndDate");
            list.add("JsonString");
            list.add("Ext_1");
            list.add("IsDeleted");
            list.add("Ext_2");
            return cachedColumns = list.toArray(new String[list.size()]);
        }
    }

    /**
     * Same lazy-cache pattern for MakeupItemCache; MIid and Cid have no uniqueness constraint in
     * the table.
     */
    public abstract static class MakeupItemCacheColumns implements BaseColumns {
        public static String[] cachedColumns;

        public static String[] columnNames() {
            String[] columns = cachedColumns;
            if (columns != null) {
                return columns;
            }
            ArrayList<String> list = new ArrayList<>();
            list.add("MIid");
            list.add("Cid");
            list.add("JsonString");
            list.add("Ext_1");
            list.add("Ext_2");
            return cachedColumns = list.toArray(new String[list.size()]);
        }
    }

    /**
     * Same lazy-cache pattern for MakeupCategoryCache.
     */
    public abstract static class MakeupCategoryCacheColumns implements BaseColumns {
        public static String[] cachedColumns;

        public static String[] columnNames() {
            String[] columns = cachedColumns;
            if (columns != null) {
                return columns;
            }
            ArrayList<String> list = new ArrayList<>();
            list.add("MCid");
            list.add("JsonString");
            list.add("Ext_1");
            list.add("Ext_2");
            return cachedColumns = list.toArray(new String[list.size()]);
        }
    }

    /**
     * Both EventTemplate columns; EventId and TemplateGUID carry no uniqueness constraint.
     */
    public abstract static class EventTemplateColumns implements BaseColumns {
        public static String[] columnNames() {
            return new String[]{
                    "EventId",
                    "TemplateGUID"
            };
        }
    }

    /**
     * Holds only an index list; this class has no column-name array. Arrays.asList with one
     * element gives a fixed-size one-element list.
     */
    public abstract static class SkuUpdateDaoColumns implements BaseColumns {
        public static final List<String> indexes =
                Arrays.asList(createIndexSql("SkuUpdateTable_index_guid", "SkuUpdateDao", "SkuGuid"));
    }

    /**
     * The columnsSql text "SkuGuid, language" makes a composite index: CREATE INDEX
     * 'SkuMetadataTable_index_guid' ON SkuMetadata(SkuGuid, language).
     */
    public abstract static class SkuMetadataColumns implements BaseColumns {
        public static final List<String> indexes =
                Arrays.asList(createIndexSql("SkuMetadataTable_index_guid", "SkuMetadata", "SkuGuid, language"));
    }

    /**
     * CollectionGUID is the primary key, and these four names are all of the table's columns.
     */
    public abstract static class MakeupCollectionColumns implements BaseColumns {
        public static String[] columnNames() {
            return new String[]{
                    "CollectionGUID",
                    "CollectionMeta",
                    "is_read",
                    "CollectionSummaryMeta"
            };
        }
    }

    /**
     * Leaves out _id; the remaining names follow the table order.
     */
    public abstract static class MakeupCollectionSubItemColumns implements BaseColumns {
        public static String[] columnNames() {
            return new String[]{
                    "CollectionGUID",
                    "ApiType",
                    "Type",
                    "GUID",
                    "SkuGUID",
                    "SkuItemGUID",
                    "CollectionSubItemMeta"
            };
        }
    }

    /**
     * SkuSetID is the primary key, so this list is every column of SkuSet.
     */
    public abstract static class SkuSetColumns implements BaseColumns {
        public static String[] columnNames() {
            return new String[]{
                    "SkuSetID",
                    "Type",
                    "Vendor",
                    "CustomerId",
                    "LastModified",
                    "MakeupVersion",
                    "Metadata",
                    "IsDeleted"
            };
        }
    }

    /**
     * All columns of SkuSetItem; the first three form its replace-on-conflict key.
     */
    public abstract static class SkuSetItemColumns implements BaseColumns {
        public static String[] columnNames() {
            return new String[]{
                    "SkuSetId",
                    "SkuGuid",
                    "ItemGuid",
                    "Metadata"
            };
        }
    }

    /**
     * All columns of SkuSetSupportedPattern; SkuSetId and PatternGuid form its key.
     */
    public abstract static class SkuSetSupportedPatternColumns implements BaseColumns {
        public static String[] columnNames() {
            return new String[]{
                    "SkuSetId",
                    "PatternGuid",
                    "Metadata"
            };
        }
    }

    /**
     * Not a BaseColumns subclass. It exposes its column names as a public array field rather than
     * a method, and its two indexes cover productGuid and featureType.
     */
    public static final class ProductMaskListColumns {
        public static final List<String> indexes = Arrays.asList(
                createIndexSql("mask_list_index_product_guid", "ProductMaskList", "productGuid"),
                createIndexSql("mask_list_index_feature_type", "ProductMaskList", "featureType")
        );
        /**
         * Built once, at class initialization, and shared; writes to its elements are seen by
         * every user.
         */
        public static final String[] columns = asColumnArray(
                "productGuid",
                "lastModified",
                "featureType"
        );
    }

    /**
     * Same shape as ProductMaskListColumns, with skuGuid added to the column list.
     */
    public static final class ProductMaskDetailColumns {
        public static final List<String> indexes = Arrays.asList(
                createIndexSql("mask_detail_index_product_guid", "ProductMaskDetail", "productGuid"),
                createIndexSql("mask_detail_index_feature_type", "ProductMaskDetail", "featureType")
        );
        public static final String[] columns = asColumnArray(
                "productGuid",
                "skuGuid",
                "lastModified",
                "featureType"
        );
    }

    public static final class SkuColumns {
        /**
         * Built with Guava's FluentIterable: of("skuId") starts the sequence, append adds the rest
         * in order, and toArray(String.class) copies the result into a new String[]. The order
         * matches the Sku CREATE TABLE columns after _id.
         */
        public static final String[] columns = FluentIterable.of("skuId").append(
                "skuGuid",
                "name",
                "longName",
                "isDefault",
                "vendor",
                "startDate",
                "endDate",
                "featureType",
                "featureSubtype",
                "lastModified",
                "info",
                "customerId",
                "isDeleted",
                "extraInfo",
                "subItems",
                "hide",
                "sourceCustomerId",
                "sourceVendor",
                "language",
                "sourceType",
                "supportMode"
        ).toArray(String.class);
        /**
         * Composite index on skuGuid and language, built as a plain CREATE INDEX.
         */
        public static final List<String> indexes = Collections.singletonList(createIndexSql("index_sku_guid", "Sku", "skuGuid, language"));
    }

    public static final class SkuItemColumns {
        /**
         * Same FluentIterable construction: itemGuid first, then the SkuItem columns in table
         * order.
         */
        public static final String[] columns = FluentIterable.of("itemGuid").append(
                "skuGuid",
                "isHot",
                "freeSampleUrl",
                "shoppingUrl",
                "moreInfoUrl",
                "shadeId",
                "isDeleted",
                "language",
                "sourceType",
                "itemThumbnailPath",
                "itemThumbnailIndexedPath",
                "displayColorList",
                "itemName",
                "itemLongName",
                "isIntensitySliderHidden",
                "isRadiusSliderHidden",
                "isHiddenIntensitySliderHidden",
                "isShineIntensitySliderHidden",
                "isOmbreLineOffsetSliderHidden",
                "isOmbreRangeSliderHidden"
        ).toArray(String.class);
        /**
         * Two composite indexes, (itemGuid, language) and (skuGuid, language). Both are plain
         * CREATE INDEX statements, so running them again fails.
         */
        public static final List<String> indexes =
                Arrays.asList(
                        createIndexSql("index_sku_item_guid", "SkuItem", "itemGuid, language"),
                        createIndexSql("index_sku_item_sku_guid", "SkuItem", "skuGuid, language")
                );
    }

    /**
     * Holds its own empty list rather than emptyIndexes; it is equally immutable.
     */
    public static final class EffectPackTreeColumns {
        public static final List<String> indexes = Collections.emptyList();
        public static final String[] columns = asColumnArray(
                "guid",
                "usageType",
                "supportedTypes",
                "lastModified"
        );
    }

    public static final class EffectPackMetadataColumns {
        /**
         * Produces CREATE INDEX IF NOT EXISTS 'indexing_EffectPackMetadata(guid)' ON
         * EffectPackMetadata(guid).
         */
        public static final List<String> indexes = Collections.singletonList(createIndexIfNotExists("EffectPackMetadata", "guid"));
        public static final String[] columns = asColumnArray(
                "guid",
                "usageType",
                "supportedTypes",
                "name",
                "thumbnail",
                "downloadFileSize",
                "downloadUrl",
                "downloadChecksum",
                "publishDate",
                "promotionEndDate",
                "expiredDate",
                "lastModified"
        );
    }

    public static final class EffectPackItemMetadataColumns {
        /**
         * Indexes packGuid alone, under the name 'indexing_EffectPackItemMetadata(packGuid)'.
         */
        public static final List<String> indexes = Collections.singletonList(createIndexIfNotExists("EffectPackItemMetadata", "packGuid"));
        public static final String[] columns = asColumnArray(
                "guid",
                "packGuid",
                "title",
                "description",
                "note",
                "thumbnail"
        );
    }

    public static final class EffectPackInfoColumns {
        /**
         * Empty index list; the table's UNIQUE (guid) clause still gives SQLite an implicit index
         * on guid.
         */
        public static final List<String> indexes = Collections.emptyList();
        public static final String[] columns = asColumnArray(
                "guid",
                "usageType",
                "supportedTypes",
                "publishDate",
                "promotionEndDate",
                "expiredDate",
                "rootFolder",
                "uiData",
                "isDeleted"
        );
    }

    public static final class EffectPackItemInfoColumns {
        /**
         * Produces a packGuid index named 'indexing_EffectPackItemInfo(packGuid)', which can
         * safely run again because of IF NOT EXISTS.
         */
        public static final List<String> indexes = Collections.singletonList(createIndexIfNotExists("EffectPackItemInfo", "packGuid"));
        public static final String[] columns = asColumnArray(
                "guid",
                "packGuid",
                "rootFolder",
                "uiData",
                "engineData",
                "templateFormat"
        );
    }

    public static final class EffectPackI18nInfoColumns {
        /**
         * Indexes packGuid; this table has no UNIQUE clause, so the index does not stop duplicate
         * rows.
         */
        public static final List<String> indexes = Collections.singletonList(createIndexIfNotExists("EffectPackI18nInfo", "packGuid"));
        public static final String[] columns = asColumnArray(
                "packGuid",
                "lang",
                "name"
        );
    }

    public static final class EffectPackItemI18nInfoColumns {
        /**
         * Indexes packGuid only, not guid or lang.
         */
        public static final List<String> indexes = Collections.singletonList(createIndexIfNotExists("EffectPackItemI18nInfo", "packGuid"));
        public static final String[] columns = asColumnArray(
                "guid",
                "packGuid",
                "lang",
                "title",
                "description"
        );
    }

    /**
     * Base for CydaTroCategoryTable and NftCydaTroCategoryTable. Both tables get the same
     * columns and differ only in table name and index-name prefix.
     */
    public static class CydaTroCategoryColumns {
        /**
         * Shared by CydaTroCategoryTable and NftCydaTroCategoryTable through inheritance, so both
         * table classes expose the same array object.
         */
        public static final String[] columns = asColumnArray(
                "categoryId",
                "internalName",
                "name",
                "lastModified",
                "editMode",
                "liveMode",
                "isDeleted"
        );

        /**
         * Example: ("NftCydaTroCategory", "nft_") gives the index name
         * "nft_look_tree_category_index_category_id". An empty prefix gives the plain name.
         */
        public static List<String> createIndexes(String tableName, String namePrefix) {
            // SQLite index names live in one namespace per database, so the prefix keeps the two
            // tables' indexes apart. Giving both tables the same prefix would make the second
            // CREATE INDEX fail.
            String indexName = namePrefix + "look_tree_category_index_category_id";
            return Collections.singletonList(createIndexSql(indexName, tableName, "categoryId"));
        }

        /**
         * The table name is inserted unquoted, so it must be a plain SQL identifier. UNIQUE
         * (categoryId) ON CONFLICT REPLACE keeps one row per categoryId, and isDeleted defaults to
         * 0.
         */
        public static String createTableSql(String tableName) {
            return "CREATE TABLE " + tableName + " (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "categoryId INTEGER," +
                    "internalName TEXT," +
                    "name TEXT," +
                    "lastModified INTEGER," +
                    "editMode INT," +
                    "liveMode INT," +
                    "isDeleted INTEGER DEFAULT 0," +
                    "UNIQUE (categoryId) ON CONFLICT REPLACE);";
        }
    }

    public static final class CydaTroCategoryTable extends CydaTroCategoryColumns {
        /**
         * Fields are initialized in textual order when the class is first used. createIndexes and
         * createTableSql resolve to the inherited static methods of CydaTroCategoryColumns.
         */
        public static final List<String> indexes = createIndexes("CydaTroCategory", "");
        public static final String createTableStatement = createTableSql("CydaTroCategory");
    }

    public static final class NftCydaTroCategoryTable extends CydaTroCategoryColumns {
        /**
         * Same columns and SQL shape, under the table NftCydaTroCategory with the index
         * nft_look_tree_category_index_category_id.
         */
        public static final List<String> indexes = createIndexes("NftCydaTroCategory", "nft_");
        public static final String createTableStatement = createTableSql("NftCydaTroCategory");
    }

    /**
     * Column list for both look tables; isPremium comes last, matching the CREATE TABLE text.
     */
    public static class CydaTroLookColumns {
        public static final String[] columns = asColumnArray(
                "categoryId",
                "guid",
                "lastModified",
                "editMode",
                "liveMode",
                "json",
                "isDeleted",
                "isPremium"
        );

        public static List<String> createIndexes(String tableName, String namePrefix) {
            // For example, ("CydaTroLook", "") yields CREATE INDEX
            // 'look_tree_look_index_category_id' ON CydaTroLook(categoryId); the nft_ prefix gives
            // the Nft table its own index name.
            String indexName = namePrefix + "look_tree_look_index_category_id";
            return Collections.singletonList(createIndexSql(indexName, tableName, "categoryId"));
        }

        /**
         * Rows are unique by (categoryId, guid) with replace, so one guid can appear under several
         * categories, once in each. isDeleted and isPremium default to 0.
         */
        public static String createTableSql(String tableName) {
            return "CREATE TABLE " + tableName + " (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "categoryId INTEGER," +
                    "guid TEXT," +
                    "lastModified INTEGER," +
                    "editMode INT," +
                    "liveMode INT," +
                    "json TEXT," +
                    "isDeleted INTEGER DEFAULT 0," +
                    "isPremium INTEGER DEFAULT 0," +
                    "UNIQUE (categoryId,guid) ON CONFLICT REPLACE);";
        }
    }

    public static final class CydaTroLookTable extends CydaTroLookColumns {
        /**
         * Plain table: empty prefix, so the unprefixed index name.
         */
        public static final List<String> indexes = createIndexes("CydaTroLook", "");
        public static final String createTableStatement = createTableSql("CydaTroLook");
    }

    public static final class NftCydaTroLookTable extends CydaTroLookColumns {
        /**
         * Nft table: the nft_ prefix keeps its index name distinct from CydaTroLook's.
         */
        public static final List<String> indexes = createIndexes("NftCydaTroLook", "nft_");
        public static final String createTableStatement = createTableSql("NftCydaTroLook");
    }

    /**
     * Mapping columns, without _id.
     */
    public static class CydaTroMappingColumns {
        public static final String[] columns = asColumnArray(
                "categoryId",
                "lookId"
        );

        /**
         * Example: ("CydaTroMapping", "") gives the index name
         * "look_tree_mapping_index_category_id".
         */
        public static List<String> createIndexes(String tableName, String namePrefix) {
            // With the prefix "nft_" and table "NftCydaTroMapping", this gives CREATE INDEX
            // 'nft_look_tree_mapping_index_category_id' ON NftCydaTroMapping(categoryId).
            return Collections.singletonList(createIndexSql(namePrefix + "look_tree_mapping_index_category_id", tableName, "categoryId"));
        }

        /**
         * Replace on (categoryId, lookId) turns inserting an existing pair into a replacement
         * rather than a second row.
         */
        public static String createTableSql(String tableName) {
            return "CREATE TABLE " + tableName + " (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "categoryId INTEGER," +
                    "lookId TEXT," +
                    "UNIQUE (categoryId,lookId) ON CONFLICT REPLACE);";
        }
    }

    /**
     * Unlike the category and look table classes, these two mapping classes are not final,
     * although they hold only static fields.
     */
    public static class CydaTroMappingTable extends CydaTroMappingColumns {
        public static final List<String> indexes = createIndexes("CydaTroMapping", "");
        public static final String createTableStatement = createTableSql("CydaTroMapping");
    }

    /**
     * Nft mapping table, built from the same builders with the nft_ prefix.
     */
    public static class NftCydaTroMappingTable extends CydaTroMappingColumns {
        public static final List<String> indexes = createIndexes("NftCydaTroMapping", "nft_");
        public static final String createTableStatement = createTableSql("NftCydaTroMapping");
    }

    /**
     * Empty index list; the UNIQUE (guid) clause in the table SQL still gives SQLite an implicit
     * index on guid.
     */
    public static final class BackgroundInfoColumns {
        public static final List<String> indexes = Collections.emptyList();
        public static final String[] columns = asColumnArray(
                "guid",
                "usageType",
                "expiredDate",
                "rootFolder",
                "version",
                "data",
                "isDeleted"
        );
    }

    public static final class BackgroundMetadataColumns {
        /**
         * Produces CREATE INDEX IF NOT EXISTS 'indexing_BackgroundMetadata(guid)' ON
         * BackgroundMetadata(guid).
         */
        public static final List<String> indexes = Collections.singletonList(createIndexIfNotExists("BackgroundMetadata", "guid"));
        public static final String[] columns = asColumnArray(
                "guid",
                "usageType",
                "name",
                "thumbnail",
                "downloadFileSize",
                "downloadUrl",
                "downloadChecksum",
                "publishDate",
                "expiredDate",
                "lastModified"
        );
    }

    /**
     * Lists AnimatedCategory's columns after _id, in table order.
     */
    public static final class AnimatedCategoryColumns {
        public static final List<String> indexes = Collections.emptyList();
        public static final String[] columns = asColumnArray(
                "Guid",
                "JsonString",
                "isNew",
                "LastModified"
        );
    }

    /**
     * Besides the column list, also offers a table builder that takes the table name.
     */
    public static final class AnimatedCategoryTemplateColumns {
        public static final List<String> indexes = Collections.emptyList();
        public static final String[] columns = asColumnArray(
                "CategoryGuid",
                "TemplateGuid",
                "TemplateLayout"
        );

        /**
         * Called with "AnimatedCategoryTemplate", this returns the same text that the
         * ANIMATED_CATEGORY_TEMPLATE constant holds; any other name gives an identical table under
         * that name.
         */
        public static String createTableSql(String tableName) {
            return "CREATE TABLE " + tableName + " (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "CategoryGuid TEXT," +
                    "TemplateGuid TEXT," +
                    "TemplateLayout TEXT" +
                    ");";
        }
    }

    /**
     * Lists QuaviRioMetadata's columns after _id; there is no extra index.
     */
    public static final class QuaviRioMetadataColumns {
        public static final List<String> indexes = Collections.emptyList();
        public static final String[] columns = asColumnArray(
                "Tid",
                "JsonString",
                "IsNew",
                "Guid"
        );
    }

    /**
     * Lists every non-_id column of QuaviRioFileInfo, in table order.
     */
    public static final class QuaviRioFileInfoColumns {
        public static final List<String> indexes = Collections.emptyList();
        public static final String[] columns = asColumnArray(
                "Tid",
                "Guid",
                "Stamp",
                "FolderPath",
                "TemplateType",
                "CollageType",
                "CollageLayout",
                "CollageSourceAmount"
        );
    }

    /**
     * Columns of SharedUserCreatedLookInfo after _id; LookGuid has no uniqueness constraint there,
     * so the same look can be stored more than once.
     */
    public static final class SharedLookInfoColumns {
        public static final List<String> indexes = Collections.emptyList();
        public static final String[] columns = asColumnArray(
                "LookGuid",
                "LookUrl",
                "ThumbnailUrl",
                "AuthorUserId",
                "PostId"
        );
    }
}
