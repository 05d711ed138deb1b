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

import app.launcher3.AdUnitContentDao;
import dao.AdUnitContentDao_Impl;
import app.launcher3.EmptyDao;
import dao.EmptyDao_Impl;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.migration.Migration;

/**
 * Room database implementation for schema version 7; the SQL, the column checks and the identity
 * hash below must all change together.
 */
public final class BCDatabase_Impl extends BCDatabase {
  /**
   * Volatile, so the unlocked first read in getEditorChoiceDao sees a fully built DAO.
   */
  public volatile AdUnitContentDao bcDao;

  @Override
  @NonNull
  public SupportSQLiteOpenHelper h(@NonNull f_2 configuration) {
    // The 7 here is the schema version; raising it without a matching migration sends an existing
    // database through the destructive or failing upgrade path.
    final t_2 _openCallback = new t_2(configuration, new t_2.b_2(7) {
      @Override
      public void a(@NonNull SupportSQLiteDatabase _db) {
        // Column names, types and NOT NULL flags here must match the expected TableInfo in g
        // exactly, or validation rejects the database on open.
        _db.v("CREATE TABLE IF NOT EXISTS `bc_ad_unit_content` (`adUnitID` TEXT NOT NULL, `adUnitItemID` TEXT NOT NULL, `endDate` INTEGER NOT NULL, `queen` INTEGER NOT NULL, `actionURL` TEXT NOT NULL, `weight` INTEGER NOT NULL, `minAppVersion` TEXT NOT NULL, `adImageURL` TEXT NOT NULL, `lastModified` INTEGER NOT NULL, `type` TEXT NOT NULL, `order` INTEGER NOT NULL, `bannerTitle` TEXT, `featureName` TEXT, `isPremium` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `banner_16to9` TEXT NOT NULL, `banner_20to9` TEXT NOT NULL, `banner_4to3` TEXT NOT NULL, `static_16to9` TEXT NOT NULL, `static_20to9` TEXT NOT NULL, `static_4to3` TEXT NOT NULL, `video_16to9` TEXT NOT NULL, `video_20to9` TEXT NOT NULL, `video_4to3` TEXT NOT NULL, `listId` INTEGER NOT NULL)");
        _db.v("CREATE TABLE IF NOT EXISTS `bc_ad_unit_banner_image_list` (`banner_16to9` TEXT NOT NULL, `banner_20to9` TEXT NOT NULL, `banner_4to3` TEXT NOT NULL, `static_16to9` TEXT NOT NULL, `static_20to9` TEXT NOT NULL, `static_4to3` TEXT NOT NULL, `video_16to9` TEXT NOT NULL, `video_20to9` TEXT NOT NULL, `video_4to3` TEXT NOT NULL, `listId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.v("CREATE TABLE IF NOT EXISTS `bc_refresh_settings` (`bc_country` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `refreshed_time_milli` INTEGER NOT NULL)");
        // Room stores the identity hash in row 42; it must equal the first hash passed to t_2
        // below, or Room treats the schema as changed.
        _db.v("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.v("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '15c4344fb468ee8405fe1ad4d90250e5')");
      }

      @Override
      public void b(@NonNull SupportSQLiteDatabase _db) {
        // Dropping all three tables loses every cached row; after this, callbacks in h run so
        // listeners can react.
        _db.v("DROP TABLE IF EXISTS `bc_ad_unit_content`");
        _db.v("DROP TABLE IF EXISTS `bc_ad_unit_banner_image_list`");
        _db.v("DROP TABLE IF EXISTS `bc_refresh_settings`");
        // h may be null when no callbacks were registered, so each loop checks it first.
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
        // The open database is stored before w runs and before callbacks, so code they trigger can
        // already use it.
        BCDatabase_Impl.this.a = _db;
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
        // Called before migration; the empty e above adds no post-migration step.
        DBUtil.a(_db);
      }

      @Override
      @NonNull
      public t_2.c_2 g(@NonNull SupportSQLiteDatabase _db) {
        // Size 25 matches the 25 columns created for bc_ad_unit_content; "id" is the only primary
        // key (position 1) and only bannerTitle and featureName may be null.
        final HashMap<String, TableInfo.a_2> _columnsBcAdUnitContent = new HashMap<String, TableInfo.a_2>(25);
        _columnsBcAdUnitContent.put("adUnitID", new TableInfo.a_2("adUnitID", "TEXT", true, 0, null, 1));
        _columnsBcAdUnitContent.put("adUnitItemID", new TableInfo.a_2("adUnitItemID", "TEXT", true, 0, null, 1));
        _columnsBcAdUnitContent.put("endDate", new TableInfo.a_2("endDate", "INTEGER", true, 0, null, 1));
        _columnsBcAdUnitContent.put("queen", new TableInfo.a_2("queen", "INTEGER", true, 0, null, 1));
        _columnsBcAdUnitContent.put("actionURL", new TableInfo.a_2("actionURL", "TEXT", true, 0, null, 1));
        _columnsBcAdUnitContent.put("weight", new TableInfo.a_2("weight", "INTEGER", true, 0, null, 1));
        _columnsBcAdUnitContent.put("minAppVersion", new TableInfo.a_2("minAppVersion", "TEXT", true, 0, null, 1));
        _columnsBcAdUnitContent.put("adImageURL", new TableInfo.a_2("adImageURL", "TEXT", true, 0, null, 1));
        _columnsBcAdUnitContent.put("lastModified", new TableInfo.a_2("lastModified", "INTEGER", true, 0, null, 1));
        _columnsBcAdUnitContent.put("type", new TableInfo.a_2("type", "TEXT", true, 0, null, 1));
        _columnsBcAdUnitContent.put("order", new TableInfo.a_2("order", "INTEGER", true, 0, null, 1));
        _columnsBcAdUnitContent.put("bannerTitle", new TableInfo.a_2("bannerTitle", "TEXT", false, 0, null, 1));
        _columnsBcAdUnitContent.put("featureName", new TableInfo.a_2("featureName", "TEXT", false, 0, null, 1));
        _columnsBcAdUnitContent.put("isPremium", new TableInfo.a_2("isPremium", "INTEGER", true, 0, null, 1));
        _columnsBcAdUnitContent.put("id", new TableInfo.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsBcAdUnitContent.put("banner_16to9", new TableInfo.a_2("banner_16to9", "TEXT", true, 0, null, 1));
        _columnsBcAdUnitContent.put("banner_20to9", new TableInfo.a_2("banner_20to9", "TEXT", true, 0, null, 1));
        _columnsBcAdUnitContent.put("banner_4to3", new TableInfo.a_2("banner_4to3", "TEXT", true, 0, null, 1));
        _columnsBcAdUnitContent.put("static_16to9", new TableInfo.a_2("static_16to9", "TEXT", true, 0, null, 1));
        _columnsBcAdUnitContent.put("static_20to9", new TableInfo.a_2("static_20to9", "TEXT", true, 0, null, 1));
        _columnsBcAdUnitContent.put("static_4to3", new TableInfo.a_2("static_4to3", "TEXT", true, 0, null, 1));
        _columnsBcAdUnitContent.put("video_16to9", new TableInfo.a_2("video_16to9", "TEXT", true, 0, null, 1));
        _columnsBcAdUnitContent.put("video_20to9", new TableInfo.a_2("video_20to9", "TEXT", true, 0, null, 1));
        _columnsBcAdUnitContent.put("video_4to3", new TableInfo.a_2("video_4to3", "TEXT", true, 0, null, 1));
        _columnsBcAdUnitContent.put("listId", new TableInfo.a_2("listId", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.c_2> _foreignKeysBcAdUnitContent = new HashSet<TableInfo.c_2>(0);
        final HashSet<TableInfo.e_2> _indicesBcAdUnitContent = new HashSet<TableInfo.e_2>(0);
        final TableInfo _infoBcAdUnitContent = new TableInfo("bc_ad_unit_content", _columnsBcAdUnitContent, _foreignKeysBcAdUnitContent, _indicesBcAdUnitContent);
        final TableInfo _existingBcAdUnitContent = TableInfo.a(_db, "bc_ad_unit_content");
        // Any difference in columns, nullability or primary key fails validation, and the message
        // carries both schemas for debugging.
        if (!_infoBcAdUnitContent.equals(_existingBcAdUnitContent)) {
          return new t_2.c_2(false, "bc_ad_unit_content(com.torletro.youcammakeup.database.entities.bc.DatabaseBCADUnitItem).\n"
                  + " Expected:\n" + _infoBcAdUnitContent + "\n"
                  + " Found:\n" + _existingBcAdUnitContent);
        }
        // Here listId is the primary key; in bc_ad_unit_content it is a plain NOT NULL column that
        // ties a row to its image list, with no foreign key declared.
        final HashMap<String, TableInfo.a_2> _columnsBcAdUnitBannerImageList = new HashMap<String, TableInfo.a_2>(10);
        _columnsBcAdUnitBannerImageList.put("banner_16to9", new TableInfo.a_2("banner_16to9", "TEXT", true, 0, null, 1));
        _columnsBcAdUnitBannerImageList.put("banner_20to9", new TableInfo.a_2("banner_20to9", "TEXT", true, 0, null, 1));
        _columnsBcAdUnitBannerImageList.put("banner_4to3", new TableInfo.a_2("banner_4to3", "TEXT", true, 0, null, 1));
        _columnsBcAdUnitBannerImageList.put("static_16to9", new TableInfo.a_2("static_16to9", "TEXT", true, 0, null, 1));
        _columnsBcAdUnitBannerImageList.put("static_20to9", new TableInfo.a_2("static_20to9", "TEXT", true, 0, null, 1));
        _columnsBcAdUnitBannerImageList.put("static_4to3", new TableInfo.a_2("static_4to3", "TEXT", true, 0, null, 1));
        _columnsBcAdUnitBannerImageList.put("video_16to9", new TableInfo.a_2("video_16to9", "TEXT", true, 0, null, 1));
        _columnsBcAdUnitBannerImageList.put("video_20to9", new TableInfo.a_2("video_20to9", "TEXT", true, 0, null, 1));
        _columnsBcAdUnitBannerImageList.put("video_4to3", new TableInfo.a_2("video_4to3", "TEXT", true, 0, null, 1));
        _columnsBcAdUnitBannerImageList.put("listId", new TableInfo.a_2("listId", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.c_2> _foreignKeysBcAdUnitBannerImageList = new HashSet<TableInfo.c_2>(0);
        final HashSet<TableInfo.e_2> _indicesBcAdUnitBannerImageList = new HashSet<TableInfo.e_2>(0);
        final TableInfo _infoBcAdUnitBannerImageList = new TableInfo("bc_ad_unit_banner_image_list", _columnsBcAdUnitBannerImageList, _foreignKeysBcAdUnitBannerImageList, _indicesBcAdUnitBannerImageList);
        final TableInfo _existingBcAdUnitBannerImageList = TableInfo.a(_db, "bc_ad_unit_banner_image_list");
        if (!_infoBcAdUnitBannerImageList.equals(_existingBcAdUnitBannerImageList)) {
          return new t_2.c_2(false, "bc_ad_unit_banner_image_list(com.torletro.youcammakeup.database.entities.bc.DatabaseBCADUnitBannerImageList).\n"
                  + " Expected:\n" + _infoBcAdUnitBannerImageList + "\n"
                  + " Found:\n" + _existingBcAdUnitBannerImageList);
        }
        // Three columns: country, auto id and refresh time in milliseconds, all NOT NULL.
        final HashMap<String, TableInfo.a_2> _columnsBcRefreshSettings = new HashMap<String, TableInfo.a_2>(3);
        _columnsBcRefreshSettings.put("bc_country", new TableInfo.a_2("bc_country", "TEXT", true, 0, null, 1));
        _columnsBcRefreshSettings.put("id", new TableInfo.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsBcRefreshSettings.put("refreshed_time_milli", new TableInfo.a_2("refreshed_time_milli", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.c_2> _foreignKeysBcRefreshSettings = new HashSet<TableInfo.c_2>(0);
        final HashSet<TableInfo.e_2> _indicesBcRefreshSettings = new HashSet<TableInfo.e_2>(0);
        final TableInfo _infoBcRefreshSettings = new TableInfo("bc_refresh_settings", _columnsBcRefreshSettings, _foreignKeysBcRefreshSettings, _indicesBcRefreshSettings);
        final TableInfo _existingBcRefreshSettings = TableInfo.a(_db, "bc_refresh_settings");
        if (!_infoBcRefreshSettings.equals(_existingBcRefreshSettings)) {
          return new t_2.c_2(false, "bc_refresh_settings(com.torletro.youcammakeup.database.entities.bc.DatabaseBCRefreshSettings).\n"
                  + " Expected:\n" + _infoBcRefreshSettings + "\n"
                  + " Found:\n" + _existingBcRefreshSettings);
        }
        // Reached only when all three tables match; a failure returns before later tables are
        // checked.
        return new t_2.c_2(true, null);
      }
    }, "15c4344fb468ee8405fe1ad4d90250e5", "933f44ec8c2455b1f73746a9b8db0766");
    // Builds the SQLite helper from the configuration's context and name, wired to the callback
    // above.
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
    // Listed tables are the ones whose changes the invalidation tracker watches; a new table must
    // be added here too.
    return new m_2(this, _shadowTablesMap, _viewTables, "bc_ad_unit_content","bc_ad_unit_banner_image_list","bc_refresh_settings");
  }

  @Override
  @NonNull
  public Map<Class<?>, List<Class<?>>> q() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO class maps to the type converters it needs; EmptyDao is registered even though no
    // accessor for it exists here.
    _typeConvertersMap.put(AdUnitContentDao.class, AdUnitContentDao_Impl.g());
    _typeConvertersMap.put(EmptyDao.class, EmptyDao_Impl.a());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<Object>> p() {
    // No auto-migration specs, so j returns an empty list and every version change depends on
    // manual or destructive migration.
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
   * Double-checked locking: the lock is taken only while bcDao is still null, so at most one DAO
   * instance is created.
   */
  @Override
  public AdUnitContentDao getEditorChoiceDao() {
    if (bcDao != null) {
      return bcDao;
    } else {
      synchronized(this) {
        if(bcDao == null) {
          bcDao = new AdUnitContentDao_Impl(this);
        }
        return bcDao;
      }
    }
  }
}
