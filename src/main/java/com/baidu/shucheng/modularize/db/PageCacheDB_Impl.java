/*
 * Builds the SQLite open helper behind PageCacheDB. A RoomOpenHelper delegate creates the
 * PageRecord table and Room's master table, drops PageRecord on a destructive reset, checks the
 * table's schema after migrations, and passes create and open events to any registered callbacks.
 * onOpen stores the live database and starts invalidation tracking, which
 * createInvalidationTracker limits to PageRecord. The identity hash written at creation is the
 * same string handed to RoomOpenHelper, so later opens see a matching schema.
 */
package com.baidu.shucheng.modularize.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class PageCacheDB_Impl extends PageCacheDB {
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The composite key allows one row per (pageId, cardId) pair. Every column is nullable
        // TEXT, which matches the notNull=false flags checked in validateMigration.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PageRecord` (`pageId` TEXT, `cardId` TEXT, `cardKey` TEXT, `cardContent` TEXT, PRIMARY KEY(`pageId`, `cardId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash stored here must equal the hash passed to RoomOpenHelper below, so that the
        // schema is recognised when the database is opened again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"8196a3c27c13eb04054fa8bc72daebc5\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the entity table is dropped here; room_master_table is not touched.
        _db.execSQL("DROP TABLE IF EXISTS `PageRecord`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // The null check lets this run when mCallbacks was never set.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is assigned before the tracker is initialised and before the callbacks run, so
        // both of them see the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Expected schema: the last Column argument is the column's 1-based position in the
        // primary key (pageId 1, cardId 2) or 0 for a non-key column, and false marks every column
        // nullable.
        final HashMap<String, TableInfo.Column> _columnsPageRecord = new HashMap<String, TableInfo.Column>(4);
        _columnsPageRecord.put("pageId", new TableInfo.Column("pageId", "TEXT", false, 1));
        _columnsPageRecord.put("cardId", new TableInfo.Column("cardId", "TEXT", false, 2));
        _columnsPageRecord.put("cardKey", new TableInfo.Column("cardKey", "TEXT", false, 0));
        _columnsPageRecord.put("cardContent", new TableInfo.Column("cardContent", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPageRecord = new HashSet<TableInfo.ForeignKey>(0);
        final TableInfo _infoPageRecord = new TableInfo("PageRecord", _columnsPageRecord, _foreignKeysPageRecord);
        final TableInfo _existingPageRecord = TableInfo.read(_db, "PageRecord");
        // TableInfo.read loads the real table from the database. Any difference in column name,
        // type, nullability or key position fails the open, and the message shows both the
        // expected and the found schema.
        if (! _infoPageRecord.equals(_existingPageRecord)) {
          throw new IllegalStateException("Migration didn't properly handle PageRecord(com.baidu.shucheng.modularize.db.PageRecord).\n"
                  + " Expected:\n" + _infoPageRecord + "\n"
                  + " Found:\n" + _existingPageRecord);
        }
      }
    }, "8196a3c27c13eb04054fa8bc72daebc5");
    // The version given to the Delegate must match the @Database version on PageCacheDB.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openHelper).build();
    // The configured factory builds the real helper with RoomOpenHelper as its callback, so
    // create, open and upgrade events reach the delegate above.
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only PageRecord is observed, so change notifications fire only for writes to that table.
    return new InvalidationTracker(this, "PageRecord");
  }
}
