/*
 * Checks the reading-history page against rows in read_history, which reach it in two ways. Some
 * tests write the rows straight into the database and attach the page to a bare activity through
 * the favourites layout. Others read real books in the reader and open the full favourites screen
 * from its start intent. In each case the tests then look at the list, tap or long-press rows, and
 * check what gets started, removed or cleared.
 */
package com.baidu.shucheng91.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.baidu.shucheng.reader.ReaderLauncher;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.OpenedBooks;
import com.baidu.shucheng91.bookread.ReaderTestBooks;
import com.baidu.shucheng91.bookread.data.ReadHistoryDb;
import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng91.common.widget.dialog.AlertDialogBuilder;
import com.baidu.shucheng91.controller.ControllerFactory;

import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The reading-history page as the favourites screen hosts it (ControllerFactory, its view in the
 * screen's content container), reading the shelf's read_history table.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

    /**
     * Supplies the device books, the reader screens and the kept activities that
     * readThenOpenFavorites uses.
     */
    @Rule
    public OpenedBooks books = new OpenedBooks();

    /**
     * upgrade() runs first so the read_history table exists before the file is opened directly;
     * each row gets chapter_index 2, and read_time decides where it sorts.
     */
    private static void read(Activity context, String path, String bookId, long time, int percent) {
        ReadHistoryDb.upgrade();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("read_history.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        ContentValues row = new ContentValues();
        row.put("path", path);
        row.put("book_id", bookId);
        row.put("chapter_index", 2);
        row.put("read_time", time);
        row.put("progress", percent);
        db.insert("read_history", null, row);
        db.close();
    }

    /**
     * Depth-first search for the first ListView under a view, used to reach the list inside a
     * dialog; returns null if there is none.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The favourites layout gives the page its content_container, and the web_top_button that the
     * page shows or hides on the activity.
     */
    private static HistoryFragment open(Activity activity) {
        activity.setContentView(R.layout.activity_favorites);
        HistoryFragment page = ControllerFactory.create(HistoryFragment.class, activity, null);
        ((FrameLayout) activity.findViewById(R.id.content_container)).addView(page.getView());
        return page;
    }

    @Test
    public void booksReadAreListedNewestFirstAndATapReopensTheBook() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File books = new File(StorageUtils.getBooksDir());
        // read_time 1000 against 2000 makes "New Tales" the newer record, so it should be row 0.
        read(activity, new File(books, "Old Tales.txt").getPath(), null, 1000L, 40);
        read(activity, new File(books, "New Tales.txt").getPath(), "b7", 2000L, 75);
        HistoryFragment page = open(activity);

        ListView list = page.getView().findViewById(R.id.history_list);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        // Each row's tag is its HistoryData, whose book name holds the full path.
        assertEquals(new File(books, "New Tales.txt").getPath(),
                ((com.baidu.pandareader.engine.bean.HistoryData) first.getTag()).getBookName());
        // The top button is visible while the history has rows and goes back to GONE once it is
        // cleared.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_top_button).getVisibility());

        list.performItemClick(first, 0, 0);
        Intent reader = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ReaderLauncher.READER_ACTIVITY, reader.getComponent().getClassName());
        assertEquals(new File(books, "New Tales.txt").getPath(), reader.getStringExtra("absolutePath"));

        // Called directly, so no confirm dialog is involved.
        page.clearAllHistory();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.web_top_button).getVisibility());
    }

    /** Two device books read in the reader; the me tab's "Reading progress" page removes one row (long press). */
    @Test
    public void aDeviceBookRemovedFromTheHistoryLeavesTheOtherAndItsFile() throws Exception {
        File first = books.write("First Shore.txt", "A first book read on the device.");
        File second = books.write("Second Shore.txt", "A second book read on the device.");
        FavoritesActivity favorites = readThenOpenFavorites(first, second);
        ListView list = favorites.findViewById(R.id.history_list);
        // The row is found by path, because its position depends on the read times the reader
        // recorded.
        int row = rowOf(list, second.getPath());
        int count = list.getAdapter().getCount();

        View view = list.getAdapter().getView(row, null, list);
        // Long press opens a menu dialog; its item 1 leads to a confirm dialog whose positive
        // button removes the record.
        list.getOnItemLongClickListener().onItemLongClick(list, view, row, row);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 1, 1);
        ((AlertDialogBuilder) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(count - 1, list.getAdapter().getCount());
        assertEquals(-1, rowOf(list, second.getPath()));
        assertTrue(rowOf(list, first.getPath()) >= 0);
        // Only the history row goes; the book file stays on disk.
        assertTrue(second.isFile());
    }

    /** A device book read in the reader; the favourites screen's header button clears the history. */
    @Test
    public void theHeaderButtonOfTheFavouritesScreenClearsTheHistory() throws Exception {
        File book = books.write("Cleared Shore.txt", "A book read on the device.");
        FavoritesActivity favorites = readThenOpenFavorites(book);
        ListView list = favorites.findViewById(R.id.history_list);
        assertTrue(rowOf(list, book.getPath()) >= 0);

        View clear = favorites.findViewById(R.id.header_right_btn);
        // The clear button has to be on screen, which it is only while there is history to clear.
        assertTrue(clear.isShown());
        clear.performClick();
        ((AlertDialogBuilder) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, list.getAdapter().getCount());
    }

    /** Reads each device book in the reader, then opens the favourites screen as the me tab does. */
    private FavoritesActivity readThenOpenFavorites(File... read) throws Exception {
        for (File book : read) {
            ActivityController<TextViewerActivity> reader = books.open(book, null);
            ReaderTestBooks.firstPage(reader.get());
            books.close(reader);
        }
        Activity me = books.keep(Robolectric.buildActivity(Activity.class).setup()).get();
        FavoritesActivity.start(me);
        return books.keep(Robolectric.buildActivity(FavoritesActivity.class,
                Shadows.shadowOf(me).getNextStartedActivity()).setup()).get();
    }

    /**
     * Linear scan comparing each HistoryData's book name with the path; returns -1 when no row
     * matches.
     */
    private static int rowOf(ListView list, String path) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (path.equals(((com.baidu.pandareader.engine.bean.HistoryData) list.getAdapter().getItem(i)).getBookName())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aRecordWithoutABookOpensNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A record with an empty path still gets a row, but tapping it starts no activity.
        read(activity, "", "b9", 3000L, 10);
        HistoryFragment page = open(activity);
        ListView list = page.getView().findViewById(R.id.history_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }
}
