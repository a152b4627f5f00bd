package com.baidu.shucheng91.favorite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.shucheng91.ApplicationInit;

/**
 * The reading records of online books ("favorite.db", table favorites): where the user is in each
 * book of a site. Column 9 of a row is the chapter index read last. The favorite part adds its
 * members.
 */
public class FavoriteDao {

    private SQLiteOpenHelper helper;

    public void open() {
        helper = new SQLiteOpenHelper(ApplicationInit.baseContext, "favorite.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY AUTOINCREMENT, bookid TEXT, siteid TEXT,"
                        + " type INTEGER, name TEXT, path TEXT, url TEXT, offset INTEGER, percent INTEGER,"
                        + " chapterindex INTEGER, time INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** The book's records of the site and type, latest first. */
    public Cursor query(String bookId, String siteId, int type) {
        return helper.getReadableDatabase().rawQuery(
                "SELECT * FROM favorites WHERE bookid = ? AND siteid = ? AND type = ? ORDER BY time DESC",
                new String[] {String.valueOf(bookId), String.valueOf(siteId), String.valueOf(type)});
    }

    /**
     * The records of a book of that kind (an online NDB book's id; 1 a comic, 2 a book), latest
     * first, in the column order the online NDB screens read: 0 address, 1 chapter name, 2 percent,
     * 3 and 9 page or chapter reached, 15 offset; the columns this table does not keep are null.
     */
    public Cursor query(String bookId, int type) {
        return helper.getReadableDatabase().rawQuery(
                "SELECT url, name, percent, chapterindex, NULL, NULL, NULL, NULL, NULL, chapterindex, NULL, NULL,"
                        + " NULL, NULL, NULL, offset FROM favorites WHERE bookid = ? AND type = ? ORDER BY time DESC",
                new String[] {String.valueOf(bookId), String.valueOf(type)});
    }

    /** The latest record kept under that address as a place read (sectOffset the chapter or page, offset), or null. */
    public com.baidu.pandareader.engine.bean.BookProgress findReadProgress(String url) {
        try (Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT chapterindex, offset FROM favorites WHERE url = ? ORDER BY time DESC LIMIT 1",
                new String[] {String.valueOf(url)})) {
            if (!c.moveToFirst()) {
                return null;
            }
            com.baidu.pandareader.engine.bean.BookProgress progress = new com.baidu.pandareader.engine.bean.BookProgress();
            progress.setSectOffset(c.getInt(0));
            progress.setOffset(c.getInt(1));
            return progress;
        }
    }

    /** Drops the records kept under that address. */
    public void delete(String url) {
        helper.getWritableDatabase().delete("favorites", "url = ?", new String[] {url});
    }

    public void insert(com.baidu.pandareader.engine.bean.FavoriteBean bean) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("bookid", bean.getBookId());
        values.put("type", bean.getBookType());
        values.put("name", bean.getChapterName());
        values.put("path", bean.getActionUrl());
        values.put("url", bean.getUrl());
        values.put("offset", bean.getOffset());
        values.put("percent", bean.getPercent());
        values.put("chapterindex", bean.getPageIndex());
        values.put("time", bean.getTime());
        helper.getWritableDatabase().insert("favorites", null, values);
    }

    public void close() {
        if (helper != null) {
            helper.close();
        }
    }
}
