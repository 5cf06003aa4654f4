/*
 * Implements RtmpServerDao on a Room database. Insert and delete each run in their own transaction
 * through prepared adapters, and insert writes the assigned id back into the object. getServers
 * reads every row into new RtmpServer objects, and later deletes match rows by that id.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.rtmp.model;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class RtmpServerDao_Impl implements RtmpServerDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RtmpServer> __insertionAdapterOfRtmpServer;

  private final EntityDeletionOrUpdateAdapter<RtmpServer> __deletionAdapterOfRtmpServer;

  public RtmpServerDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRtmpServer = new EntityInsertionAdapter<RtmpServer>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0, meaning a server never stored, into NULL so the database
        // assigns one. OR REPLACE makes a conflicting row give way instead of failing.
        return "INSERT OR REPLACE INTO `rtmp`(`serverId`,`serverUrl`,`password`,`name`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RtmpServer value) {
        // Binding positions follow the column list in the query: 1 id, 2 url, 3 password, 4 name.
        stmt.bindLong(1, value.getServerId());
        bindText(stmt, 2, value.getServerUrl());
        bindText(stmt, 3, value.getPassword());
        bindText(stmt, 4, value.getName());
      }
    };
    this.__deletionAdapterOfRtmpServer = new EntityDeletionOrUpdateAdapter<RtmpServer>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `rtmp` WHERE `serverId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RtmpServer value) {
        stmt.bindLong(1, value.getServerId());
      }
    };
  }

  /**
   * Binds SQL NULL for a null string instead of handing null to bindString.
   */
  private static void bindText(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public void insert(RtmpServer server) {
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls back, so
    // no id is written back.
    __db.beginTransaction();
    try {
      // Stores the new row id in the server so that a later delete of the same object matches its
      // row.
      server.setServerId(__insertionAdapterOfRtmpServer.insertAndReturnId(server));
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(RtmpServer server) {
    __db.beginTransaction();
    try {
      // Deletes by serverId only. An object whose id was never set stays at 0 and matches only a
      // row with id 0.
      __deletionAdapterOfRtmpServer.handle(server);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<RtmpServer> getServers() {
    // Acquires a pooled query with no arguments. The finally block closes the cursor and releases
    // the query even when reading fails.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM rtmp", 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<RtmpServer> _result = new ArrayList<RtmpServer>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // getColumnIndexOrThrow throws if a column is missing. The id is set separately because
        // the constructor does not take it.
        final RtmpServer _item = new RtmpServer(
            _cursor.getString(_cursor.getColumnIndexOrThrow("serverUrl")),
            _cursor.getString(_cursor.getColumnIndexOrThrow("password")),
            _cursor.getString(_cursor.getColumnIndexOrThrow("name")));
        _item.setServerId(_cursor.getLong(_cursor.getColumnIndexOrThrow("serverId")));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
