package com.baidu.shucheng91.common.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The reading history's book data, kept by book path. The shelf hands one to BookNames.moveFile
 * when it moves books; the favorite part adds its members. The reader reads a TXT book's chapter
 * starts from its chapter table (path, chapter name, byte offset).
 */
public class FavoriteListItem {
    static final String DB_NAME = "favorite.db";
    static final String TABLE_CHAPTER = "book_chapter";
    static final String TABLE_AUTO_BUY = "book_auto_buy";
    static final String CREATE_AUTO_BUY = "CREATE TABLE IF NOT EXISTS " + TABLE_AUTO_BUY
            + " (book_id TEXT PRIMARY KEY, auto_buy INTEGER)";

    private SQLiteOpenHelper helper;

    public void attach(Context context) {
        open(context);
    }

    public void open(Context context) {
        if (helper != null) {
            return;
        }
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CHAPTER
                        + " (path TEXT, name TEXT, offset INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** The chapters of the book at path (all, or the one named), by offset: path, name, offset. */
    public Cursor query(String path, String chapterName) {
        SQLiteDatabase db = helper.getReadableDatabase();
        if (chapterName == null) {
            return db.query(TABLE_CHAPTER, new String[]{"path", "name", "offset"}, "path = ?",
                    new String[]{path}, null, null, "offset");
        }
        return db.query(TABLE_CHAPTER, new String[]{"path", "name", "offset"}, "path = ? AND name = ?",
                new String[]{path, chapterName}, null, null, "offset");
    }

    /** Whether the book (by id) is among those bought on as they are read (auto-buy on, saveAutoBuy). */
    public boolean contains(String bookId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL(CREATE_AUTO_BUY);
        Cursor cursor = db.query(TABLE_AUTO_BUY, new String[]{"auto_buy"}, "book_id = ? AND auto_buy = 1",
                new String[]{String.valueOf(bookId)}, null, null, null);
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /** Keeps whether the book's next chapters are bought on their own (auto-buy). */
    public void saveAutoBuy(String bookId, boolean autoBuy) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL(CREATE_AUTO_BUY);
        ContentValues values = new ContentValues();
        values.put("book_id", bookId);
        values.put("auto_buy", autoBuy ? 1 : 0);
        db.insertWithOnConflict(TABLE_AUTO_BUY, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Whether auto-buy is on for the book (off when never set). */
    public static boolean queryAutoBuy(Context context, String bookId) {
        FavoriteListItem item = new FavoriteListItem();
        item.open(context);
        try {
            SQLiteDatabase db = item.helper.getWritableDatabase();
            db.execSQL(CREATE_AUTO_BUY);
            Cursor cursor = db.query(TABLE_AUTO_BUY, new String[]{"auto_buy"}, "book_id = ?",
                    new String[]{bookId}, null, null, null);
            try {
                return cursor.moveToFirst() && cursor.getInt(0) == 1;
            } finally {
                cursor.close();
            }
        } finally {
            item.close();
        }
    }

    /** The reader's tables beside the chapters: split cache, per-book switch, values, bookmarks. */
    private SQLiteDatabase readerDb() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS book_split (path TEXT, name TEXT, cache_path TEXT, state INTEGER,"
                + " modified INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS book_mode (book_id TEXT PRIMARY KEY, state INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS book_value (key TEXT, sub_key TEXT, value TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS book_mark (book_name TEXT, path TEXT, offset INTEGER, book_id TEXT,"
                + " chapter_name TEXT, mark_index INTEGER)");
        return db;
    }

    /** The split cache of a book's chapter: cache file, split state, the book's time when split. */
    public Cursor querySplitInfo(String path, String chapterName) {
        return readerDb().query("book_split", new String[]{"cache_path", "state", "modified"}, "path = ? AND name = ?",
                new String[]{String.valueOf(path), String.valueOf(chapterName)}, null, null, null);
    }

    /** Drops the split cache entry of that cache file. */
    public void delete(String cacheFilePath) {
        readerDb().delete("book_split", "cache_path = ?", new String[]{String.valueOf(cacheFilePath)});
    }

    /** Keeps the book's reader switch (on/off). */
    public void setEnabled(String bookId, boolean enabled) {
        ContentValues values = new ContentValues();
        values.put("book_id", bookId);
        values.put("state", enabled ? 1 : 0);
        readerDb().insertWithOnConflict("book_mode", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean isEnabled(String bookId) {
        return getState(bookId) == 1;
    }

    /** The book's switch: 1 on, 0 off, -1 never set. */
    public int getState(String bookId) {
        Cursor cursor = readerDb().query("book_mode", new String[]{"state"}, "book_id = ?",
                new String[]{String.valueOf(bookId)}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }

    /** A value kept for a key and sub-key (e.g. a chapter's address), or null. */
    public String getValue(String key, String subKey) {
        Cursor cursor = readerDb().query("book_value", new String[]{"value"}, "key = ? AND sub_key = ?",
                new String[]{String.valueOf(key), String.valueOf(subKey)}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** The bookmarks kept here for a book (by path; of one chapter when named): book name, path, offset, book id, chapter name, index. */
    public Cursor queryBookmarks(String path, String chapterName) {
        String[] columns = {"book_name", "path", "offset", "book_id", "chapter_name", "mark_index"};
        if (chapterName == null) {
            return readerDb().query("book_mark", columns, "path = ?", new String[]{String.valueOf(path)}, null, null,
                    "offset");
        }
        return readerDb().query("book_mark", columns, "path = ? AND chapter_name = ?",
                new String[]{String.valueOf(path), chapterName}, null, null, "offset");
    }

    /** The book's bookmarks (the bookmark table). */
    public java.util.List<com.baidu.pandareader.engine.bean.BookMarkData> getItems(String bookId) {
        return com.baidu.shucheng91.favorite.BaseBookMarkFragment.queryBookMarks(bookId, null, null);
    }

    /** How many bookmarks the book has. */
    public int getCount(String bookId) {
        return getItems(bookId).size();
    }

    public void close() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }
}
