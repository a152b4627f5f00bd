/*
 * Room database at schema version 1 whose only entity table is PageRecord.
 */
package com.baidu.shucheng.modularize.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

@Database(entities = {PageRecord.class}, version = 1)
public abstract class PageCacheDB extends RoomDatabase {
}
