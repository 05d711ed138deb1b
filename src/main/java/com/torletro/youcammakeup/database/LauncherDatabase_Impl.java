package com.torletro.youcammakeup.database;

import androidx.annotation.NonNull;
import androidx.room.f_2;
import androidx.room.m_2;
import androidx.room.t_2;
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

/**
 * Room database implementation for schema version 1 with the single table launcher_look.
 */
public final class LauncherDatabase_Impl extends LauncherDatabase {
  /**
   * Volatile so the unlocked read in getLauncherDao sees a fully built DAO.
   */
  public volatile LauncherLookDao launcherDao;

  @Override
  @NonNull
  public SupportSQLiteOpenHelper h(@NonNull f_2 configuration) {
    // Schema version 1; the CREATE statement, the TableInfo in g and both hashes must change
    // together.
    final t_2 _openCallback = new t_2(configuration, new t_2.b_2(1) {
      @Override
      public void a(@NonNull SupportSQLiteDatabase _db) {
        _db.v("CREATE TABLE IF NOT EXISTS `launcher_look` (`type` TEXT NOT NULL, `guid` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `thumbnailURL` TEXT NOT NULL, `editMode` INTEGER NOT NULL, `liveMode` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.v("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash in row 42 must equal the first hash passed to t_2, otherwise Room reports a
        // schema mismatch.
        _db.v("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '98acdc84356bb13c3a9f94c17a6eafd5')");
      }

      @Override
      public void b(@NonNull SupportSQLiteDatabase _db) {
        // Destroys all stored looks, then notifies callbacks in h, which may be null.
        _db.v("DROP TABLE IF EXISTS `launcher_look`");
        if (h != null) {
          for (int _i = 0, _size = h.size(); _i < _size; _i++) {
            h.get(_i).b(_db);
          }
        }
      }

      @Override
      public void c(@NonNull SupportSQLiteDatabase _db) {
        if (h != null) {
          for (int _i = 0, _size = h.size(); _i < _size; _i++) {
            h.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(@NonNull SupportSQLiteDatabase _db) {
        // The database is assigned before w and the callbacks so they can run queries on it.
        LauncherDatabase_Impl.this.a = _db;
        w(_db);
        if (h != null) {
          for (int _i = 0, _size = h.size(); _i < _size; _i++) {
            h.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(@NonNull SupportSQLiteDatabase _db) {
      }

      @Override
      public void f(@NonNull SupportSQLiteDatabase _db) {
        DBUtil.a(_db);
      }

      @Override
      @NonNull
      public t_2.c_2 g(@NonNull SupportSQLiteDatabase _db) {
        // Eight columns, all NOT NULL, with id as the only primary key; a change to the CREATE
        // statement must be mirrored here.
        final HashMap<String, TableInfo.a_2> _columnsLauncherLook = new HashMap<String, TableInfo.a_2>(8);
        _columnsLauncherLook.put("type", new TableInfo.a_2("type", "TEXT", true, 0, null, 1));
        _columnsLauncherLook.put("guid", new TableInfo.a_2("guid", "TEXT", true, 0, null, 1));
        _columnsLauncherLook.put("name", new TableInfo.a_2("name", "TEXT", true, 0, null, 1));
        _columnsLauncherLook.put("description", new TableInfo.a_2("description", "TEXT", true, 0, null, 1));
        _columnsLauncherLook.put("thumbnailURL", new TableInfo.a_2("thumbnailURL", "TEXT", true, 0, null, 1));
        _columnsLauncherLook.put("editMode", new TableInfo.a_2("editMode", "INTEGER", true, 0, null, 1));
        _columnsLauncherLook.put("liveMode", new TableInfo.a_2("liveMode", "INTEGER", true, 0, null, 1));
        _columnsLauncherLook.put("id", new TableInfo.a_2("id", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.c_2> _foreignKeysLauncherLook = new HashSet<TableInfo.c_2>(0);
        final HashSet<TableInfo.e_2> _indicesLauncherLook = new HashSet<TableInfo.e_2>(0);
        final TableInfo _infoLauncherLook = new TableInfo("launcher_look", _columnsLauncherLook, _foreignKeysLauncherLook, _indicesLauncherLook);
        final TableInfo _existingLauncherLook = TableInfo.a(_db, "launcher_look");
        // Any schema difference fails opening with the expected and found layouts in the message.
        if (!_infoLauncherLook.equals(_existingLauncherLook)) {
          return new t_2.c_2(false, "launcher_look(com.torletro.youcammakeup.database.entities.nonbc.DatabaseLauncherLook).\n"
                  + " Expected:\n" + _infoLauncherLook + "\n"
                  + " Found:\n" + _existingLauncherLook);
        }
        return new t_2.c_2(true, null);
      }
    }, "98acdc84356bb13c3a9f94c17a6eafd5", "e5fe3e6dc84ad737332646fd7ce1088c");
    final SupportSQLiteOpenHelper.b_2 _sqliteConfig = SupportSQLiteOpenHelper.b_2.a(configuration.a).c(configuration.b)
        .b(_openCallback)
        .a();
    final SupportSQLiteOpenHelper _helper = configuration.c.a(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  public m_2 g() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // launcher_look is the only table tracked for invalidation.
    return new m_2(this, _shadowTablesMap, _viewTables, "launcher_look");
  }

  @Override
  @NonNull
  public Map<Class<?>, List<Class<?>>> q() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(LauncherLookDao.class, LauncherLookDao2.g());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<Object>> p() {
    final HashSet<Class<Object>> _autoMigrationSpecsSet = new HashSet<Class<Object>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> j(
      @NonNull Map<Class<Object>, Object> autoMigrationSpecsMap) {
    return new ArrayList<>();
  }

  /**
   * Double-checked locking creates the DAO once; later calls return the same instance without
   * locking.
   */
  @Override
  public LauncherLookDao getLauncherDao() {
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
