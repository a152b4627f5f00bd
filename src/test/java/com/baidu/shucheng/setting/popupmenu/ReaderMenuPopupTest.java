/*
 * Checks that the reader menu's next-chapter button drops a second tap made right after the first,
 * and still moves on when tapped again later. The two rules provide a book service and open books
 * in the reader. tearDown closes those books and clears the UMD header so later tests start
 * without it. The test writes a three-chapter UMD book and opens it. It records the first page's
 * text and the count of reader_jump analytics events, then taps and compares both.
 */
package com.baidu.shucheng.setting.popupmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.OpenedBooks;
import com.baidu.shucheng91.bookread.ReaderTestBooks;
import com.baidu.shucheng91.bookread.text.TextViewerActivity;
import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;
import com.baidu.shucheng91.bookread.umd.UMDContents;
import com.baidu.shucheng91.util.ClickThrottle;

import bookservice.BookServiceRule;
import cn.computron.stat.Analytics;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Collections;

/** The reader menu's chapter buttons, on a shelf book opened in the reader. */
@RunWith(RobolectricTestRunner.class)
public class ReaderMenuPopupTest {
    @Rule
    public BookServiceRule bookService = new BookServiceRule();

    @Rule
    public OpenedBooks books = new OpenedBooks();

    @After
    public void tearDown() {
        books.close();
        UMDContents.setHeader(null);
    }

    private static String chapter(String title, String line) {
        return title + "\u2029" + ReaderTestBooks.numberedLines(line + ", line %d.", 0, 60).replace('\n', '\u2029');
    }

    @Test
    public void aSecondChapterTapWithinHalfASecondIsDropped() throws Exception {
        File book = books.newFile("voyage.umd");
        ReaderTestBooks.writeUmd(book, "Voyage", new String[]{"The Quay", "The Storm", "The Shore"}, new String[]{
                chapter("The Quay", "Crates at dawn"), chapter("The Storm", "Wind on the mast"), chapter("The Shore", "Sand")});
        ActivityController<TextViewerActivity> reader = books.open(book, "menufix-chapter-taps");
        TextDraw page = ReaderTestBooks.firstPage(reader.get());
        String first = page.getCurrentShowingPageBitmap().getText();
        ReaderMenuPopup menu = ReaderTestBooks.menu(reader.get(), page);
        // Counts the jump events already logged while the book opened, so the assertion checks the
        // increase rather than an absolute count.
        int jumps = Collections.frequency(Analytics.getEvents(), "reader_jump");

        // Clears the throttle so the first tap is not dropped because of a click made earlier. The
        // second tap, made straight after, is the one expected to be swallowed.
        ClickThrottle.reset();
        menu.findViewById(R.id.menu_next_page).performClick();
        menu.findViewById(R.id.menu_next_page).performClick();
        // Waits until the shown page text differs from the first page, so the jump has been drawn
        // before the events are counted.
        BookServiceRule.await(() -> !page.getCurrentShowingPageBitmap().getText().equals(first));
        // the reader was asked to move once
        assertEquals(jumps + 1, Collections.frequency(Analytics.getEvents(), "reader_jump"));
        // and landed on the next chapter's head
        assertTrue(page.getCurrentShowingPageBitmap().getText().startsWith("The StormWind on the mast, line 0."));
        // a later tap goes on to the chapter after it
        ClickThrottle.reset();
        menu.findViewById(R.id.menu_next_page).performClick();
        assertTrue(page.getCurrentShowingPageBitmap().getText().startsWith("The ShoreSand, line 0."));
    }
}
