/*
 * A Room database implementation for a single `dora_events` table at schema version 4, backing the
 * events DAO. createOpenHelper builds a RoomOpenHelper delegate that creates, drops, opens and
 * validates the table, then wraps it in a SQLite helper made by the configured factory. Room also
 * queries createInvalidationTracker and the type-converter and migration hooks while building the
 * database. eventDao lazily creates one EventDao_Impl per database instance and shares it across
 * threads.
 */
package com.calldorado.telmefen.sdk.database.event;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomOpenHelper;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import dao.EventDao_Impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class EventsDBHolder_Impl extends EventsDBHolder {
  /**
   * Volatile so that the unsynchronized read in eventDao sees an instance fully published by
   * another thread's write inside the synchronized block.
   */
  public volatile EventDao_Impl eventDaoInstance;

  @Override
  public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 4 is the schema version, which RoomOpenHelper compares with the stored database version
    // to choose between creating, migrating or dropping and recreating.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(4) {
      @Override
      public final void createAllTables(SupportSQLiteDatabase _db) {
        // Integer columns are NOT NULL and TEXT columns are nullable; these must match the notNull
        // flags checked in onValidateSchema, or opening fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `dora_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `expiry_date` INTEGER NOT NULL, `name` TEXT, `type` TEXT, `value_micros` INTEGER NOT NULL, `currency_code` TEXT, `count` INTEGER NOT NULL, `time_stamp` INTEGER NOT NULL, `uuid` TEXT, `individual_custom_params` TEXT, `config_version` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the schema identity hash, which RoomOpenHelper compares on later opens
        // with the hash passed to its constructor to detect a schema change.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'de1584edbaab0e5f030310e7544bcfab')");
      }

      @Override
      public final void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `dora_events`");
        // mCallbacks may be null, so the loop is guarded; each registered callback is told of the
        // destructive migration after the table is dropped.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public final void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public final void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and change tracking is set up before the registered onOpen
        // callbacks run, so callbacks that query or observe tables find them ready.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public final void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public final void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes any FTS sync triggers before migrations run; this schema declares no FTS tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsDoraEvents = new HashMap<String, TableInfo.Column>(11);
        // The arguments are name, type, notNull, primary key position (1 for id, 0 for every other
        // column), default value and created-from.
        _columnsDoraEvents.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsDoraEvents.put("expiry_date", new TableInfo.Column("expiry_date", "INTEGER", true, 0, null, 1));
        _columnsDoraEvents.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsDoraEvents.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        _columnsDoraEvents.put("value_micros", new TableInfo.Column("value_micros", "INTEGER", true, 0, null, 1));
        _columnsDoraEvents.put("currency_code", new TableInfo.Column("currency_code", "TEXT", false, 0, null, 1));
        _columnsDoraEvents.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, 1));
        _columnsDoraEvents.put("time_stamp", new TableInfo.Column("time_stamp", "INTEGER", true, 0, null, 1));
        _columnsDoraEvents.put("uuid", new TableInfo.Column("uuid", "TEXT", false, 0, null, 1));
        _columnsDoraEvents.put("individual_custom_params", new TableInfo.Column("individual_custom_params", "TEXT", false, 0, null, 1));
        _columnsDoraEvents.put("config_version", new TableInfo.Column("config_version", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeys = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indices = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDoraEvents = new TableInfo("dora_events", _columnsDoraEvents, _foreignKeys, _indices);
        final TableInfo _existingDoraEvents = TableInfo.read(_db, "dora_events");
        // Any difference in columns, types, nullability, primary key, foreign keys or indices
        // fails validation, and the message gives both the expected and the found table
        // definitions.
        if (!_infoDoraEvents.equals(_existingDoraEvents)) {
          return new RoomOpenHelper.ValidationResult(false, "dora_events(com.calldorado.telmefen.sdk.database.event.EventEntity).\n"
                  + " Expected:\n" + _infoDoraEvents + "\n"
                  + " Found:\n" + _existingDoraEvents);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
      // Identity hash and legacy hash of the schema
    }, "de1584edbaab0e5f030310e7544bcfab", "70a8d2515ed776abe2001f19fef387e2");
    // The helper configuration carries the database name and the callback above, and the factory
    // from the Room configuration creates the actual SQLite helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public final androidx.room.InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables or views, so both maps are empty and only dora_events is
    // observed for changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new androidx.room.InvalidationTracker(this, _shadowTablesMap, _viewTables, "dora_events");
  }

  @Override
  public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // An empty list records that EventDao requires no type converters.
    _typeConvertersMap.put(dao.EventDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public final Set<Class<? extends androidx.room.migration.AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs or auto migrations are declared, so this class contributes nothing
    // to Room's auto-migration step.
    final HashSet<Class<? extends androidx.room.migration.AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends androidx.room.migration.AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public final List<androidx.room.migration.Migration> getAutoMigrations(
      Map<Class<? extends androidx.room.migration.AutoMigrationSpec>, androidx.room.migration.AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  @Override
  public final dao.EventDao eventDao() {
    // Double-checked locking: once the DAO exists, the fast path returns it without locking. If
    // two threads both see null here, the second check inside the lock makes only the first create
    // an EventDao_Impl, and the second returns that same instance.
    if (eventDaoInstance != null) {
      return eventDaoInstance;
    } else {
      synchronized(this) {
        if(eventDaoInstance == null) {
          eventDaoInstance = new EventDao_Impl(this);
        }
        return eventDaoInstance;
      }
    }
  }
}
