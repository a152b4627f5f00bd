/*
 * Checks the paged chapter list. Each test first fills ChapterCache for book 3131 with a page
 * number, then builds the activity, which shows the cached title, page field and list page. Next
 * page and jump fetch a page from the test service. The tests read the activity's pageIndex and
 * isWaiting to wait for that fetch, and reset ClickThrottle before each click. Tapping a row
 * starts the reader with the book id and the chapter's index in the whole book.
 */
package com.nd.android.pandareader.zone.novelzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import bookservice.BookServiceRule;

import com.baidu.shucheng.reader.ReaderLauncher;
import com.baidu.shucheng91.util.ClickThrottle;
import com.nd.android.pandareader.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CommonBookChapterActivityTest {

    @Rule
    public BookServiceRule service = new BookServiceRule();

    private ActivityController<CommonBookChapterActivity> controller;

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void listsTheBookPageByPageAndOpensTheTappedChapter() {
        // book 3131 has 12 chapters: two pages of ten
        assertNotNull(ChapterCache.load("3131", "Harbour Lights", 1));
        controller = Robolectric.buildActivity(CommonBookChapterActivity.class).setup();
        final CommonBookChapterActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.chapterlist);
        // The jump text reads current page over page count: page 1 of 2.
        assertEquals("1/2", ((TextView) activity.findViewById(R.id.jumptext)).getText().toString());
        assertEquals(10, list.getAdapter().getCount());

        ClickThrottle.reset();
        activity.findViewById(R.id.nextpage).performClick();
        // The wait ends once the page index reads 2 and no fetch is pending.
        BookServiceRule.await(() -> activity.pageIndex == 2 && !activity.isWaiting());
        assertEquals("2/2", ((TextView) activity.findViewById(R.id.jumptext)).getText().toString());
        // The last page holds the remainder, 12 − 10 = 2 chapters.
        assertEquals(2, list.getAdapter().getCount());

        // the page's first chapter is the book's eleventh (index 10)
        ClickThrottle.reset();
        list.getAdapter().getView(0, null, list).performClick();
        BookServiceRule.await(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        Intent reader = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ReaderLauncher.READER_ACTIVITY, reader.getComponent().getClassName());
        assertEquals("3131", reader.getStringExtra("book_id"));
        // The index in the whole book is (page − 1) × 10 + row, so row 0 of page 2 gives (2 − 1) ×
        // 10 + 0 = 10.
        assertEquals(10, reader.getIntExtra("chapterIndex", -1));
    }

    @Test
    public void theTitleBarAndJumpFieldShowTheCachedBookAndPage() {
        assertNotNull(ChapterCache.load("3131", "Harbour Lights", 2));
        controller = Robolectric.buildActivity(CommonBookChapterActivity.class).setup();
        CommonBookChapterActivity activity = controller.get();
        assertEquals("Harbour Lights", ((TextView) activity.findViewById(R.id.topBarTitle)).getText().toString());
        // The cached page number, here 2, is what the jump field starts with.
        assertEquals("2", ((EditText) activity.findViewById(R.id.jumpedittext)).getText().toString());
    }

    @Test
    public void jumpGoesOnlyToAPageOfTheList() {
        assertNotNull(ChapterCache.load("3131", "Harbour Lights", 1));
        controller = Robolectric.buildActivity(CommonBookChapterActivity.class).setup();
        final CommonBookChapterActivity activity = controller.get();
        EditText field = activity.findViewById(R.id.jumpedittext);
        // page 9 of a two-page list: nothing is fetched
        field.setText("9");
        ClickThrottle.reset();
        activity.findViewById(R.id.jump).performClick();
        // Directly after the click no fetch is pending and the page is still 1, so an out-of-range
        // page is refused before any request is made.
        assertFalse(activity.isWaiting());
        assertEquals(1, activity.pageIndex);

        // Page 2 lies within the list, so this jump fetches it and the jump text changes to "2/2".
        field.setText("2");
        ClickThrottle.reset();
        activity.findViewById(R.id.jump).performClick();
        BookServiceRule.await(() -> activity.pageIndex == 2 && !activity.isWaiting());
        assertEquals("2/2", ((TextView) activity.findViewById(R.id.jumptext)).getText().toString());
    }
}
