/*
 * Keeps the shelf's online NDB books in one SQLite table, one row per unique url. Each public
 * method builds a fresh Helper, opens the database, runs one query, insert or update, and closes
 * it in finally, so no connection is held between calls. Rows are found by _id or by url through
 * find. Insert returns the new _id as text, and updateProgress and saveRecord then use it to
 * address the row.
 */
package com.baidu.shucheng91.bookread.ndb.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nd.android.pandareaderlib.parser.ndb.book.BookRecord;
import com.nd.android.pandareaderlib.parser.ndb.model.MagazineInfo;

/** The online NDB books (books, comics, magazines) on the shelf, with the page each was left at. */
public class MagazineStore {
    private static final String TABLE = "ndb_books";

    /**
     * Schema version 3: onCreate already holds every column, so a new install needs no upgrade
     * steps.
     */
    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context.getApplicationContext(), "ndb_books.db", null, 3);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                    + " url TEXT UNIQUE, type INTEGER DEFAULT 0, date TEXT, progress INTEGER DEFAULT 0, chapter TEXT,"
                    + " record TEXT, author TEXT, cover TEXT, description TEXT, icon TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // CREATE TABLE IF NOT EXISTS does nothing for an existing table, so it only matters
            // when the table is missing. The steps below add what older schemas lacked: going from
            // 1 to 3 adds record, then author, cover, description and icon.
            onCreate(db);
            if (oldVersion < 2) {
                db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN record TEXT");
            }
            if (oldVersion < 3) {
                for (String column : new String[] {"author", "cover", "description", "icon"}) {
                    db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + column + " TEXT");
                }
            }
        }
    }

    private static BookRecord find(Context context, String where, String value) {
        SQLiteDatabase db = new Helper(context).getReadableDatabase();
        // The cursor closes when the try block ends, before finally closes the database. The
        // getters below read by position, so their indexes must follow this column list.
        try (Cursor c = db.query(TABLE, new String[] {"_id", "name", "url", "type", "date", "progress", "author", "cover",
                "description", "icon"}, where,
                new String[] {value}, null, null, null)) {
            // Only the first row is read. Both _id and url are unique, so at most one row matches.
            if (!c.moveToFirst()) {
                return null;
            }
            BookRecord record = new BookRecord();
            record.setId(c.getString(0));
            record.setName(c.getString(1));
            record.setUrl(c.getString(2));
            record.setType(c.getInt(3));
            record.setDate(c.getString(4));
            record.setProgress(c.getInt(5));
            record.setAuthor(c.getString(6));
            record.setCoverPath(c.getString(7));
            record.setDescription(c.getString(8));
            record.setIconPath(c.getString(9));
            return record;
        } finally {
            db.close();
        }
    }

    /**
     * Ids are the text of the row's integer _id, the same form insert returns.
     */
    public static BookRecord findById(Context context, String id) {
        return find(context, "_id = ?", id);
    }

    public static BookRecord findByUrl(Context context, String url) {
        return find(context, "url = ?", url);
    }

    /** Puts the book on the shelf; its row id, or null when it could not be stored. */
    public static String insert(Context context, MagazineInfo record) {
        ContentValues values = new ContentValues();
        values.put("name", record.getName());
        values.put("url", record.getUrl());
        values.put("type", record.getType());
        values.put("date", record.getDate());
        values.put("progress", record.getProgress());
        values.put("author", record.getAuthor());
        values.put("cover", record.getCoverPath());
        values.put("description", record.getDescription());
        values.put("icon", record.getIconPath());
        SQLiteDatabase db = new Helper(context).getWritableDatabase();
        try {
            // SQLiteDatabase.insert returns -1 on failure, for example when the url is already on
            // the shelf and breaks its UNIQUE constraint. The caller then gets null.
            long id = db.insert(TABLE, null, values);
            return id < 0 ? null : String.valueOf(id);
        } finally {
            db.close();
        }
    }

    /** Keeps the page the book was left at and the chapter it is in. */
    public static void updateProgress(Context context, String id, int progress, String chapter) {
        ContentValues values = new ContentValues();
        values.put("progress", progress);
        values.put("chapter", chapter);
        SQLiteDatabase db = new Helper(context).getWritableDatabase();
        try {
            // An id with no row changes nothing and raises no error.
            db.update(TABLE, values, "_id = ?", new String[] {id});
        } finally {
            db.close();
        }
    }

    /**
     * getById, getByPath, findByPath and getBook only pass the call on to findById or findByUrl.
     */
    public static BookRecord getById(Context context, String id) {
        return findById(context, id);
    }

    public static BookRecord getByPath(Context context, String path) {
        return findByUrl(context, path);
    }

    public static BookRecord findByPath(Context context, String path) {
        return findByUrl(context, path);
    }

    /** Keeps the place read inside the chapter (the online book screen's "``:location/sect"). */
    public static void saveRecord(Context context, String id, String record) {
        ContentValues values = new ContentValues();
        values.put("record", record);
        SQLiteDatabase db = new Helper(context).getWritableDatabase();
        try {
            db.update(TABLE, values, "_id = ?", new String[] {id});
        } finally {
            db.close();
        }
    }

    public static BookRecord getBook(Context context, String id) {
        return findById(context, id);
    }
}
