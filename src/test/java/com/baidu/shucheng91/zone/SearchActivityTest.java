/*
 * Drives the search page against the book service rule: hot keywords, a query and its result tabs,
 * an audio book's tab, shelf-book suggestions, a blank query and the voice button's permission
 * request. open() starts the page the way a caller does, through SearchActivity.start, and
 * OpenedScreens tracks both screens so that close() ends them after each test. Results and
 * keywords arrive from the service asynchronously, so each test waits with BookServiceRule.await
 * on a view condition before it asserts anything. firstResult finds the first row of a results
 * list whose view type is 1, skipping the rows above it.
 */
package com.baidu.shucheng91.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.netprotocol.SearchResultBean;
import com.baidu.shucheng.reader.ReaderLauncher;
import com.baidu.shucheng.ui.listen.ListenDetailActivity;
import com.baidu.shucheng.util.permission.PermissionUtils;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.util.OpenedScreens;
import com.baidu.shucheng91.zone.search.SearchItem;
import com.baidu.wx.pagerlib.PagerSlidingTabStrip;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    /**
     * Keeps every controller built through track, so that close() can end them all.
     */
    private final OpenedScreens screens = new OpenedScreens();

    @After
    public void close() {
        screens.closeAll();
    }

    private SearchActivity open() {
        // As the store's search box opens it.
        Activity caller = screens.track(Robolectric.buildActivity(Activity.class)).setup().get();
        // The plain caller starts the search page, so the intent read next carries whatever start
        // put in it.
        SearchActivity.start(caller, null, "Search books");
        Intent intent = Shadows.shadowOf(caller).getNextStartedActivity();
        // The search page is built from the caller's captured intent, not from a new one.
        return screens.track(Robolectric.buildActivity(SearchActivity.class, intent)).setup().get();
    }

    @Test
    public void hotKeywordsShowAndAQueryListsBooksWhoseTapOpensTheDetail() {
        SearchActivity activity = open();
        ViewGroup hot = activity.findViewById(R.id.hot_keyword_ll);
        // The hot keywords come from the service, so the box is empty until its answer is shown.
        BookServiceRule.await(() -> hot.getChildCount() > 0);
        assertEquals("Mara Quill", ((TextView) hot.getChildAt(0)).getText().toString());

        ((EditText) activity.findViewById(R.id.search_input)).setText("Wren");
        activity.findViewById(R.id.search_button).performClick();
        // More than one row is needed, since the list also holds rows above the books; the list
        // itself is looked up inside the wait because it may not exist yet.
        BookServiceRule.await(() -> {
            ListView shown = activity.findViewById(R.id.search_result_list);
            return shown != null && shown.getAdapter().getCount() > 1;
        });
        ListView list = activity.findViewById(R.id.search_result_list);
        int row = firstResult(list);
        // A fresh row view for the position, passed to performItemClick so the list's item
        // listener runs as for a tap.
        View view = list.getAdapter().getView(row, null, list);
        assertEquals("Salt and Iron", ((TextView) view.findViewById(R.id.search_row_name)).getText().toString());
        list.performItemClick(view, row, 0);
        Intent detail = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("com.baidu.shucheng.ui.bookdetail.BookDetailActivity", detail.getComponent().getClassName());
        assertEquals("1002", detail.getStringExtra("bookId"));

        // Back leaves the results and shows the home again, whose history now starts with the word
        // just searched.
        activity.onBackPressed();
        ViewGroup history = activity.findViewById(R.id.keyword_ll);
        assertEquals("Wren", ((TextView) history.getChildAt(0)).getText().toString());
    }

    @Test
    public void anAudioBookFoundOpensItsListenDetail() {
        SearchActivity activity = open();
        ((EditText) activity.findViewById(R.id.search_input)).setText("Night Ferry");
        activity.findViewById(R.id.search_button).performClick();
        // the books tab lists the e-book only (the audio book stands in its own tab)
        ListView[] list = new ListView[1];
        // The one-element array lets the lambda store the list it found, since a local variable
        // used in a lambda must be effectively final.
        BookServiceRule.await(() -> (list[0] = activity.findViewById(R.id.search_result_list)) != null
                && list[0].getAdapter().getCount() > 1);
        int book = firstResult(list[0]);
        assertEquals("5111", ((SearchResultBean.SearchResult) ((SearchItem) list[0].getAdapter().getItem(book)).data)
                .getBook_id());
        // The row after the e-book is not of result type 1, so the books tab holds no second
        // result.
        assertNotEquals(1, list[0].getAdapter().getItemViewType(book + 1));
        ((PagerSlidingTabStrip) activity.findViewById(R.id.search_result_tabs)).getTabAt(1).performClick();
        BookServiceRule.await(() -> {
            // The results fragment hosts one fragment per tab; the current one is the audio tab
            // just tapped, and its view may be null until created.
            View page = ((SearchResultFragment) activity.getSupportFragmentManager().findFragmentById(R.id.search_content))
                    .currentFragment().getView();
            list[0] = page != null ? page.findViewById(R.id.search_result_list) : null;
            return list[0] != null && list[0].getAdapter().getCount() > 1;
        });
        int row = firstResult(list[0]);
        View view = list[0].getAdapter().getView(row, null, list[0]);
        assertEquals("The Night Ferry", ((TextView) view.findViewById(R.id.search_row_name)).getText().toString());
        // The second child of the meta row shows the episode count, here 3.
        assertEquals(activity.getString(R.string.search_episode_count, 3),
                ((TextView) ((ViewGroup) view.findViewById(R.id.search_row_meta)).getChildAt(1)).getText().toString());
        assertEquals("Free", ((TextView) view.findViewById(R.id.search_book_free)).getText().toString());
        list[0].performItemClick(view, row, 0);
        Intent detail = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ListenDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3001", detail.getStringExtra("bookId"));
    }

    /** The position of the list's first found book (the rows above it are the tab's head and shelf block). */
    private static int firstResult(ListView list) {
        int row = 0;
        // Stops at the first row of type 1; if no row has that type, it returns the row count, an
        // index past the end.
        while (row < list.getAdapter().getCount() && list.getAdapter().getItemViewType(row) != 1) {
            row++;
        }
        return row;
    }

    @Test
    public void anEmptyQueryIsRefused() {
        SearchActivity activity = open();
        ((EditText) activity.findViewById(R.id.search_input)).setText("   ");
        activity.findViewById(R.id.search_button).performClick();
        // A query of spaces only is refused with a toast, and no result tabs are ever added.
        assertEquals(activity.getString(R.string.search_keyword_empty), ShadowToast.getTextOfLatestToast());
        assertNull(activity.findViewById(R.id.search_result_tabs));
    }

    @Test
    public void typingShowsTheMatchingShelfBookWhichOpensInTheReader() throws Exception {
        // A small text book in the books folder, added to the shelf so that typing part of its
        // name can match it.
        File book = new File(StorageUtils.getBooksDir(), "Night Ferry.txt");
        book.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(book)) {
            out.write("Chapter 1\nThe ferry left at midnight.\n".getBytes("UTF-8"));
        }
        BookShelfDao.addBook(book.getAbsolutePath());
        try {
            typeAndOpen(book);
        } finally {
            // The books folder outlives the test: later tests list it.
            BookShelfDao.removeRecord(book.getAbsolutePath());
            book.delete();
            // The shelf cache is static and outlives the activity, so it is emptied for the tests
            // that follow.
            SearchHomeFragment.shelfBooks.clear();
        }
    }

    private void typeAndOpen(File book) {
        // Emptied first, so the cache holds just what loadShelfBooks finds now, this test's book
        // included.
        SearchHomeFragment.shelfBooks.clear();
        // the shelf books the search keeps, known before the search opens: it hands them to its suggestions at once
        // (when it fills them itself, on a worker, a word typed before that worker ends gets no shelf book)
        SearchHomeFragment.loadShelfBooks();
        SearchActivity activity = open();
        ((EditText) activity.findViewById(R.id.search_input)).setText("Ferry");
        View suggestions = activity.findViewById(R.id.total_layout);
        // Typing alone, without the search button, shows the suggestion layout once it has
        // something to show.
        BookServiceRule.await(() -> suggestions.getVisibility() == View.VISIBLE);
        // The suggestion layout's first child is the list of matching shelf books.
        ListView list = (ListView) ((ViewGroup) suggestions).getChildAt(0);
        View row = list.getAdapter().getView(0, null, list);
        // The row is itself a TextView showing the book's name without its extension.
        assertEquals("Night Ferry", ((TextView) row).getText().toString());
        list.performItemClick(row, 0, 0);
        Intent reader = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(reader);
        assertEquals(ReaderLauncher.READER_ACTIVITY, reader.getComponent().getClassName());
        // The reader is started for the file on the shelf, found by its absolute path.
        assertTrue(reader.getStringExtra("absolutePath").endsWith("Night Ferry.txt"));
    }

    @Test
    public void theVoiceButtonAsksForThePermissionThenSearchesAgain() {
        SearchActivity activity = open();
        ((EditText) activity.findViewById(R.id.search_input)).setText("Quill");
        activity.findViewById(R.id.speech_input).performClick();
        // The permission request is started through the application, not the activity, so it is
        // read from the application's shadow.
        Intent asked = Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(PermissionUtils.PermissionActivity.class.getName(), asked.getComponent().getClassName());
        // Without the permission the click stops at the request: no search runs.
        assertNull(activity.findViewById(R.id.search_result_tabs));

        Shadows.shadowOf(activity.getApplication()).grantPermissions(PermissionUtils.STORAGE_PERMISSIONS);
        activity.findViewById(R.id.speech_input).performClick();
        // After the grant the same click searches the typed word, so the result tabs now exist.
        assertNotNull(activity.findViewById(R.id.search_result_tabs));
    }
}
