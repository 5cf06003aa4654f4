/*
 * Concrete Room database that creates, opens and validates the SQLite file behind RtmpDatabase.
 * createOpenHelper passes a RoomOpenHelper delegate, which holds the table DDL, the schema check
 * and callback forwarding, to the configured SQLite helper factory. The invalidation tracker
 * watches only the rtmp table, and the DAO is built on first request.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.rtmp.model;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class RtmpDatabase_Impl extends RtmpDatabase {
  /**
   * Volatile so that the double-checked creation in serverDao publishes a fully built DAO to other
   * threads.
   */
  private volatile RtmpServerDao _serverDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration _config) {
    final RoomOpenHelper _openHelper = new RoomOpenHelper(_config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // serverId is the auto-incremented primary key; the URL, password and name columns accept
        // NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `rtmp` (`serverId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `serverUrl` TEXT, `password` TEXT, `name` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records the schema identity hash. It must match the first hash string passed to
        // RoomOpenHelper for opening to succeed.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"35e5a5672fd64a1c024e374dd31b567e\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the rtmp table is dropped; the master table row is rewritten when createAllTables
        // runs again.
        _db.execSQL("DROP TABLE IF EXISTS `rtmp`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Forwards database creation to callbacks registered on the Room builder; the list may be
        // null.
        if (RtmpDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = RtmpDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            RtmpDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database handle and invalidation tracker are set up before the callbacks run, so
        // those callbacks see a ready database.
        RtmpDatabase_Impl.this.mDatabase = _db;
        RtmpDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (RtmpDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = RtmpDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            RtmpDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsRtmp = new HashMap<String, TableInfo.Column>(4);
        // Expected shape: serverId is a non-null INTEGER at primary key position 1, and the other
        // three columns are nullable TEXT with no key position. The table has no foreign keys or
        // indices.
        _columnsRtmp.put("serverId", new TableInfo.Column("serverId", "INTEGER", true, 1));
        _columnsRtmp.put("serverUrl", new TableInfo.Column("serverUrl", "TEXT", false, 0));
        _columnsRtmp.put("password", new TableInfo.Column("password", "TEXT", false, 0));
        _columnsRtmp.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRtmp = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRtmp = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRtmp = new TableInfo("rtmp", _columnsRtmp, _foreignKeysRtmp, _indicesRtmp);
        final TableInfo _existingRtmp = TableInfo.read(_db, "rtmp");
        // Any difference from the layout read from the file, such as a column that became NOT
        // NULL, aborts opening with both descriptions in the message.
        if (! _infoRtmp.equals(_existingRtmp)) {
          throw new IllegalStateException("Migration didn't properly handle rtmp(com.dravelor.recorder.screen.recorder.main.live.platforms.rtmp.model.RtmpServerInfo).\n"
                  + " Expected:\n" + _infoRtmp + "\n"
                  + " Found:\n" + _existingRtmp);
        }
      }
    }, "35e5a5672fd64a1c024e374dd31b567e", "e7c9310699beb69e44d716c14c356ea2");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_config.context)
        .name(_config.name)
        .callback(_openHelper)
        .build();
    final SupportSQLiteOpenHelper _helper = _config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "rtmp");
  }

  @Override
  public void clearAllTables() {
    // Empties the rtmp table but keeps the table itself and the master table.
    getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `rtmp`");
  }

  @Override
  public RtmpServerDao serverDao() {
    if (_serverDao != null) {
      return _serverDao;
    } else {
      synchronized(this) {
        if(_serverDao == null) {
          _serverDao = new RtmpServerDao_Impl(this);
        }
        return _serverDao;
      }
    }
  }
}
