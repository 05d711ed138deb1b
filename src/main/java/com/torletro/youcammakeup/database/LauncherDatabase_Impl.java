/*
 * Creates and checks the single-table SQLite schema behind LauncherDatabase at version 1, using
 * the same pattern as BCDatabase_Impl. A RoomOpenHelper delegate creates, drops, opens and
 * validates launcher_look, and createInvalidationTracker registers it for change observers.
 * clearAllTables empties it in a transaction, and getLauncherDao lazily builds one shared
 * LauncherLookDao2. The column list appears in both createAllTables and onValidateSchema, and the
 * table name also appears in dropAllTables, createInvalidationTracker and clearAllTables, so these
 * must be edited together.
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

import app.launcher3.LauncherLookDao;
import app.launcher3.LauncherLookDao2;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.migration.Migration;

public final class LauncherDatabase_Impl extends LauncherDatabase {
  /**
   * Cached DAO, volatile so the unlocked read in getLauncherDao sees a fully built object after
   * another thread assigns it.
   */
  public volatile LauncherLookDao launcherDao;

  @Override
  @NonNull
  public SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration configuration) {
    // Schema version 1; the CREATE statement, the TableInfo in onValidateSchema and both hashes must change
    // together.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      // Every column is NOT NULL and id is the autoincrement primary key, matching notNull true
      // and primaryKeyPosition 1 in onValidateSchema.
      @Override
      public void createAllTables(@NonNull SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `launcher_look` (`type` TEXT NOT NULL, `guid` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `thumbnailURL` TEXT NOT NULL, `editMode` INTEGER NOT NULL, `liveMode` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash in row 42 must equal the first hash passed to RoomOpenHelper, otherwise Room reports a
        // schema mismatch.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '98acdc84356bb13c3a9f94c17a6eafd5')");
      }

      @Override
      public void dropAllTables(@NonNull SupportSQLiteDatabase _db) {
        // After this single drop, the callbacks hear of the destructive migration, and
        // RoomOpenHelper then recreates the table through createAllTables.
        _db.execSQL("DROP TABLE IF EXISTS `launcher_look`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull SupportSQLiteDatabase _db) {
        // RoomOpenHelper calls this after launcher_look exists in a new file, so callbacks may
        // insert rows at once.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull SupportSQLiteDatabase _db) {
        // The database is assigned before the tracker and the callbacks so they can run queries on it.
        LauncherDatabase_Impl.this.mDatabase = _db;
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
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase _db) {
        // The capacity of 8 equals the column count. Every column has notNull true and only id has
        // primaryKeyPosition 1, as in the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsLauncherLook = new HashMap<String, TableInfo.Column>(8);
        _columnsLauncherLook.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsLauncherLook.put("guid", new TableInfo.Column("guid", "TEXT", true, 0, null, 1));
        _columnsLauncherLook.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsLauncherLook.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, 1));
        _columnsLauncherLook.put("thumbnailURL", new TableInfo.Column("thumbnailURL", "TEXT", true, 0, null, 1));
        _columnsLauncherLook.put("editMode", new TableInfo.Column("editMode", "INTEGER", true, 0, null, 1));
        _columnsLauncherLook.put("liveMode", new TableInfo.Column("liveMode", "INTEGER", true, 0, null, 1));
        _columnsLauncherLook.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLauncherLook = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLauncherLook = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLauncherLook = new TableInfo("launcher_look", _columnsLauncherLook, _foreignKeysLauncherLook, _indicesLauncherLook);
        final TableInfo _existingLauncherLook = TableInfo.read(_db, "launcher_look");
        // A missing or differently shaped launcher_look reads back unequal. The false result makes
        // RoomOpenHelper throw, with both layouts in the message.
        if (!_infoLauncherLook.equals(_existingLauncherLook)) {
          return new RoomOpenHelper.ValidationResult(false, "launcher_look(com.torletro.youcammakeup.database.entities.nonbc.DatabaseLauncherLook).\n"
                  + " Expected:\n" + _infoLauncherLook + "\n"
                  + " Found:\n" + _existingLauncherLook);
        }
        // Valid only when the single table matches exactly.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "98acdc84356bb13c3a9f94c17a6eafd5", "e5fe3e6dc84ad737332646fd7ce1088c");
    // Routes SQLite create, upgrade, downgrade and open events for the configured name through
    // RoomOpenHelper to the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  public InvalidationTracker createInvalidationTracker() {
    // No shadow tables or views exist, so both maps stay empty and launcher_look is the only table
    // observers can watch.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "launcher_look");
  }

  @Override
  @NonNull
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Keys the converter classes reported by LauncherLookDao2 under the DAO interface, so Room can
    // check the converters supplied when the database is built.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(LauncherLookDao.class, LauncherLookDao2.getDependencies());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // With no auto-migrations, raising the version past 1 needs migrations given to the builder or
    // destructive fallback through dropAllTables.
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
    // The DELETE commits only if setTransactionSuccessful is reached before endTransaction runs in
    // finally. The AUTOINCREMENT counter survives, so ids keep rising after a clear.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `launcher_look`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public LauncherLookDao getLauncherDao() {
    // The second null check inside synchronized(this) keeps two racing threads from building two
    // LauncherLookDao2 instances, so every caller shares one DAO.
    if (launcherDao != null) {
      return launcherDao;
    } else {
      synchronized(this) {
        if(launcherDao == null) {
          launcherDao = new LauncherLookDao2(this);
        }
        return launcherDao;
      }
    }
  }
}
