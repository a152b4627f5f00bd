/*
 * Drives the favourites screen the way real links reach it: a blank activity dispatches an
 * ndaction URL, and the intent the dispatcher starts is used to build the screen. Screens that
 * tests start by clicks are built by hand from the intents Robolectric records. Each built screen
 * is tracked in one list so it can be shut down after its test. The bookmark test seeds one mark
 * through BookMarkDao and follows it from the list, to the detail page, to the reader intent, and
 * through deletion.
 */
package com.baidu.shucheng91.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.shucheng.reader.ReaderLauncher;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.zone.ndaction.NdActionDispatcher;

import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The favourites screen as the NdAction links open it: the history page (show_view 0), the
 * bookmark page (show_view 1) listing the books with marks, a book's marks, the reader at a mark.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {

    /**
     * Holds every controller built by open(), in build order, so closeScreens can tear them down
     * and a test can take the last one to cycle it.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * Runs pause, stop and destroy on each tracked screen, so no activity built by one test is
     * left started when the next test runs.
     */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    /**
     * setup() takes the activity through create, start, resume and visible before it is returned,
     * and its controller is recorded for teardown.
     */
    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /**
     * A plain Activity acts as the launching page; the dispatcher starts the link's target from
     * it, and the recorded intent is returned unlaunched, or null if the dispatcher started
     * nothing.
     */
    private Intent link(String url) {
        Activity page = open(Activity.class, new Intent());
        NdActionDispatcher.dispatch(page, url, "", null, null);
        return Shadows.shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void aBookmarkShowsOpensTheReaderAtItsPlaceAndIsDeleted() {
        // The row later shows "Lantern Keeper", the file name without its ".txt".
        String book = new File(StorageUtils.getBooksDir(), "Lantern Keeper.txt").getPath();
        BookMarkDao dao = new BookMarkDao();
        dao.open();
        // The reader intent checked below must carry chapter index 3 and location 1200 taken from
        // this row.
        dao.insertBookmark(book, null, null, 3, "Chapter 4", 1200L, 0, 1800L, 0, 41, 42);
        dao.close();

        FavoritesActivity favorites = open(FavoritesActivity.class, link("ndaction:bookmark()"));
        // The favourites screen is the last controller tracked; it is kept so the screen can be
        // paused and resumed after the deletion.
        ActivityController<?> favoritesScreen = screens.get(screens.size() - 1);
        ListView books = favorites.findViewById(R.id.a3p);
        assertEquals(1, books.getAdapter().getCount());
        View row = books.getAdapter().getView(0, null, books);
        assertEquals("Lantern Keeper", ((TextView) row.findViewById(R.id.bookmark_book_name)).getText().toString());

        // Robolectric only records the started intent, so the detail screen is built from it by
        // hand.
        books.performItemClick(row, 0, 0);
        Intent detailIntent = Shadows.shadowOf(favorites).getNextStartedActivity();
        assertEquals(BookMarkDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        BookMarkDetailActivity detail = open(BookMarkDetailActivity.class, detailIntent);
        assertEquals("Lantern Keeper", ((TextView) detail.findViewById(R.id.header_title)).getText().toString());
        ListView marks = detail.findViewById(R.id.ListView);
        View mark = marks.getAdapter().getView(0, null, marks);
        assertEquals("Chapter 4", ((TextView) mark.findViewById(R.id.bookmark_chapter)).getText().toString());

        marks.performItemClick(mark, 0, 0);
        Intent reader = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(ReaderLauncher.READER_ACTIVITY, reader.getComponent().getClassName());
        assertEquals(book, reader.getStringExtra("absolutePath"));
        assertEquals(3, reader.getIntExtra("chapterIndex", -1));
        assertEquals(1200L, reader.getLongExtra("location", -1));

        // Long press -> "Delete": the book's last mark is gone, so the detail screen closes.
        marks.getOnItemLongClickListener().onItemLongClick(marks, mark, 0, 0);
        // The long-press menu is a dialog holding a list; item 1 of that list is the delete entry.
        ListView menu = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        menu.performItemClick(null, 1, 1);
        assertTrue(detail.isFinishing());
        // The book list is counted again only after the pause and resume, once the screen has
        // reloaded it.
        favoritesScreen.pause().resume();
        assertEquals(0, books.getAdapter().getCount());
    }

    @Test
    public void theHistoryLinkOpensTheHistoryPage() {
        FavoritesActivity favorites = open(FavoritesActivity.class, link("ndaction:history()"));
        assertNotNull(favorites.findViewById(R.id.history_list));
        assertEquals(favorites.getString(R.string.favorites_history_title),
                ((TextView) favorites.findViewById(R.id.header_title)).getText().toString());
    }

    @Test
    public void aBookmarkScreenWithoutABookCloses() {
        // An empty intent names no book, so the detail screen finishes during setup.
        BookMarkDetailActivity detail = open(BookMarkDetailActivity.class, new Intent());
        assertTrue(detail.isFinishing());
    }

    /**
     * Depth-first search that returns the first ListView under the given view, itself included, or
     * null if there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
