/*
 * Creates and checks the SQLite schema behind BCDatabase at version 7. It has three tables: a
 * 25-column table, a 10-column table keyed by listId whose nine image columns it repeats, and a
 * small country and refresh-time table. createOpenHelper hands a RoomOpenHelper delegate to the
 * helper factory, and that delegate creates, drops, opens and validates the tables.
 * createInvalidationTracker registers the same tables for change observers, and clearAllTables
 * empties them. The table names recur in createAllTables, dropAllTables, onValidateSchema,
 * createInvalidationTracker and clearAllTables, so adding or renaming a table means editing all
 * five. getEditorChoiceDao lazily builds one AdUnitDaoImpl that every caller shares.
 */
package com.torletro.youcammakeup.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.util.TableInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.launcher3.AdUnitContentDao;
import app.launcher3.AdUnitDaoImpl;
import app.launcher3.EmptyDao;
import app.launcher3.EmptyDao_Impl;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.migration.Migration;

public final class BCDatabase_Impl extends BCDatabase {
  /**
   * Cached DAO, volatile so the unlocked read in getEditorChoiceDao sees a fully built instance
   * once another thread has assigned it.
   */
  public volatile AdUnitContentDao bcDao;

  @Override
  @NonNull
  public SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration configuration) {
    // The delegate carries schema version 7, which RoomOpenHelper compares with the file's stored
    // version to choose between create, upgrade and plain open. The two strings after the delegate
    // are the identity hash and the legacy hash, and either is accepted when the stored hash is
    // checked.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(7) {
      @Override
      public void createAllTables(@NonNull SupportSQLiteDatabase _db) {
        // Column names, types and NOT NULL flags here must match the expected TableInfo in onValidateSchema
        // exactly, or validation rejects the database on open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bc_ad_unit_content` (`adUnitID` TEXT NOT NULL, `adUnitItemID` TEXT NOT NULL, `endDate` INTEGER NOT NULL, `queen` INTEGER NOT NULL, `actionURL` TEXT NOT NULL, `weight` INTEGER NOT NULL, `minAppVersion` TEXT NOT NULL, `adImageURL` TEXT NOT NULL, `lastModified` INTEGER NOT NULL, `type` TEXT NOT NULL, `order` INTEGER NOT NULL, `bannerTitle` TEXT, `featureName` TEXT, `isPremium` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `banner_16to9` TEXT NOT NULL, `banner_20to9` TEXT NOT NULL, `banner_4to3` TEXT NOT NULL, `static_16to9` TEXT NOT NULL, `static_20to9` TEXT NOT NULL, `static_4to3` TEXT NOT NULL, `video_16to9` TEXT NOT NULL, `video_20to9` TEXT NOT NULL, `video_4to3` TEXT NOT NULL, `listId` INTEGER NOT NULL)");
        // These ten columns mirror the nine image columns and listId of bc_ad_unit_content, but
        // here listId is the autoincrement key. No foreign key ties the two tables, so SQLite does
        // not check that a content row's listId exists.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bc_ad_unit_banner_image_list` (`banner_16to9` TEXT NOT NULL, `banner_20to9` TEXT NOT NULL, `banner_4to3` TEXT NOT NULL, `static_16to9` TEXT NOT NULL, `static_20to9` TEXT NOT NULL, `static_4to3` TEXT NOT NULL, `video_16to9` TEXT NOT NULL, `video_20to9` TEXT NOT NULL, `video_4to3` TEXT NOT NULL, `listId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // Every column is NOT NULL, so each row needs a country string and a refresh time besides
        // its autoincrement id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bc_refresh_settings` (`bc_country` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `refreshed_time_milli` INTEGER NOT NULL)");
        // Room stores the identity hash in row 42; it must equal the first hash passed to RoomOpenHelper
        // below, or Room treats the schema as changed.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '15c4344fb468ee8405fe1ad4d90250e5')");
      }

      @Override
      public void dropAllTables(@NonNull SupportSQLiteDatabase _db) {
        // Dropping all three tables loses every cached row; after this, the registered callbacks run so
        // listeners can react.
        _db.execSQL("DROP TABLE IF EXISTS `bc_ad_unit_content`");
        _db.execSQL("DROP TABLE IF EXISTS `bc_ad_unit_banner_image_list`");
        _db.execSQL("DROP TABLE IF EXISTS `bc_refresh_settings`");
        // mCallbacks may be null when no callbacks were registered, so each loop checks it first.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull SupportSQLiteDatabase _db) {
        // RoomOpenHelper calls this after createAllTables on a new file, so callbacks already see
        // the empty tables.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull SupportSQLiteDatabase _db) {
        // The open database is stored before the tracker starts and before callbacks, so code they trigger can
        // already use it.
        BCDatabase_Impl.this.mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(@NonNull SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(@NonNull SupportSQLiteDatabase _db) {
        // Called before migration; the empty onPostMigrate above adds no post-migration step.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase _db) {
        // Each expected column is built as TableInfo.Column(name, type, notNull,
        // primaryKeyPosition, default, last argument left as is). Position 1 marks id as the
        // single key column and 0 marks the rest, and only bannerTitle and featureName are
        // nullable. The map capacity of 25 equals the column count.
        final HashMap<String, TableInfo.Column> _columnsBcAdUnitContent = new HashMap<String, TableInfo.Column>(25);
        _columnsBcAdUnitContent.put("adUnitID", new TableInfo.Column("adUnitID", "TEXT", true, 0, null, 1));
        _columnsBcAdUnitContent.put("adUnitItemID", new TableInfo.Column("adUnitItemID", "TEXT", true, 0, null, 1));
        _columnsBcAdUnitContent.put("endDate", new TableInfo.Column("endDate", "INTEGER", true, 0, null, 1));
        _columnsBcAdUnitContent.put("queen", new TableInfo.Column("queen", "INTEGER", true, 0, null, 1));
        _columnsBcAdUnitContent.put("actionURL", new TableInfo.Column("actionURL", "TEXT", true, 0, null, 1));
        _columnsBcAdUnitContent.put("weight", new TableInfo.Column("weight", "INTEGER", true, 0, null, 1));
        _columnsBcAdUnitContent.put("minAppVersion", new TableInfo.Column("minAppVersion", "TEXT", true, 0, null, 1));
        _columnsBcAdUnitContent.put("adImageURL", new TableInfo.Column("adImageURL", "TEXT", true, 0, null, 1));
        _columnsBcAdUnitContent.put("lastModified", new TableInfo.Column("lastModified", "INTEGER", true, 0, null, 1));
        _columnsBcAdUnitContent.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsBcAdUnitContent.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, 1));
        _columnsBcAdUnitContent.put("bannerTitle", new TableInfo.Column("bannerTitle", "TEXT", false, 0, null, 1));
        _columnsBcAdUnitContent.put("featureName", new TableInfo.Column("featureName", "TEXT", false, 0, null, 1));
        _columnsBcAdUnitContent.put("isPremium", new TableInfo.Column("isPremium", "INTEGER", true, 0, null, 1));
        _columnsBcAdUnitContent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsBcAdUnitContent.put("banner_16to9", new TableInfo.Column("banner_16to9", "TEXT", true, 0, null, 1));
        _columnsBcAdUnitContent.put("banner_20to9", new TableInfo.Column("banner_20to9", "TEXT", true, 0, null, 1));
        _columnsBcAdUnitContent.put("banner_4to3", new TableInfo.Column("banner_4to3", "TEXT", true, 0, null, 1));
        _columnsBcAdUnitContent.put("static_16to9", new TableInfo.Column("static_16to9", "TEXT", true, 0, null, 1));
        _columnsBcAdUnitContent.put("static_20to9", new TableInfo.Column("static_20to9", "TEXT", true, 0, null, 1));
        _columnsBcAdUnitContent.put("static_4to3", new TableInfo.Column("static_4to3", "TEXT", true, 0, null, 1));
        _columnsBcAdUnitContent.put("video_16to9", new TableInfo.Column("video_16to9", "TEXT", true, 0, null, 1));
        _columnsBcAdUnitContent.put("video_20to9", new TableInfo.Column("video_20to9", "TEXT", true, 0, null, 1));
        _columnsBcAdUnitContent.put("video_4to3", new TableInfo.Column("video_4to3", "TEXT", true, 0, null, 1));
        _columnsBcAdUnitContent.put("listId", new TableInfo.Column("listId", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBcAdUnitContent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBcAdUnitContent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBcAdUnitContent = new TableInfo("bc_ad_unit_content", _columnsBcAdUnitContent, _foreignKeysBcAdUnitContent, _indicesBcAdUnitContent);
        final TableInfo _existingBcAdUnitContent = TableInfo.read(_db, "bc_ad_unit_content");
        // TableInfo.equals compares the name, columns, foreign keys and indices. A missing table
        // reads back with no columns, so it fails this check too.
        if (!_infoBcAdUnitContent.equals(_existingBcAdUnitContent)) {
          // Validation stops at the first table that differs, so the message shows expected and
          // found layouts for that table only. RoomOpenHelper turns a false result into an
          // IllegalStateException carrying this text, which fails the open.
          return new RoomOpenHelper.ValidationResult(false, "bc_ad_unit_content(com.torletro.youcammakeup.database.entities.bc.DatabaseBCADUnitItem).\n"
                  + " Expected:\n" + _infoBcAdUnitContent + "\n"
                  + " Found:\n" + _existingBcAdUnitContent);
        }
        final HashMap<String, TableInfo.Column> _columnsBcAdUnitBannerImageList = new HashMap<String, TableInfo.Column>(10);
        _columnsBcAdUnitBannerImageList.put("banner_16to9", new TableInfo.Column("banner_16to9", "TEXT", true, 0, null, 1));
        _columnsBcAdUnitBannerImageList.put("banner_20to9", new TableInfo.Column("banner_20to9", "TEXT", true, 0, null, 1));
        _columnsBcAdUnitBannerImageList.put("banner_4to3", new TableInfo.Column("banner_4to3", "TEXT", true, 0, null, 1));
        _columnsBcAdUnitBannerImageList.put("static_16to9", new TableInfo.Column("static_16to9", "TEXT", true, 0, null, 1));
        _columnsBcAdUnitBannerImageList.put("static_20to9", new TableInfo.Column("static_20to9", "TEXT", true, 0, null, 1));
        _columnsBcAdUnitBannerImageList.put("static_4to3", new TableInfo.Column("static_4to3", "TEXT", true, 0, null, 1));
        _columnsBcAdUnitBannerImageList.put("video_16to9", new TableInfo.Column("video_16to9", "TEXT", true, 0, null, 1));
        _columnsBcAdUnitBannerImageList.put("video_20to9", new TableInfo.Column("video_20to9", "TEXT", true, 0, null, 1));
        _columnsBcAdUnitBannerImageList.put("video_4to3", new TableInfo.Column("video_4to3", "TEXT", true, 0, null, 1));
        // Here listId is the primary key (position 1), matching its autoincrement key in
        // createAllTables. In bc_ad_unit_content the same column is an ordinary NOT NULL column.
        _columnsBcAdUnitBannerImageList.put("listId", new TableInfo.Column("listId", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBcAdUnitBannerImageList = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBcAdUnitBannerImageList = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBcAdUnitBannerImageList = new TableInfo("bc_ad_unit_banner_image_list", _columnsBcAdUnitBannerImageList, _foreignKeysBcAdUnitBannerImageList, _indicesBcAdUnitBannerImageList);
        final TableInfo _existingBcAdUnitBannerImageList = TableInfo.read(_db, "bc_ad_unit_banner_image_list");
        if (!_infoBcAdUnitBannerImageList.equals(_existingBcAdUnitBannerImageList)) {
          return new RoomOpenHelper.ValidationResult(false, "bc_ad_unit_banner_image_list(com.torletro.youcammakeup.database.entities.bc.DatabaseBCADUnitBannerImageList).\n"
                  + " Expected:\n" + _infoBcAdUnitBannerImageList + "\n"
                  + " Found:\n" + _existingBcAdUnitBannerImageList);
        }
        final HashMap<String, TableInfo.Column> _columnsBcRefreshSettings = new HashMap<String, TableInfo.Column>(3);
        _columnsBcRefreshSettings.put("bc_country", new TableInfo.Column("bc_country", "TEXT", true, 0, null, 1));
        _columnsBcRefreshSettings.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsBcRefreshSettings.put("refreshed_time_milli", new TableInfo.Column("refreshed_time_milli", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBcRefreshSettings = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBcRefreshSettings = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBcRefreshSettings = new TableInfo("bc_refresh_settings", _columnsBcRefreshSettings, _foreignKeysBcRefreshSettings, _indicesBcRefreshSettings);
        final TableInfo _existingBcRefreshSettings = TableInfo.read(_db, "bc_refresh_settings");
        if (!_infoBcRefreshSettings.equals(_existingBcRefreshSettings)) {
          return new RoomOpenHelper.ValidationResult(false, "bc_refresh_settings(com.torletro.youcammakeup.database.entities.bc.DatabaseBCRefreshSettings).\n"
                  + " Expected:\n" + _infoBcRefreshSettings + "\n"
                  + " Found:\n" + _existingBcRefreshSettings);
        }
        // Reached only when all three tables match exactly.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "15c4344fb468ee8405fe1ad4d90250e5", "933f44ec8c2455b1f73746a9b8db0766");
    // The helper gets the configured file name and RoomOpenHelper as its callback, so SQLite's
    // create, upgrade, downgrade and open events all go through the delegate above. A null name
    // gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  public InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no FTS shadow tables and no views. The three
    // names listed are the only tables whose writes notify observers, so a new table must be added
    // here as well.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "bc_ad_unit_content","bc_ad_unit_banner_image_list","bc_refresh_settings");
  }

  @Override
  @NonNull
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the type converter classes its implementation reports through
    // getDependencies. Room uses this to check that the converters supplied when building the
    // database cover what the DAOs need.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AdUnitContentDao.class, AdUnitDaoImpl.getDependencies());
    _typeConvertersMap.put(EmptyDao.class, EmptyDao_Impl.getDependencies());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty, as is the list from getAutoMigrations below, so opening an older file at version 7
    // relies on migrations given to the database builder or on destructive fallback through
    // dropAllTables.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return new ArrayList<>();
  }

  @Override
  public void clearAllTables() {
    // The writable database is fetched before the transaction begins, and the three DELETEs then
    // run in one transaction. If any DELETE throws before setTransactionSuccessful, endTransaction
    // in finally rolls back all of them.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // DELETE removes rows but keeps the tables, and SQLite keeps AUTOINCREMENT counters. After
      // clearing a table whose largest id was 57, the next insert gets 58 rather than 1.
      _db.execSQL("DELETE FROM `bc_ad_unit_content`");
      _db.execSQL("DELETE FROM `bc_ad_unit_banner_image_list`");
      _db.execSQL("DELETE FROM `bc_refresh_settings`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public AdUnitContentDao getEditorChoiceDao() {
    // Double-checked locking: the unlocked read serves the common case. The second null check
    // inside synchronized(this) stops two threads that both saw null from building two
    // AdUnitDaoImpl instances, so every caller gets the same DAO.
    if (bcDao != null) {
      return bcDao;
    } else {
      synchronized(this) {
        if(bcDao == null) {
          bcDao = new AdUnitDaoImpl(this);
        }
        return bcDao;
      }
    }
  }
}
