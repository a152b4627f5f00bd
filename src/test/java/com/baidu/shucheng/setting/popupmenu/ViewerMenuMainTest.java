/*
 * Builds the older ViewerMenuMain directly over a reader opened on a one-line book, with a
 * recording MenuCallback in place of the reader's own handlers. The test shows the menu in title
 * mode and advances the main looper past the delayed bar and guide. It then checks that the title
 * comes from the callback's getBookName and that the settings button calls onSettings and
 * dismisses the menu. tearDown dismisses a menu that is still showing before it closes the books.
 */
package com.baidu.shucheng.setting.popupmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.OpenedBooks;
import com.baidu.shucheng91.bookread.ReaderTestBooks;
import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng91.util.ClickThrottle;

import bookservice.BookServiceRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The older reader menu, opened over the reader: it shows the book's name and its settings button asks for the settings. */
@RunWith(RobolectricTestRunner.class)
public class ViewerMenuMainTest {

    @Rule
    public BookServiceRule bookService = new BookServiceRule();

    @Rule
    public OpenedBooks books = new OpenedBooks();

    /**
     * Held in a field so tearDown can dismiss it if an assertion fails while it is showing.
     */
    private ViewerMenuMain menu;

    @After
    public void tearDown() {
        // menu stays null when the test fails before building it, hence the null check.
        if (menu != null && menu.isShowing()) {
            menu.dismiss();
        }
        books.close();
    }

    @Test
    public void theSettingsButtonAsksForTheSettingsAndClosesTheMenu() throws Exception {
        File book = books.write("viewermenu-tides.txt", "The tide came in over the flats.\n");
        ActivityController<TextViewerActivity> reader = books.open(book, null);
        // the reader has laid out its first page (the end of its opening work)
        ReaderTestBooks.firstPage(reader.get());

        List<String> calls = new ArrayList<>();
        // The list passed to Calls is the same one the test reads, so each request the menu makes
        // shows up in calls.
        menu = new ViewerMenuMain(reader.get(), false, new Calls(calls), null);
        // Switched to title mode before show, so that the title row holds the book name checked
        // below.
        menu.showBookTitleMode();
        menu.show();
        // the top bar comes in 100 ms after the panels, the guide 200 ms after the menu
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(menu.isShowing());
        // "Tides" comes from Calls.getBookName and not from the file name "viewermenu-tides.txt",
        // which shows the title is read from the callback.
        assertEquals("Tides", ((TextView) menu.findViewById(R.id.menu_title)).getText().toString());

        // Clears the click throttle so this click is not dropped as too close to an earlier tap.
        ClickThrottle.reset();
        View settings = menu.findViewById(R.id.menu_action_detail);
        assertNotNull(settings);
        settings.performClick();
        // Runs the main looper's pending work, so that whatever the click posted has run before
        // the callback list and the showing state are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.contains("settings"));
        assertFalse(menu.isShowing());
    }

    /** Records what the menu asks of the reader. */
    static class Calls implements ViewerMenuMain.MenuCallback {
        /**
         * Each action method appends a fixed tag here, while the query methods record nothing and
         * return constants.
         */
        final List<String> calls;

        Calls(List<String> calls) {
            this.calls = calls;
        }

        public void onBookmarkChanged(boolean bookmarked) { calls.add("bookmarkChanged"); }
        /**
         * A fixed 10 pages; canJumpTo, isOnlineBook, isTtsAvailable and hasPurchaseInfo likewise
         * answer with constants.
         */
        public int getPageCount() { return 10; }
        public void onNextPage() { calls.add("next"); }
        public void onPrevPage() { calls.add("prev"); }
        public void onToggleNightMode() { calls.add("night"); }
        public void onTypography() { calls.add("typography"); }
        public boolean canJumpTo(int chapterIndex) { return true; }
        public void onImmerseChanged(boolean immerse) { calls.add("immerse"); }
        public void onSettings() { calls.add("settings"); }
        public void onBatchBuy() { calls.add("batchBuy"); }
        public void onAddShelf() { calls.add("addShelf"); }
        public void onDownload() { calls.add("download"); }
        public void onBackClick() { calls.add("back"); }
        public boolean isOnlineBook() { return false; }
        public void onShare() { calls.add("share"); }
        public void onAddDesktop() { calls.add("addDesktop"); }
        public void onReport() { calls.add("report"); }
        public void onBookDetail() { calls.add("detail"); }
        public void onBookmark() { calls.add("bookmark"); }
        public void onSearch() { calls.add("search"); }
        public void onLocalSearch() { calls.add("localSearch"); }
        public void onPurchase() { calls.add("purchase"); }
        public void onOpenCatalog() { calls.add("catalog"); }
        public boolean isTtsAvailable() { return false; }
        public void onTts() { calls.add("tts"); }
        public boolean hasPurchaseInfo() { return false; }
        /**
         * The title assertion in the test depends on this value.
         */
        public String getBookName() { return "Tides"; }
        public String getChapterTitle(int index) { return "Chapter " + index; }
    }
}
