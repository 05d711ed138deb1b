/*
 * Holds process-wide, lazily created singletons for a SQLite cache database: one open helper, one
 * CacheDao and one readable and one writable handle. Every getter is static synchronized on the
 * class, so concurrent first calls build only one instance each. The database handles come from
 * getOpenHelper, so the first handle request opens the file and runs the helper's create, upgrade
 * or downgrade and open callbacks. The helper keeps a single cache table described by
 * Contract.CACHE and rebuilds it from scratch on any version change.
 */
package com.pf.common.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.context.PfCommon;

import com.pf.common.utility.Log;

import featureflags.FeatureFlags;

import app.cache2.CacheDao;

public abstract class CacheDatabases {

    public static CacheOpenHelper openHelper;
    public static CacheDao cache;

    // Shared database handles, opened lazily from the single open helper.
    public static SQLiteDatabase writableDatabase;
    public static SQLiteDatabase readableDatabase;



    public static synchronized CacheDao getCache() {
        if (cache == null) {

            cache = new CacheDao();
        }

        return cache;
    }

    /**
     * Uses the context from PfCommon; the first helper created is kept for the life of the
     * process.
     */
    public static synchronized CacheOpenHelper getOpenHelper() {
        if (openHelper == null) {
            openHelper = new CacheOpenHelper(PfCommon.getContext());
        }
        return openHelper;
    }


    /**
     * Caches the first handle returned and never reopens it, so later callers share that same
     * object.
     */
    public static synchronized SQLiteDatabase getReadableDatabase() {
        if (readableDatabase == null) {
            readableDatabase = getOpenHelper().getReadableDatabase();
        }
        return readableDatabase;
    }

    public static synchronized SQLiteDatabase getWritableDatabase() {
        if (writableDatabase == null) {
            writableDatabase = getOpenHelper().getWritableDatabase();
        }
        return writableDatabase;
    }



    public static class CacheOpenHelper extends SQLiteOpenHelper {

        private static final int DATABASE_VERSION = 3;
        private static final String DATABASE_NAME = "pfcommon.sqlite";

        public CacheOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // If createCacheTable throws, setTransactionSuccessful is skipped and endTransaction
            // rolls the schema change back; the exception is logged, not rethrown.
            db.beginTransaction();
            try {
                Log.info("database.CacheOpenHelper", "creating schema");
                createCacheTable(db);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.error("database.CacheOpenHelper", "Exception: " + e.getMessage());
            } finally {
                Log.info("database.CacheOpenHelper", "end transaction");
                db.endTransaction();
            }
        }

        public final void createCacheTable(SQLiteDatabase db) {
            db.execSQL(Contract.CACHE.CREATE_TABLE_COMMAND);
        }

        /**
         * Creates the table when sqlite_master has no entry for it.
         */
        public final void createTableIfMissing(SQLiteDatabase db, Contract.TABLE table) {
            Cursor cursor = null;
            try {
                // Type and table name are bound as parameters; a row exists only when that table
                // is already present.
                cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type=? AND name=?;", new String[]{"table", table.TABLE_NAME});
                if (cursor.getCount() <= 0) {
                    db.execSQL(table.CREATE_TABLE_COMMAND);
                }
            } finally {
                // A failure in close is caught, so it cannot replace an exception thrown by the
                // query or the create.
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);

            if (FeatureFlags.shouldSkipDatabaseSetup()) return;

            // make writing to and reading from the DB faster.
            // synchronous=off could result in the DB being corrupted if there's a power failure.
            db.execSQL("PRAGMA synchronous = OFF;");
            db.execSQL("PRAGMA temp_store = MEMORY;");
            // Cache size is counted in pages, not bytes.
            db.execSQL("PRAGMA cache_size = 20000;");


            // Runs on every open, so a database file that lacks the cache table still gets one
            // even when its version needs no upgrade.
            createTableIfMissing(db, Contract.CACHE);
        }


        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.debug("database.CacheOpenHelper", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            // Only the cache table is dropped before onCreate rebuilds it, so every upgrade
            // discards all cached rows; downgrade below does the same.
            db.execSQL("DROP TABLE IF EXISTS " + Contract.CACHE.TABLE_NAME);
            Log.debug("database.CacheOpenHelper", "Upgrading done.");
            onCreate(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.error("database.CacheOpenHelper", "Downgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS " + Contract.CACHE.TABLE_NAME);
            Log.error("database.CacheOpenHelper", "Downgrading done.");
            onCreate(db);
        }
    }

    public static class SqlPlaceholders {
        /**
         * Builds a comma-separated list of count "?" placeholders.
         */
        public static String makePlaceholders(int count) {
            // Capacity is exact: count question marks plus count minus 1 commas, e.g. 3 gives
            // "?,?,?" of 5 chars. Expects count of at least 1; 0 gives capacity -1, which the
            // constructor rejects with an exception.
            StringBuilder sb = new StringBuilder(count * 2 - 1);
            sb.append('?');
            for (int i = 1; i < count; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }
}
