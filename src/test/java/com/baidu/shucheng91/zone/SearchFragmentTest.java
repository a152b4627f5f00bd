/*
 * open() starts SearchActivity through SearchActivity.start, waits for the activity's own home to
 * store hot keywords, deletes them, puts one book in the static shelf cache, swaps a
 * SearchFragment into the content area with commitNow, and waits until the fragment's hot-key
 * fetch stores keywords again. The tests then check that hot keywords and shelf matches show, that
 * a keyword given at creation is searched once a real shelf book has loaded, and that saved
 * history shows and can be cleared. close() ends the screen and empties the static shelf cache
 * after each test.
 */
package com.baidu.shucheng91.zone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.favorite.FavoriteBook;
import com.baidu.shucheng91.zone.search.SearchDataHelper;
import com.baidu.shucheng91.zone.search.SearchHistoryDao;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import bookservice.BookServiceRule;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** The older search home (nothing creates it in the app): the test puts it in SearchActivity's place. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * Set by every test; close() uses it with no null check, so a test that never sets it fails in
     * close().
     */
    private ActivityController<SearchActivity> screen;

    @After
    public void close() {
        screen.pause().stop().destroy();
        // shelfBooks is static and outlives the fragment, so an entry left here would reach the
        // next test.
        SearchFragment.shelfBooks.clear();
    }

    /** Opens the search page, lets its own home finish, then shows the older home with no stored hot keys. */
    private SearchFragment open() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SearchActivity.start(caller, null, "Search books");
        Intent intent = Shadows.shadowOf(caller).getNextStartedActivity();
        screen = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        SearchHistoryDao stored = new SearchHistoryDao();
        // Waits until the activity's own home has stored its hot keywords, so that write cannot
        // land after the delete below.
        BookServiceRule.await(() -> !stored.query(null).isEmpty());
        stored.delete();
        // A shelf book, so that the fragment does not load the shelf on a thread of its own.
        SearchFragment.shelfBooks.put("/books/Lantern Tales.txt", new FavoriteBook("/books/Lantern Tales.txt", null, null, 0));
        SearchFragment fragment = SearchFragment.newInstanceWithKeyword(null);
        // commitNow applies the swap at once, so the fragment's view exists when open() returns.
        screen.get().getSupportFragmentManager().beginTransaction().replace(R.id.search_content, fragment).commitNow();
        // The end of the hot-key refresh: the fetched keys are stored again.
        BookServiceRule.await(() -> !stored.query(null).isEmpty());
        return fragment;
    }

    @Test
    public void hotKeywordsAndShelfMatchesShow() {
        SearchFragment fragment = open();
        View root = fragment.getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.search_hot_key_container).getVisibility());
        ViewGroup hot = root.findViewById(R.id.search_hot_key_flow);
        // The first hot keyword, "Mara Quill", as the service serves it.
        assertEquals("Mara Quill", ((TextView) hot.getChildAt(0).findViewById(R.id.tv)).getText().toString());

        fragment.search("Lantern");
        // "Lantern" matches the book seeded in open(), so the completion area shows.
        assertEquals(View.VISIBLE, root.findViewById(R.id.search_completion_container).getVisibility());
    }

    @Test
    public void theKeywordIsSearchedOnceTheShelfHasLoaded() throws Exception {
        File book = new File(StorageUtils.getBooksDir(), "Lantern Tales.txt");
        book.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(book)) {
            out.write("Chapter 1\nThe lantern was lit.\n".getBytes("UTF-8"));
        }
        // A real file on the shelf, since this test, unlike open(), puts nothing in the shelf
        // cache.
        BookShelfDao.addBook(book.getAbsolutePath());
        try {
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            SearchActivity.start(caller, null, "Search books");
            screen = Robolectric.buildActivity(SearchActivity.class, Shadows.shadowOf(caller).getNextStartedActivity()).setup();
            // The keyword is given at creation; the completion shows only once the shelf holding
            // the Lantern book has loaded.
            SearchFragment fragment = SearchFragment.newInstanceWithKeyword("Lantern");
            screen.get().getSupportFragmentManager().beginTransaction().replace(R.id.search_content, fragment).commitNow();

            View completion = fragment.getView().findViewById(R.id.search_completion_container);
            BookServiceRule.await(() -> completion.getVisibility() == View.VISIBLE);
        } finally {
            // The books folder outlives the test: later tests list it.
            BookShelfDao.removeRecord(book.getAbsolutePath());
            book.delete();
        }
    }

    @Test
    public void clearingTheHistoryHidesIt() {
        SearchFragment fragment = open();
        fragment.saveHistory("Orbit");
        // A keyword of spaces only is not saved, so the history holds one entry.
        fragment.saveHistory("   ");
        fragment.showHistory();
        View root = fragment.getView();
        ViewGroup history = root.findViewById(R.id.search_history_flow);
        assertEquals(1, history.getChildCount());
        assertEquals("Orbit", ((TextView) history.getChildAt(0).findViewById(R.id.tv)).getText().toString());

        root.findViewById(R.id.search_history_clear).performClick();
        // Clearing hides the history area and also empties the stored history.
        assertEquals(View.GONE, root.findViewById(R.id.search_history_container).getVisibility());
        assertArrayEquals(new String[0], SearchDataHelper.getHistory(null));
    }
}
