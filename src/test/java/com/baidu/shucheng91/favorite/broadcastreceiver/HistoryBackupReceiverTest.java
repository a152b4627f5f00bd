/*
 * Drives the backup receivers by explicit broadcasts and waits on the marker files each one
 * writes. A pending marker is present while a job runs, then a success or failure marker is
 * written. The history test backs up one row, empties the table, restores it, and counts the row
 * again. The other tests feed the restore a broken history file, and feed the chapter receiver a
 * chapter list file.
 */
package com.baidu.shucheng91.favorite.broadcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import bookservice.BookServiceRule;

import com.baidu.shucheng91.bookread.data.ReadHistoryDb;
import com.baidu.shucheng91.common.data.FavoriteListItem;

import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The backup receivers as a broadcast to their component reaches them: the history goes to
 * history.xml and comes back from it; a chapter list file fills the reader's chapter table. Each
 * command ends in its success (.s) or failure (.f) marker file.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryBackupReceiverTest {

    /**
     * Every broadcast, database and cache path resolves against the Robolectric application.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * setClassName turns the intent into an explicit one for that receiver alone.
     */
    private void send(Class<?> receiver, Intent intent) {
        context.sendBroadcast(intent.setClassName(context, receiver.getName()));
    }

    /**
     * Creates any missing parent folders and replaces the file's content with the text as UTF-8.
     */
    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Counts the rows where column 1 equals the path and column 8 equals the percent; the cursor
     * is closed before returning.
     */
    private static int count(ReadHistoryDb history, String path, int percent) {
        Cursor cursor = history.queryAll();
        int found = 0;
        while (cursor.moveToNext()) {
            if (path.equals(cursor.getString(1)) && cursor.getInt(8) == percent) {
                found++;
            }
        }
        cursor.close();
        return found;
    }

    @Test
    public void theHistoryIsBackedUpAndRestored() {
        String book = new File(StorageUtils.getBooksDir(), "Harbour Lights.txt").getPath();
        // upgrade() creates the table before the database file is opened directly.
        ReadHistoryDb.upgrade();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("read_history.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        ContentValues row = new ContentValues();
        row.put("path", book);
        row.put("chapter_index", 5);
        row.put("offset", 777);
        row.put("read_time", 4000L);
        row.put("progress", 63);
        db.insert("read_history", null, row);
        db.close();
        // Removes any success marker left from before, so the wait cannot pass on a stale file.
        new File(HistoryBackupReceiver.querySuccessPath).delete();

        send(HistoryBackupReceiver.class, new Intent());
        // Success alone is not enough; the pending marker must also be gone before the backup
        // counts as finished.
        BookServiceRule.await(() -> new File(HistoryBackupReceiver.querySuccessPath).exists()
                && !new File(HistoryBackupReceiver.queryPendingPath).exists());

        ReadHistoryDb history = new ReadHistoryDb();
        history.open();
        // The table is emptied, so the one row found later can only come from the restore.
        history.deleteAll();
        assertEquals(0, count(history, book, 63));
        new File(HistoryRestoreReceiver.addSuccessPath).delete();

        send(HistoryRestoreReceiver.class, new Intent());
        BookServiceRule.await(() -> new File(HistoryRestoreReceiver.addSuccessPath).exists()
                && !new File(HistoryRestoreReceiver.addPendingPath).exists());
        assertEquals(1, count(history, book, 63));
        history.close();
    }

    @Test
    public void aBrokenBackupFileFailsTheRestore() throws IOException {
        // Truncated XML, which the restore cannot parse.
        write(new File(HistoryRestoreReceiver.historyFilePath), "<data><item>");
        new File(HistoryRestoreReceiver.addFailPath).delete();
        send(HistoryRestoreReceiver.class, new Intent());
        BookServiceRule.await(() -> new File(HistoryRestoreReceiver.addFailPath).exists()
                && !new File(HistoryRestoreReceiver.addPendingPath).exists());
        // The failed restore writes no success marker.
        assertFalse(new File(HistoryRestoreReceiver.addSuccessPath).exists());
    }

    @Test
    public void aChapterListFillsTheReadersChapterTable() throws IOException {
        // Kept in the test's own cache folder: the books folder is shared by every test of the run.
        File book = new File(context.getCacheDir(), "Salt Road.txt");
        write(book, "Chapter 1\nChapter 2\n");
        File list = new File(context.getCacheDir(), "chapters.xml");
        write(list, "<books><ebook path=\"" + book.getPath() + "\">"
                + "<chapInfo><chaptername>Chapter 1</chaptername><offset>0</offset><percent>0%</percent></chapInfo>"
                + "<chapInfo><chaptername>Chapter 2</chaptername><offset>10</offset><percent>50%</percent></chapInfo>"
                + "</ebook></books>");
        // A stale success marker would satisfy the wait below, so it is removed first.
        new File(ChapterRestoreReceiver.successPath).delete();

        // The chapter list file is passed by path in the filePath extra.
        send(ChapterRestoreReceiver.class, new Intent().putExtra("filePath", list.getPath()));
        BookServiceRule.await(() -> new File(ChapterRestoreReceiver.successPath).exists()
                && !new File(ChapterRestoreReceiver.pendingPath).exists());
        FavoriteListItem chapters = new FavoriteListItem();
        chapters.open(context);
        Cursor cursor = chapters.query(book.getPath(), "Chapter 2");
        assertTrue(cursor.moveToFirst());
        // Column 2 of the matching row holds the offset given for "Chapter 2", 10.
        assertEquals(10, cursor.getLong(2));
        cursor.close();
        chapters.close();
    }
}
