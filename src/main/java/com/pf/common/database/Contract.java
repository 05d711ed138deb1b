/*
 * Describes the one Cache table as a TABLE holding its name and create statement, plus Column
 * objects whose names feed both the query column list and the ContentValues built from a Cache
 * model. Callers reach the table through the shared CACHE instance. The create statement spells
 * the column names out again as literal SQL, so renaming a Column needs the same change in that
 * string to keep the table and the code in step.
 */
package com.pf.common.database;

import android.content.ContentValues;

import com.renvivel.model.Cache;

/**
 * The schema of the HTTP cache database (pfcommon.sqlite): one table of cached response bodies
 * keyed by URL.
 */
public final class Contract {

    public static final CacheTable CACHE = new CacheTable();

    public static class TABLE {
        public final String TABLE_NAME;
        public final String CREATE_TABLE_COMMAND;

        public TABLE(String tableName, String createTableCommand) {
            TABLE_NAME = tableName;
            CREATE_TABLE_COMMAND = createTableCommand;
        }
    }

    public static final class Column {
        public final String name;

        public Column(String name) {
            this.name = name;
        }
    }

    public static final class CacheTable extends TABLE {
        public final Column id = new Column("id");
        public final Column lastModified = new Column("lastModified");
        public final Column type = new Column("type");
        public final Column data = new Column("data");

        public CacheTable() {
            // id is the primary key, so CacheDao.save's REPLACE overwrites the row of the same key.
            super("Cache", "CREATE TABLE Cache (id TEXT PRIMARY KEY, lastModified INTEGER, type TEXT, data TEXT);");
        }

        /**
         * The order matches the create statement (id, lastModified, type, data), so a cursor
         * queried with this array has these columns at indices 0 to 3.
         */
        public String[] getColumns() {
            return new String[]{id.name, lastModified.name, type.name, data.name};
        }

        public ContentValues toContentValues(Cache cache) {
            ContentValues values = new ContentValues();
            values.put(id.name, cache.id);
            // The Date is stored as epoch milliseconds, and a null one is stored as 0; for
            // example, a Date of 1000 ms since the epoch is stored as 1000.
            values.put(lastModified.name, cache.lastModified != null ? cache.lastModified.getTime() : 0L);
            values.put(type.name, cache.type);
            values.put(data.name, cache.data);
            return values;
        }
    }
}
