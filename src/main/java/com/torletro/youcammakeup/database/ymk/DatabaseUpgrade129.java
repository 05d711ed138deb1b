/*
 * Builds the schema for five effect-pack tables: Tree, Metadata, ItemMetadata, Info and ItemInfo.
 * createNewTablesWithIndexes runs the CREATE TABLE statements first and then each table's index
 * statements, because an index can only be created on a table that already exists. Each table has
 * an autoincrement _id and a uniqueness rule that uses ON CONFLICT REPLACE. The index statements
 * are held in static lists in one nested holder class per table, and createNewTableIndexes
 * executes them in table order. Every statement goes through SQLiteDatabase.execSQL, so the first
 * SQL error stops the rest and propagates to the caller.
 */
package com.torletro.youcammakeup.database.ymk;

import android.database.sqlite.SQLiteDatabase;

import com.pf.common.utility.Log;

import java.util.Collections;
import java.util.List;

public final class DatabaseUpgrade129 {

    /**
     * The order matters: the index statements target these tables, so they must follow the table
     * creation.
     */
    public static void createNewTablesWithIndexes(SQLiteDatabase database) {
        createNewTables(database);
        createNewTableIndexes(database);
    }

    /**
     * The statements are plain CREATE TABLE without IF NOT EXISTS, so running this on a database
     * that already has any of these tables makes execSQL throw at that table.
     */
    public static void createNewTables(SQLiteDatabase database) {
        Log.debug("DatabaseUpgrade_1_29", "[createNewTables] start");
        {
            final StringBuilder builder = new StringBuilder();
            builder.append("CREATE TABLE EffectPackTree ");
            builder.append("(");
            builder.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
            builder.append("guid TEXT NOT NULL,");
            builder.append("usageType TEXT,");
            builder.append("supportedTypes INTEGER,");
            builder.append("lastModified INTEGER,");
            // ON CONFLICT REPLACE means that inserting a row with an existing guid deletes the old
            // row and stores the new one, which gets a new _id.
            builder.append("UNIQUE (guid) ");
            builder.append("ON CONFLICT REPLACE");
            builder.append(");");
            database.execSQL(builder.toString());
        }

        {
            final StringBuilder builder = new StringBuilder();
            builder.append("CREATE TABLE EffectPackMetadata ");
            builder.append("(");
            builder.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
            builder.append("guid TEXT NOT NULL,");
            builder.append("usageType TEXT,");
            builder.append("supportedTypes INTEGER,");
            builder.append("name TEXT,");
            builder.append("thumbnail TEXT,");
            builder.append("downloadFileSize INTEGER,");
            builder.append("downloadUrl TEXT,");
            builder.append("downloadChecksum TEXT,");
            builder.append("publishDate TEXT,");
            builder.append("promotionEndDate TEXT,");
            builder.append("expiredDate TEXT,");
            builder.append("lastModified INTEGER,");
            builder.append("UNIQUE (guid) ");
            builder.append("ON CONFLICT REPLACE");
            builder.append(");");
            database.execSQL(builder.toString());
        }

        {
            final StringBuilder builder = new StringBuilder();
            builder.append("CREATE TABLE EffectPackItemMetadata ");
            builder.append("(");
            builder.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
            builder.append("guid TEXT NOT NULL,");
            builder.append("packGuid TEXT NOT NULL,");
            builder.append("title TEXT,");
            builder.append("description TEXT,");
            builder.append("note TEXT,");
            builder.append("thumbnail TEXT,");
            // Uniqueness here is on the guid and packGuid pair, so the same item guid may appear
            // once under each different pack.
            builder.append("UNIQUE (guid,packGuid) ");
            builder.append("ON CONFLICT REPLACE");
            builder.append(");");
            database.execSQL(builder.toString());
        }

        {
            final StringBuilder builder = new StringBuilder();
            builder.append("CREATE TABLE EffectPackInfo ");
            builder.append("(");
            builder.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
            builder.append("guid TEXT NOT NULL,");
            builder.append("usageType TEXT,");
            builder.append("supportedTypes INTEGER,");
            builder.append("publishDate TEXT,");
            builder.append("promotionEndDate TEXT,");
            builder.append("expiredDate TEXT,");
            // rootFolder is NOT NULL here and in EffectPackItemInfo, so a row cannot be stored
            // without one; the metadata tables have no such column.
            builder.append("rootFolder TEXT NOT NULL,");
            builder.append("uiData TEXT,");
            builder.append("isDeleted INTEGER,");
            builder.append("UNIQUE (guid) ");
            builder.append("ON CONFLICT REPLACE");
            builder.append(");");
            database.execSQL(builder.toString());
        }

        {
            final StringBuilder builder = new StringBuilder();
            builder.append("CREATE TABLE EffectPackItemInfo ");
            builder.append("(");
            builder.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
            builder.append("guid TEXT NOT NULL,");
            builder.append("packGuid TEXT NOT NULL,");
            builder.append("rootFolder TEXT NOT NULL,");
            builder.append("uiData TEXT,");
            builder.append("engineData TEXT,");
            builder.append("templateFormat INTEGER,");
            builder.append("UNIQUE (guid,packGuid) ");
            builder.append("ON CONFLICT REPLACE");
            builder.append(");");
            database.execSQL(builder.toString());
        }
        Log.debug("DatabaseUpgrade_1_29", "[createNewTables] end");
    }

    /**
     * Tree and Info have empty index lists. Metadata gets one index statement on guid, and
     * ItemMetadata and ItemInfo each get one on packGuid, all built by
     * Contract.createIndexIfNotExists.
     */
    public static void createNewTableIndexes(SQLiteDatabase database) {
        Log.debug("DatabaseUpgrade_1_29", "[createNewTableIndexes] start");
        for (String statement : EffectPackTreeIndexes.indexes) {
            database.execSQL(statement);
        }
        for (String statement : EffectPackMetadataIndexes.indexes) {
            database.execSQL(statement);
        }
        for (String statement : EffectPackItemMetadataIndexes.indexes) {
            database.execSQL(statement);
        }
        for (String statement : EffectPackInfoIndexes.indexes) {
            database.execSQL(statement);
        }
        for (String statement : EffectPackItemInfoIndexes.indexes) {
            database.execSQL(statement);
        }
        Log.debug("DatabaseUpgrade_1_29", "[createNewTableIndexes] end");
    }

    public static final class EffectPackTreeIndexes {

        /**
         * Empty because this table needs no secondary index; the loop in createNewTableIndexes
         * then runs zero times.
         */
        public static final List<String> indexes = Collections.emptyList();

        public EffectPackTreeIndexes() {
        }
    }

    public static final class EffectPackMetadataIndexes {

        public static final List<String> indexes = Collections.singletonList(Contract.createIndexIfNotExists(
                "EffectPackMetadata",
                "guid"));

        public EffectPackMetadataIndexes() {
        }
    }

    public static final class EffectPackItemMetadataIndexes {

        public static final List<String> indexes = Collections.singletonList(Contract.createIndexIfNotExists(
                "EffectPackItemMetadata",
                "packGuid"));

        public EffectPackItemMetadataIndexes() {
        }
    }

    public static final class EffectPackInfoIndexes {

        public static final List<String> indexes = Collections.emptyList();

        public EffectPackInfoIndexes() {
        }
    }

    public static final class EffectPackItemInfoIndexes {

        /**
         * packGuid is indexed because items are looked up by the pack they belong to, as the
         * matching column in EffectPackItemMetadata is.
         */
        public static final List<String> indexes = Collections.singletonList(Contract.createIndexIfNotExists(
                "EffectPackItemInfo",
                "packGuid"));

        public EffectPackItemInfoIndexes() {
        }
    }
}
