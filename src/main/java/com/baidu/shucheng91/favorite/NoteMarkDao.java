/*
 * Keeps the reader's notes in a SQLite table. open must run before any other call, because each
 * one uses the db field directly; close releases it, and a later open reopens it. addNote stores a
 * note's place and text, and queryNoteId finds its row id again by those fields. queryNotes and
 * countNotes read the notes back per book, and saveMark and deleteNote change or remove a row by
 * id.
 */
package com.baidu.shucheng91.favorite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.pandareader.engine.bean.BookNote;
import com.baidu.pandareader.engine.bean.BookNoteData;
import com.baidu.shucheng91.ApplicationInit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** The reader's notes (note.db, table book_note): stored, found again by their fields, changed and deleted. */
public class NoteMarkDao {
    private static final String TABLE = "book_note";
    /**
     * Null until open runs, and null again after close.
     */
    private SQLiteDatabase db;

    public void open() {
        // Opens only when there is no handle or the handle was closed, so repeated open calls
        // reuse one connection.
        if (db == null || !db.isOpen()) {
            db = new SQLiteOpenHelper(ApplicationInit.baseContext, "note.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase d) {
                    // addNote leaves out color, so new rows hold NULL there until saveMark writes
                    // one; queryNotes reads it through IFNULL as 0.
                    d.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_name TEXT,"
                            + " chapter_index INTEGER, chapter_name TEXT, start_location INTEGER, length INTEGER,"
                            + " paragraph_index INTEGER, note_text TEXT, percent INTEGER, time INTEGER, color INTEGER)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
                }
            }.getWritableDatabase();
        }
    }

    public void close() {
        if (db != null) {
            db.close();
            // Cleared so the next open builds a new helper and connection.
            db = null;
        }
    }

    public void addNote(BookNoteData note) {
        ContentValues values = new ContentValues();
        values.put("book_name", note.getBookName());
        values.put("chapter_index", note.getChapterIndex());
        values.put("chapter_name", note.getChapterName());
        values.put("start_location", note.getStartLocation());
        values.put("length", note.getLength());
        values.put("paragraph_index", note.getParagraphIndex());
        values.put("note_text", note.getNoteText());
        // The cast drops any fraction, so 42.9 is stored as 42.
        values.put("percent", (int) note.getPercent());
        values.put("time", note.getTime());
        // The row id insert returns is dropped; callers look the id up again with queryNoteId.
        db.insert(TABLE, null, values);
    }

    /** The ids of the notes with these fields (first column), newest last. */
    public Cursor queryNoteId(String bookName, int chapterIndex, long startLocation, int length, int paragraphIndex,
                              String noteText) {
        // A null noteText is sent as '' and compared with IFNULL(note_text, ''), so it matches a
        // stored NULL or empty text. The numbers are bound as strings, and SQLite converts them
        // for the INTEGER columns.
        return db.rawQuery("SELECT _id FROM " + TABLE + " WHERE book_name = ? AND chapter_index = ? AND start_location = ?"
                        + " AND length = ? AND paragraph_index = ? AND IFNULL(note_text, '') = ?",
                new String[]{String.valueOf(bookName), String.valueOf(chapterIndex), String.valueOf(startLocation),
                        String.valueOf(length), String.valueOf(paragraphIndex), noteText == null ? "" : noteText});
    }

    /** The notes kept under a book's name, in the order they were made. */
    public ArrayList<BookNoteData> queryNotes(String bookName) {
        ArrayList<BookNoteData> notes = new ArrayList<>();
        // Start location, length and paragraph index are not read, so they stay at BookNoteData's
        // defaults in the result.
        Cursor cursor = db.rawQuery("SELECT _id, chapter_index, chapter_name, note_text, percent, time, IFNULL(color, 0) FROM "
                + TABLE + " WHERE book_name = ? ORDER BY _id", new String[]{String.valueOf(bookName)});
        // The cursor is closed even if building a note throws.
        try {
            while (cursor.moveToNext()) {
                BookNoteData note = new BookNoteData();
                note.setId(cursor.getInt(0));
                note.setBookName(bookName);
                note.setChapterIndex(cursor.getInt(1));
                note.setChapterName(cursor.getString(2));
                note.setNoteText(cursor.getString(3));
                note.setPercent(cursor.getInt(4));
                note.setTime(cursor.getLong(5));
                note.setColorIndex(cursor.getInt(6));
                notes.add(note);
            }
        } finally {
            cursor.close();
        }
        return notes;
    }

    /** The number of notes of each book, by book name. */
    public Map<String, Long> countNotes() {
        Map<String, Long> counts = new HashMap<>();
        // A book with no notes gets no key, so callers get null for it rather than 0.
        Cursor cursor = db.rawQuery("SELECT book_name, COUNT(*) FROM " + TABLE + " GROUP BY book_name", null);
        try {
            while (cursor.moveToNext()) {
                counts.put(cursor.getString(0), cursor.getLong(1));
            }
        } finally {
            cursor.close();
        }
        return counts;
    }

    /** Writes a changed note (its text and colour) by its id. */
    public void saveMark(BookNote mark) {
        ContentValues values = new ContentValues();
        values.put("note_text", mark.getNoteText());
        values.put("color", mark.getColor());
        // Only the text and colour change; an id with no row updates nothing.
        db.update(TABLE, values, "_id = ?", new String[]{String.valueOf(mark.getId())});
    }

    public void deleteNote(int id) {
        // An id with no row deletes nothing.
        db.delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
    }
}
